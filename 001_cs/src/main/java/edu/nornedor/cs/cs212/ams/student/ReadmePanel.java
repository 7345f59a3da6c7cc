package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.JWizard;
import edu.nornedor.cs.cs212.ams.ui.SimpleFileFilter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Provides a GUI for entering optional readme information for a project.
 */
public class ReadmePanel extends javax.swing.JPanel implements JWizard.WizardPanel {

    /**
     * Stores the main application wizard.
     */
    private JWizard parent;

    /**
     * Stores a reference to the project settings and data structures.
     */
    private Submission proj;

    /**
     * The file chooser used for opening and saving readme files.
     */
    private JFileChooser readmeChooser = new JFileChooser();

    /** Creates new form ReadmePanel */
    public ReadmePanel(Submission proj, JWizard parent) {
        this.proj = proj;
        this.parent = parent;
        // One chooser serves both loading and saving, so this filter applies to both and each
        // dialog starts in the last folder used.
        SimpleFileFilter filter = new SimpleFileFilter("txt", "Text File (*.txt)"); //NOI18N
        readmeChooser.setFileFilter(filter);
        initComponents();
    }

    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        JPanel jPanel1 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        readmeArea = new JTextArea();
        JPanel jPanel2 = new JPanel();
        JPanel jPanel3 = new JPanel();
        loadButton = new JButton();
        saveButton = new JButton();
        GridBagConstraints gridBagConstraints;

        setLayout(new BorderLayout());

        jLabel1.setText("<html><table cellpadding=\"5\"><tr><td>Enter any information about your project that would normally go into a readme file. This is optional.</td></tr></table></html>"); //NOI18N
        add(jLabel1, BorderLayout.NORTH);

        jPanel1.setLayout(new GridBagLayout());

        readmeArea.setLineWrap(true);
        jScrollPane1.setViewportView(readmeArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        add(jPanel1, BorderLayout.CENTER);

        jPanel2.setLayout(new BorderLayout());

        jPanel3.setLayout(new GridBagLayout());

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
        jPanel3.add(loadButton, gridBagConstraints);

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
        jPanel3.add(saveButton, gridBagConstraints);
        jPanel2.add(jPanel3, BorderLayout.EAST);
        add(jPanel2, BorderLayout.SOUTH);

    }

    private void loadButtonActionPerformed(ActionEvent evt) {
        loadReadmeFile();
    }

    private void saveButtonActionPerformed(ActionEvent evt) {
        saveReadmeFile();
    }

    /**
     * Loads the readme data from a user specified file.
     */
    private void loadReadmeFile() {
        // Confirmation is asked only when the area already holds text. An empty area is replaced
        // without a prompt.
        if (readmeArea.getText().length() > 0) {
            int returnVal = JOptionPane.showConfirmDialog(this, 
                    "Are you sure you want to overwrite your current text?", 
                    "Confirm", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (returnVal != JOptionPane.YES_OPTION)
                return;
        }
        // Cancelling either the confirmation or the file dialog returns without touching the area.
        int returnVal = readmeChooser.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION)
            return;
        File f = readmeChooser.getSelectedFile();
        try {
            BufferedReader in = new BufferedReader(new FileReader(f));
            String readme = ""; //NOI18N
            char[] buf = new char[256];
            int len = 0;
            // read returns -1 at end of file, which ends the loop. Each pass appends up to 256
            // chars, so a 600-char file arrives as 256, 256 and 88.
            while ((len = in.read(buf, 0, 256)) > 0) {
                readme += String.copyValueOf(buf, 0, len);
            }
            in.close();
            // The area is replaced only after the whole file has been read, so a read error leaves
            // the earlier text in place.
            readmeArea.setText(readme);
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(this, 
                    "Could not find file.", "Error", JOptionPane.ERROR_MESSAGE); //NOI18N
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, 
                    "Error reading file.", "Error", JOptionPane.ERROR_MESSAGE); //NOI18N
        }
    }

    /**
     * Saves the readme data to a user specified file.
     */
    private void saveReadmeFile() {
        // The save dialog opens again when the user declines to overwrite an existing file. It
        // ends on cancel or after one write attempt.
        while (readmeChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File f = readmeChooser.getSelectedFile();
            if (!f.exists() || JOptionPane.showConfirmDialog(this, 
                        "Are you sure you want to overwrite this file?", "Confirm", 
                        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                BufferedWriter out = null;
                try {
                    out = new BufferedWriter(new FileWriter(f));
                    out.write(readmeArea.getText());
                    out.close();
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(this, 
                            "Error writing file.", "Error", JOptionPane.ERROR_MESSAGE);
                }
                // The loop is left whether or not the write succeeded, so a failed write is
                // reported once and the chooser does not reopen.
                break;
            }
        }
    }

    public void displayAction() {
        parent.setButtonText(JWizard.Button.NEXT, "Next ->"); //NOI18N
        parent.setButtonText(JWizard.Button.BACK, "<- Back"); //NOI18N
        // Back and Next are always enabled here, since the readme is optional.
        setButtons(true, true);
    }

    public void addAction() {
    }

    /**
     * Sets the buttons on the wizard to valid or invalid states.
     * 
     * @param back a <tt>boolean</tt> value for the back button
     * @param next a <tt>boolean</tt> value for the next button
     */
    private void setButtons(boolean back, boolean next) {
        parent.enableButton(JWizard.Button.NEXT, next);
        parent.enableButton(JWizard.Button.BACK, back);
    }

    public void saveReadme() {
        // Empty text is stored as null rather than "", so the submission records no readme. Text
        // that is only whitespace is still stored.
        proj.setReadme((readmeArea.getText().length() > 0) ? readmeArea.getText() : null);
    }

    private JButton loadButton;
    private JTextArea readmeArea;
    private JButton saveButton;

}
