package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.JTextAreaWriter;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.JWizard;
import edu.nornedor.cs.cs212.ams.ui.SimpleFileFilter;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Provides a GUI for loading and testing project files.
 */
public class TestPanel extends JPanel implements JWizard.WizardPanel {
    /**
     * Stores the main application wizard.
     */
    private JWizard parent;

    /**
     * Stores a reference to the project settings and data structures.
     */
    private Submission proj;

    /**
     * Stores the preferences for the submission app.
     */
    private Preferences prefs;

    /**
     * Creates new form TestPanel.
     * 
     * @param proj a <tt>Submission</tt> instance reference
     * @param parent the main wizard interface
     */
    public TestPanel(Submission proj, JWizard parent) {
        this.proj = proj;
        this.parent = parent;
        initComponents();
        // prefs must be set before loadPreferences, which reads from it. The node path is absolute
        // under the user root.
        prefs = Preferences.userRoot().node("/edu/cornell/cs/cs212/ams/student/Submission");
        loadPreferences();
    }

    /**
     * Loads the preference containing the path to the <tt>tools.jar</tt>
     * file and adds it to the classpath. The stored path is removed if the
     * file no longer exists or cannot be added to the classpath.
     */
    private void loadPreferences() {
        // A stored path that no longer exists, or that cannot be added to the classpath, is
        // removed. The user is then asked for the file again on the next ClassNotFoundException.
        String toolsPath = prefs.get("toolsPath", null);
        if (toolsPath != null) {
            File f = new File(toolsPath);
            if (f.exists()) {
                try {
                    addFileToClasspath(f);
                } catch (IOException e) {
                    prefs.remove("toolsPath");
                }
            } else {
                prefs.remove("toolsPath");
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        JLabel jLabel1 = new JLabel();
        JPanel jPanel1 = new JPanel();
        JPanel jPanel2 = new JPanel();
        JScrollPane jScrollPane1 = new JScrollPane();
        statusArea = new JTextArea();
        compileProgressBar = new JProgressBar();
        JLabel jLabel2 = new JLabel();
        JPanel jPanel3 = new JPanel();
        loadFilesButton = new JButton();
        compileProjectButton = new JButton();
        GridBagConstraints gridBagConstraints;

        setLayout(new BorderLayout());

        jLabel1.setText("<html><table cellpadding=\"5\"><tr><td>Your files must now be loaded, compiled, and validated before they can be submitted.</td></tr></table></html>"); //NOI18N
        add(jLabel1, BorderLayout.NORTH);

        jPanel1.setLayout(new GridBagLayout());

        jPanel2.setLayout(new BorderLayout());

        statusArea.setColumns(20);
        statusArea.setEditable(false);
        statusArea.setRows(10);
        jScrollPane1.setViewportView(statusArea);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        compileProgressBar.setEnabled(false);
        jPanel2.add(compileProgressBar, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jPanel2, gridBagConstraints);

        jLabel2.setText("Status Information:"); //NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jLabel2, gridBagConstraints);

        jPanel3.setLayout(new java.awt.GridBagLayout());

        loadFilesButton.setText("Load Files"); //NOI18N
        loadFilesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                loadFilesPressed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel3.add(loadFilesButton, gridBagConstraints);

        compileProjectButton.setText("Compile Project"); //NOI18N
        // Compiling stays disabled until updateButtons finds the files loaded.
        compileProjectButton.setEnabled(false);
        compileProjectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                compileProjectPressed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel3.add(compileProjectButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        jPanel1.add(jPanel3, gridBagConstraints);

        add(jPanel1, BorderLayout.CENTER);

    }

    private void loadFilesPressed(ActionEvent evt) {
        loadFiles();
    }

    /**
     * Loads the project files and reports the result in the status area.
     */
    private void loadFiles() {
        // The bar is reset so progress from an earlier compile does not show after a reload.
        compileProgressBar.setValue(0);
        try {
            proj.loadFiles();
            statusArea.setText("Files successfully Loaded");
        } catch (FileNotFoundException e) {
            statusArea.setText("Error loading files:\n" + e.getMessage());
        } catch (IOException e) {
            statusArea.setText("Error loading files:\n" + e.getMessage());
        }
        // Buttons are refreshed from the submission's flags whether loading succeeded or failed.
        updateButtons();
    }

    private void compileProjectPressed(ActionEvent evt) {
        compileProject();
    }

    /**
     * Attempts to compile the project, which must previously have been loaded. 
     * This method starts a <tt>CompileThread</tt> background process to 
     * process the compilation and updates an embedded 
     * <tt>JProgressBar</tt> with the results.
     * 
     * @see CompileThread
     */
    private void compileProject() {
        // The status area is cleared, then compiler output is streamed into it through the writer.
        statusArea.setText(""); // NOI18N
        JTextAreaWriter out = new JTextAreaWriter(statusArea);
        CompileThread ct = new CompileThread(this, new PrintWriter(out), proj, compileProgressBar);
        // All four buttons are disabled while the thread runs, so neither a second compile nor
        // navigation can start. compileDone restores them.
        setButtons(false, false, false, false);
        compileProgressBar.setEnabled(true);
        ct.start();
    }

    /**
     * Called after the compilation process finishes. This method updates
     * buttons and displays error messages passed by the exception parameter. In
     * the event that the <tt>tools.jar</tt> file cannot be found in the
     * classpath, it will prompt the user for its location and save the path in
     * a preferences file. After updating the classpath, compilation of the
     * project can be tried again.
     * 
     * @param e a compilation exception that was passed to this function
     */
    public void compileDone(Exception e) {
        // A null e means the compile ended without either error, and no dialog is shown.
        if (e != null && e instanceof IOException) {
            JOptionPane.showMessageDialog(this, e.getMessage(), 
                    "Error Loading Files", JOptionPane.ERROR_MESSAGE); //NOI18N
        } else if (e != null && e instanceof ClassNotFoundException) {
            int ret = JOptionPane.showConfirmDialog(this, "<html>" + //NOI18N
                    "The Sun Java compiler could not be loaded due<br>" + //NOI18N
                    "to the tools.jar package not being in the classpath.<br>" + //NOI18N
                    "Click <i>Yes</i> to dynamically add this package<br>" + //NOI18N
                    "to the classpath or <i>No</i> to cancel compilation.</html>", //NOI18N
                    "Error Compiling Files", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
            if (ret == JOptionPane.YES_OPTION) {
                JOptionPane.showMessageDialog(this, "<html>" + //NOI18N
                        "After clicking OK, you should be able to find<br>" +  //NOI18N
                        "the tools.jar file in your JDK's lib folder.<br>" + //NOI18N
                        "After selecting the file, you will be able to<br>" + //NOI18N
                        "compile your files again.</html>", "Information", //NOI18N
                        JOptionPane.INFORMATION_MESSAGE);
                // The chooser opens in the running Java installation's java.home directory.
                JFileChooser chooser = new JFileChooser(System.getProperty("java.home"));
                chooser.setFileFilter(new SimpleFileFilter("jar", "Java Archive (*.jar)"));
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    try {
                        addFileToClasspath(chooser.getSelectedFile());
                        // The path is stored only after the classpath change succeeded, so a file
                        // that could not be added is never remembered.
                        prefs.put("toolsPath", chooser.getSelectedFile().toString());
                        JOptionPane.showMessageDialog(this, 
                                "The file has been added to your classpath.", 
                                "Information", JOptionPane.INFORMATION_MESSAGE);
                    } catch (IOException ex) {
                        JOptionPane.showMessageDialog(this, ex.getMessage(), "Error changing classpath", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
        // This runs after every outcome. Buttons follow the loaded and compiled flags, and the
        // compiler directory is cleared.
        updateButtons();
        try {
            proj.clearCompilerDir();
        } catch (IOException ex) {
        }
        compileProgressBar.setEnabled(false);
    }

    /**
     * Adds a specified file to the system classpath. This method is used to
     * dynamically load the <tt>tools.jar</tt> file.
     * 
     * @param f the <tt>File</tt> instance to add to the system classpath
     * @throws java.io.IOException if the call fails
     */
    public static void addFileToClasspath(File f) throws IOException {
        URL u = f.toURL();
        // This requires the system class loader to be a URLClassLoader. The cast sits outside the
        // try, so a ClassCastException is not turned into an IOException.
        URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Class sysclass = URLClassLoader.class;
        try {
            // addURL is protected on URLClassLoader, so it is reached by reflection with
            // setAccessible. Any failure becomes an IOException, which loadPreferences answers by
            // dropping the stored path and compileDone answers with an error dialog.
            Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class }); //NOI18N
            method.setAccessible(true);
            method.invoke(sysloader, new Object[] { u });
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException("Error: could not add file to system classloader"); //NOI18N
        }
    }
    
    public void displayAction() {
        parent.setButtonText(JWizard.Button.NEXT, "Next ->");
        parent.setButtonText(JWizard.Button.BACK, "<- Back");
        updateButtons();
    }
    public void addAction() {}

    private void updateButtons() {
        // Load and Back are always enabled. Compile is enabled only when files are loaded but not
        // yet compiled, and Next only after a compile.
        setButtons(true, (proj.areFilesLoaded() && !proj.areFilesCompiled()), true, proj.areFilesCompiled());
    }

    /**
     * Sets the buttons on the wizard to valid or invalid states.
     * 
     * @param loadFiles a <tt>boolean</tt> value for the load files button
     * @param compileProject a <tt>boolean</tt> value for the compile button
     * @param back a <tt>boolean</tt> value for the back button
     * @param next a <tt>boolean</tt> value for the next button
     */
    private void setButtons(boolean loadFiles, boolean compileProject, boolean back, boolean next) {
        loadFilesButton.setEnabled(loadFiles);
        compileProjectButton.setEnabled(compileProject);
        parent.enableButton(JWizard.Button.NEXT, next);
        parent.enableButton(JWizard.Button.BACK, back);
    }

    /**
     * A background process for compiling the project. This process is used so
     * as to not freeze up the GUI while building each file. The parent
     * <tt>TestPanel</tt> object runs the <tt>compileDone</tt> method with the
     * compilation result to determine if there were errors.
     * 
     * @see TestPanel#compileDone
     */
    class CompileThread extends Thread {

        PrintWriter out;
        Submission proj;
        TestPanel parent;
        JProgressBar bar;

        public CompileThread(TestPanel parent, PrintWriter out, Submission proj, JProgressBar bar) {
            super();
            this.parent = parent;
            this.out = out;
            this.proj = proj;
            this.bar = bar;
        }

        @Override
        public void run() {
            // e stays null on success. Only IOException and ClassNotFoundException are handed on,
            // and compileDone tells them apart.
            Exception e = null;
            try {
                proj.compileFiles(out, bar);
            } catch (IOException ioe) {
                e = ioe;
            } catch (ClassNotFoundException cnfe) {
                e = cnfe;
            }
            // compileDone is called for every outcome caught above, which restores the buttons
            // that compileProject disabled.
            parent.compileDone(e);
        }
    }

    private JButton loadFilesButton;
    private JButton compileProjectButton;
    private JTextArea statusArea;
    private JProgressBar compileProgressBar;

}
