/*
 * The last wizard step asks where to save the submission, offers a checkbox for including system
 * information, and writes the submission when saveFile is called. When the panel is shown, the
 * wizard's Next button is relabelled "Finish" and disabled. It is re-enabled only when the
 * file-select component fires an action while a file is selected. saveFile invalidates the
 * submission's test results, writes the submission to the chosen file with the checkbox state, and
 * shows a success or error dialog. It returns whether the write completed without an IOException.
 */
package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.FileSelectPanel;
import edu.nornedor.cs.cs212.ams.ui.JWizard;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Final Panel for Student Wizard
 * Gets the place to save the file, writes the file, and displays success 
 */
public class FinalPanel extends JPanel implements JWizard.WizardPanel {
    
    /**
     * Submission given to the constructor; saveFile invalidates its test results and writes it
     * out.
     */
    private Submission proj;
    /**
     * Wizard whose Next and Back buttons this panel relabels and enables.
     */
    private JWizard parent;
    // variables for GUI
    private JPanel fileSelectPanel;
    /**
     * Starts checked; its state is passed as the second argument of Submission.save.
     */
    private JCheckBox sysInfoBox;

    /**
     * Constructor
     * @param proj the submission being prepared
     * @param parent the wizard containing this panel
     */
    public FinalPanel(Submission proj, JWizard parent) {
        this.proj = proj;
        this.parent = parent;
        // initComponents must run first because it creates fileSelectPanel, which the listener
        // below is attached to and reads.
        initComponents();
        ((FileSelectPanel) fileSelectPanel).addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        File f = ((FileSelectPanel) fileSelectPanel)
                                .getSelectedFile();
                        // When no file is selected, the buttons are left as displayAction set
                        // them, so Finish stays disabled.
                        if (f != null) {
                            setButtons(true, true);
                        }
                    }
                });
    }

    /*
     * Initialize GUI components
     */
    private void initComponents() {
        JLabel instructionLabel = new JLabel();
        JPanel selectPanel = new JPanel();
        // Stored in a JPanel-typed field, so every use casts it back to FileSelectPanel; it is set
        // up as a save dialog for the "ams" extension.
        fileSelectPanel = new FileSelectPanel("ams", "CS212 Submission (*.ams)",
                FileSelectPanel.DialogType.SAVE);
        JPanel debugPanel = new JPanel();
        sysInfoBox = new JCheckBox();

        setLayout(new BorderLayout());

        instructionLabel
                .setText("<html><table cellpadding=\"5\"><tr><td>Select where you would like to "
                        + "save your submission and click <i>Finish</i> to save your submission. "
                        + "You will then have to submit the file produced "
                        + "as described on the CS212 website. If you would like "
                        + "to provide system information (like Java version "
                        + "and operation system information) that will help "
                        + "debug any issues, make sure the box below is "
                        + "checked.</td></tr></table></html>");
        add(instructionLabel, BorderLayout.NORTH);

        selectPanel.setLayout(new BorderLayout());

        selectPanel.add(fileSelectPanel, BorderLayout.NORTH);

        sysInfoBox
                .setText("Submit System Debugging Information");
        sysInfoBox.setSelected(true);
        debugPanel.add(sysInfoBox);

        selectPanel.add(debugPanel, BorderLayout.SOUTH);

        add(selectPanel, BorderLayout.CENTER);
    }
    
    /**
     * Relabels Next as "Finish" (Alt-F) and disables it, so each time this step is shown a file
     * selection event is needed before Finish is enabled again.
     */
    public void displayAction() {
        parent.setButtonText(JWizard.Button.NEXT, "Finish", KeyEvent.VK_F);
        parent.setButtonText(JWizard.Button.BACK, "<- Back", KeyEvent.VK_B);

        setButtons(true, false);
    }

    public void addAction() {
        // don't need to do anything
    }
    
    /**
     * Enables/Disables the "Next" and "Back" buttons in the parent wizard.
     * @param back Enable/Disable "Back" button
     * @param next Enable/Disable "Next" button
     */
    private void setButtons(boolean back, boolean next) {
        parent.enableButton(JWizard.Button.NEXT, next);
        parent.enableButton(JWizard.Button.BACK, back);
    }

    /**
     * Save the file to the selected location
     */
    public boolean saveFile() {
        try {
            // Test results are invalidated, with a null argument, before the submission is
            // written.
            proj.invalidateTestResults(null);
            // A FileOutputStream that cannot be opened throws FileNotFoundException, which is an
            // IOException and lands in the catch below.
            proj.save(new FileOutputStream(((FileSelectPanel) fileSelectPanel)
                    .getSelectedFile()), sysInfoBox.isSelected());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "<html>"
                    + "<table cellpadding=\"5\"><tr><td>"
                    + "There was an error saving your submission:"
                    + "</td></tr><tr><td>" + e.getMessage() + "</td></tr></table></html>", "Error",
                    JOptionPane.ERROR_MESSAGE);
            // The error dialog is modal, so false is returned only after the user dismisses it.
            return false;
        }

        JOptionPane
                .showMessageDialog(
                        this,
                        "<html><table cellpadding=\"5\"><tr><td>Your submission has now been "
                                + "prepared and saved. Please do not forget to submit it. "
                                + "This wizard will now exit.</td></tr></table></html>",
                        "Completed", JOptionPane.INFORMATION_MESSAGE);
        // Reached only when save returned normally and the success dialog was dismissed.
        return true;
    }
}
