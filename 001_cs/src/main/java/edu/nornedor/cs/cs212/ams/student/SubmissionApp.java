package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.JWizard;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The main application GUI for the submission infrastructure. This class
 * generates a wizard GUI with <tt>FilesPanel</tt>, <tt>TestPanel</tt>,
 * <tt>GroupPanel</tt>, <tt>ReadmePanel</tt>, and <tt>FinalPanel</tt> wizard
 * panels.
 */
public class SubmissionApp {
    /**
     * Stores the main wizard interface.
     */
    private JWizard wiz;

    /**
     * Stores the File Manager wizard panel.
     */
    private FilesPanel filesPanel;

    /**
     * Stores the Testing wizard panel.
     */
    private TestPanel testPanel;

    /**
     * Stores the Project Group wizard panel.
     */
    private GroupPanel groupPanel;
    
    /**
     * Stores the Readme Information wizard panel.
     */
    private ReadmePanel readmePanel;
    
    /**
     * Stores the Final Submission wizard panel.
     */
    private FinalPanel finalPanel;

    /**
     * Stores the project information for each wizard panel.
     */
    private Submission proj;

    private ActionListener[] backListeners = new ActionListener[2];
    private ActionListener[] nextListeners = new ActionListener[2];

    /**
     * Create a new <tt>SubmissionApp</tt> GUI and reads a configuration file.
     * 
     * @see Submission
     */
    public SubmissionApp() {
        // The configuration must be loaded first because the title below uses its description. On
        // failure loadConfigurationFile ends the process instead of returning.
        proj = loadConfigurationFile();
        wiz = new JWizard(null, false, new JWizard.WizardParent() {

            public void wizardClosing(JWizard wiz) {
                JOptionPane.showConfirmDialog(wiz,
                        "Are you sure you want to close this wizard?",
                        "Confirm",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                System.exit(0);
            }
        });
        wiz.setTitle("CS212 Project Submission Wizard - " + proj.getDescription()); // NOI18N
        wiz.setResizable(false);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // This centres a fixed 500x400 window. On a 1280x1024 screen the origin is (390, 312).
        wiz.setBounds((screenSize.width - 500) / 2,
                (screenSize.height - 400) / 2,
                500, 400);

        filesPanel = new FilesPanel(proj, wiz);
        // The first panel gets no back listener, since there is no earlier page.
        wiz.addPanel("files", filesPanel, null, new ActionListener() { // NOI18N

            public void actionPerformed(ActionEvent e) {
                filesNext();
            }
        });
        testPanel = new TestPanel(proj, wiz);
        wiz.addPanel("test", testPanel, new ActionListener() { // NOI18N

            public void actionPerformed(ActionEvent e) {
                testBack();
            }
        }, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                testNext();
            }
        });
        groupPanel = new GroupPanel(proj, wiz);
        wiz.addPanel("group", groupPanel, new ActionListener() { // NOI18N

            public void actionPerformed(ActionEvent e) {
                groupBack();
            }
        }, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                groupNext();
            }
        });
        readmePanel = new ReadmePanel(proj, wiz);
        wiz.addPanel("readme", readmePanel, new ActionListener() { // NOI18N
            public void actionPerformed(ActionEvent e) {
                readmeBack();
            }
        }, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                readmeNext();
            }
        });
        finalPanel = new FinalPanel(proj, wiz);
        wiz.addPanel("final", finalPanel, new ActionListener() { // NOI18N
            public void actionPerformed(ActionEvent e) {
                finalBack();
            }
        }, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finalFinish();
            }
        });

        // Back and Next start disabled, and only Cancel is usable until a panel enables the
        // others.
        wiz.enableButton(JWizard.Button.BACK, false);
        wiz.enableButton(JWizard.Button.NEXT, false);
        wiz.enableButton(JWizard.Button.CANCEL, true);
    }

    /**
     * Processes the <tt>assignment.conf</tt> file included with the wizard.
     * 
     * @return the default project data stored in the configuration file
     */
    private Submission loadConfigurationFile() {
        // The file is looked up as a classpath resource, so it must sit at the root of a classpath
        // entry such as the jar.
        URL u = getClass().getClassLoader().getResource("assignment.conf"); //NOI18N
        if (u == null) {
            JOptionPane.showMessageDialog(null, "Could not find package config file.", //NOI18N
                    "Critical Error", JOptionPane.ERROR_MESSAGE); //NOI18N
            System.exit(0);
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(u.openStream()));
            // The three keys are requested in this fixed order from the same reader.
            String shortName = Submission.processConfigLine(in, "ShortName"); //NOI18N
            String displayName = Submission.processConfigLine(in, "DisplayName"); //NOI18N
            int maxGroupSize;
            String maxGroupSizeString = Submission.processConfigLine(in, "MaxGroupSize"); //NOI18N
            try {
                maxGroupSize = Integer.parseInt(maxGroupSizeString);
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(null, "Corrupted package. Cannot start.", //NOI18N
                        "Critical Error", JOptionPane.ERROR_MESSAGE); //NOI18N
                System.exit(0);
                // System.exit does not return. This return only satisfies the compiler, and the
                // same holds in the IOException branch.
                return null;
            }
            return new Submission(shortName, displayName, maxGroupSize);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Corrupted package. Cannot start.",
                    "Critical Error", JOptionPane.ERROR_MESSAGE);
            System.out.println(e.getMessage());
            System.exit(0);
            return null;
        }
    }

    /**
     * Shows the GUI, starting with the <tt>FilesPanel</tt> wizard panel.
     */
    public void start() {
        wiz.showPanel("files"); // NOI18N
        wiz.setVisible(true);
    }

    /**
     * The next action for the File Manager wizard panel.
     */
    private void filesNext() {
        // Loaded files are discarded only when the file list changed, so unchanged files need not
        // be reloaded. The flag is then reset so the next Next does not clear them again.
        if (filesPanel.hasBeenChanged()) {
            proj.clearLoadedFiles();
        }
        filesPanel.clearChanged();
        wiz.showPanel("test");
    }

    /**
     * The back action for the Testing wizard panel.
     */
    private void testBack() {
        wiz.showPanel("files");
    }

    /**
     * The next action for the Testing wizard panel.
     */
    private void testNext() {
        wiz.showPanel("group");
    }

    /**
     * The back action for the Group Manager wizard panel.
     */
    private void groupBack() {
        wiz.showPanel("test");
    }

    /**
     * The next action for the Group Manager wizard panel.
     */
    private void groupNext() {
        // The wizard moves on only when the group passes its check. Otherwise it stays on the
        // group page.
        if (groupPanel.checkGroup()) {
            groupPanel.updateGroup();
            wiz.showPanel("readme");
        }
    }
    
    /**
     * The next action for the Readme Information wizard panel.
     */
    private void readmeNext() {
        // The readme is stored in the submission only on Next. Back keeps the text in the panel
        // without storing it.
        readmePanel.saveReadme();
        wiz.showPanel("final");
    }
    
    /**
     * The back action for the Readme Information wizard panel.
     */
    private void readmeBack() {
        wiz.showPanel("group");
    }

    /**
     * The finish action for the Final Submission wizard panel.
     */
    private void finalFinish() {
        // The program exits only when saving succeeds. Otherwise the final page stays open.
        if (finalPanel.saveFile())
            System.exit(0);
    }
    
    /**
     * The back action for the Final Submission wizard panel.
     */
    private void finalBack() {
        wiz.showPanel("readme");
    }

    /**
     * The <tt>main</tt> method for the program. This method simply sets up the
     * look and feel of the application, initializes the class, and runs
     * <tt>start</tt>.
     * 
     * @param args The command line arguments
     */
    public static void main(String[] args) {
        /*
         * Setup the look and feel.
         */
        try {
            // If setting the look and feel fails, the two decoration calls are skipped, a message
            // is printed, and startup continues.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            JFrame.setDefaultLookAndFeelDecorated(true);
            JDialog.setDefaultLookAndFeelDecorated(true);
        } catch (ClassNotFoundException e) {
            System.err.println("Unable to initialize look and feel."); // NOI18N
        } catch (InstantiationException e) {
            System.err.println("Unable to initialize look and feel."); // NOI18N
        } catch (IllegalAccessException e) {
            System.err.println("Unable to intiailize look and feel."); // NOI18N
        } catch (UnsupportedLookAndFeelException e) {
            System.err.println("Unable to initialize look and feel."); // NOI18N
        }
        SubmissionApp s = new SubmissionApp();
        s.start();
    }

}
