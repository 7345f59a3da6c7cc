/*
 * Lets the user type optional readme text, load it from a text file or save it to one, and copies
 * it into the submission when saveReadme is called. The Load and Save buttons route through small
 * handlers to loadReadmeFile and saveReadmeFile. Both methods share one AMSFileChooser filtered to
 * .txt files. Both wizard buttons are enabled whenever the panel is shown, because the text is
 * optional. saveReadme stores null rather than an empty string.
 */
package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.AMSFileChooser;
import edu.nornedor.cs.cs212.ams.ui.JWizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel to enter Readme information for Student Wizard
 * Allows users to enter text or import from a text file
 */
public class ReadmePanel extends JPanel implements JWizard.WizardPanel {

    private Submission proj;
    private JWizard parent;
    /**
     * One chooser is reused by both load and save; its .txt filter is set in the constructor.
     */
    private AMSFileChooser readmeChooser = new AMSFileChooser();
    // variables for GUI
    private JButton loadButton;
    /**
     * Holds the readme text until saveReadme copies it into the submission.
     */
    private JTextArea readmeArea;
    private JButton saveButton;

    /**
     * Constructor
     * @param proj the submission being prepared
     * @param parent the wizard containing this panel
     */
    public ReadmePanel(Submission proj, JWizard parent) {
        this.proj = proj;
        this.parent = parent;
        readmeChooser.setSimpleFileFilter("txt", "Text File (*.txt)");
        initComponents();
    }

    /*
     * Initialize GUI components
     */
    private void initComponents() {
        JLabel instructionLabel = new JLabel();
        JPanel areaPanel = new JPanel();
        JScrollPane scrollPane = new JScrollPane();
        readmeArea = new JTextArea();
        JPanel buttonPanelOuter = new JPanel();
        JPanel buttonPanel = new JPanel();
        loadButton = new JButton();
        saveButton = new JButton();

        setLayout(new BorderLayout());

        instructionLabel
                .setText("<html><table cellpadding=\"5\"><tr><td>Enter any information about your "
                        + "project that would normally go into a readme file. "
                        + "This is optional.</td></tr></table></html>");
        add(instructionLabel, BorderLayout.NORTH);

        areaPanel.setLayout(new GridBagLayout());

        // Line wrap without word wrap, so long lines break at any character rather than at word
        // boundaries.
        readmeArea.setLineWrap(true);
        scrollPane.setViewportView(readmeArea);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Fill in both directions with weights of 1 lets the scroll pane take all the space in the
        // centre area.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        areaPanel.add(scrollPane, gridBagConstraints);

        add(areaPanel, BorderLayout.CENTER);

        buttonPanelOuter.setLayout(new BorderLayout());

        buttonPanel.setLayout(new GridBagLayout());

        loadButton.setMnemonic(KeyEvent.VK_L);
        loadButton.setText("Load Readme...");
        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(loadButton, gridBagConstraints);

        saveButton.setMnemonic(KeyEvent.VK_S);
        saveButton.setText("Save Readme...");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        // Placing the button row EAST right-aligns the two buttons.
        buttonPanelOuter.add(buttonPanel, BorderLayout.EAST);

        add(buttonPanelOuter, BorderLayout.SOUTH);
    }
    
    /*
     * Load button pressed, start loading a file
     */
    private void loadButtonActionPerformed(ActionEvent evt) {
        loadReadmeFile();
    }
    
    /*
     * Save button pressed, start saving the data in the panel to a file
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        saveReadmeFile();
    }

    /*
     * Ask for a filename and read the text from the chosen file
     */
    private void loadReadmeFile() {
        // Confirmation is asked only when the area already has text; answering No or closing the
        // dialog returns something other than YES_OPTION and leaves the text untouched.
        if (readmeArea.getText().length() > 0) {
            int returnVal = JOptionPane.showConfirmDialog(this,
                    "Are you sure you want to overwrite your current text?",
                    "Confirm", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (returnVal != JOptionPane.YES_OPTION)
                return;
        }
        int returnVal = readmeChooser.showOpenDialog(this);
        // Cancelling the chooser returns without reading anything.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = readmeChooser.getSelectedFile();

        try {
            // try reading the file
            BufferedReader in = new BufferedReader(new FileReader(f));
            // Reads in chunks of up to 256 characters until read returns -1 at end of stream; a
            // 600-character file takes chunks of 256, 256 and 88.
            String readme = "";
            char[] buf = new char[256];
            int len = 0;
            while ((len = in.read(buf, 0, 256)) > 0) {
                readme += String.copyValueOf(buf, 0, len);
            }
            in.close();

            // The area is replaced only after the whole file was read, so a read error leaves the
            // previous text in place.
            readmeArea.setText(readme);

        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own message.
            JOptionPane.showMessageDialog(this, "Could not find file.",
                    "Error", JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error reading file.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /*
     * Ask for the location to save a new file and save the data from the panel
     */
    private void saveReadmeFile() {
        // Loops back to the save dialog when the user declines to overwrite an existing file;
        // cancelling the chooser leaves without writing.
        while (true) {
            int returnVal = readmeChooser.showSaveDialog(this);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File f = readmeChooser.getSelectedFile();
            // A file that does not exist yet is written without asking.
            if (f.exists()) {
                int confirmVal = JOptionPane.showConfirmDialog(this,
                        "Are you sure you want to overwrite this file?",
                        "Confirm", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (confirmVal != JOptionPane.YES_OPTION) {
                    continue;
                }
            }
            break;
        }
        BufferedWriter out = null;

        try {
            // The chooser's selected file here is the one approved when the loop ended.
            out = new BufferedWriter(new FileWriter(readmeChooser
                    .getSelectedFile()));
            out.write(readmeArea.getText());
            out.close();
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, "Error writing file.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }

    }
    
    public void displayAction() {
        parent.setButtonText(JWizard.Button.NEXT, "Next ->", KeyEvent.VK_N);
        parent.setButtonText(JWizard.Button.BACK, "<- Back", KeyEvent.VK_B);

        // Next is enabled unconditionally because the readme is optional.
        setButtons(true, true);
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
     * Save the information in the panel to the submission
     */
    public void saveReadme() {
        // Empty text is stored as null; text of only whitespace has a length above 0 and is stored
        // as typed.
        proj.setReadme((readmeArea.getText().length() > 0) ? readmeArea
                .getText() : null);
    }
}
