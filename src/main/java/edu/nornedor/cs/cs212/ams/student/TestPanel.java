/*
 * One wizard step that loads a submission's files, compiles them on a background
 * BaliCompileThread, lets the user build a test script in a modal manager dialog, and runs that
 * script against the submission in a BaliRunDialog. The button handlers forward to compileProject,
 * manageTestCases and runTestCases. These share the proj submission, the lazily created tests
 * script and the status text area. updateButtons ties this panel's three buttons and the wizard's
 * Back and Next buttons to that state: Next needs compiled files, and Run also needs a script. The
 * wizard calls displayAction on entering the panel, which refreshes the buttons and may clear old
 * output.
 */
package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.io.BaliCompileThread;
import edu.nornedor.cs.cs212.ams.io.JTextAreaWriter;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.AMSFileChooser;
import edu.nornedor.cs.cs212.ams.ui.BaliRunDialog;
import edu.nornedor.cs.cs212.ams.ui.JWizard;
import edu.nornedor.cs.cs212.ams.ui.TestPackageManagerPanel;
import edu.nornedor.cs.sam.utils.SamThread;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Wizard panel that loads and compiles the submission's files and runs test
 * cases against them.
 * 
 * @see edu.nornedor.cs.cs212.ams.ui.JWizard.WizardPanel
 * @see edu.nornedor.cs.cs212.ams.ui.JWizard
 * @see edu.nornedor.cs.cs212.ams.io.BaliCompileThread
 */
public class TestPanel extends JPanel implements JWizard.WizardPanel
{
	/**
	 * The submission given to the constructor; it is loaded, compiled and tested in place and
	 * never reassigned here.
	 */
	private Submission proj;

	/**
	 * Used both as the owner frame for the modal dialogs and to set the wizard's Back and Next
	 * buttons.
	 */
	private JWizard parent;

	/**
	 * Written only by the compile listener, which records a chosen JAR path under "toolsPath".
	 */
	private Preferences prefs;

	private JDialog testCaseManagerDialog;

	/**
	 * The set of tests we want to run.
	 */
	private BaliTestScript tests = null;

	/**
	 * Handed to the compile thread, which drives its value; it is enabled just before the thread
	 * starts and disabled again by the listener.
	 */
	private JProgressBar compileProgressBar;

	private JButton compileProjectButton;

	private JButton runButton;

	/**
	 * Compile and load messages are appended here through a JTextAreaWriter; displayAction clears
	 * it when the files are not compiled.
	 */
	private JTextArea statusArea;

	private JButton testcaseButton;

	public TestPanel(Submission proj, JWizard parent)
	{
		this.proj = proj;
		this.parent = parent;
		this.initComponents();

		// The preferences are read after the components exist; only the compile listener uses
		// them.
		this.prefs = BaliCompileThread.loadPreferences();
		this.setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private void initComponents()
	{

		JLabel infoLabel = new JLabel();
		JPanel mainPanel = new JPanel();
		JPanel statusPanel = new JPanel();
		JScrollPane scrollPane = new JScrollPane();
		this.statusArea = new JTextArea();
		this.compileProgressBar = new JProgressBar();
		JLabel statusLabel = new JLabel();
		JPanel buttonPanel = new JPanel();
		this.compileProjectButton = new JButton();
		this.testcaseButton = new JButton();
		this.runButton = new JButton();

		this.setLayout(new BorderLayout());

		infoLabel
				.setText("<html><table cellpadding=\"5\"><tr><td>Your files must now be loaded, compiled, and validated before they can be submitted. You can also create a test package and test your compiler against several test cases.</td></tr></table></html>");
		this.add(infoLabel, BorderLayout.NORTH);

		mainPanel.setLayout(new GridBagLayout());

		statusPanel.setLayout(new BorderLayout());

		// Read-only output area with a preferred size of 10 rows by 20 columns, scrolled by the
		// enclosing pane.
		this.statusArea.setColumns(20);
		this.statusArea.setEditable(false);
		this.statusArea.setRows(10);
		scrollPane.setViewportView(this.statusArea);

		statusPanel.add(scrollPane, BorderLayout.CENTER);

		this.compileProgressBar.setEnabled(false);
		statusPanel.add(this.compileProgressBar, BorderLayout.SOUTH);

		// The status panel sits in column 1, row 1, with both weights at 1.0, so it takes all
		// extra space; its label goes above it in row 0.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(statusPanel, gridBagConstraints);

		statusLabel.setText("Status Information:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		mainPanel.add(statusLabel, gridBagConstraints);

		buttonPanel.setLayout(new GridBagLayout());

		this.compileProjectButton.setMnemonic(KeyEvent.VK_P);
		this.compileProjectButton.setText("Compile Project");
		// Starts disabled; displayAction calls updateButtons, which enables it when the wizard
		// shows the panel.
		this.compileProjectButton.setEnabled(false);
		this.compileProjectButton
				.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(java.awt.event.ActionEvent evt)
					{
						compileProjectPressed(evt);
					}
				});

		// The three buttons are stacked in rows 1 to 3 of their own grid, which is placed in
		// column 0 of the main panel and anchored to the top.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(this.compileProjectButton, gridBagConstraints);

		this.testcaseButton.setMnemonic(KeyEvent.VK_M);
		this.testcaseButton.setText("Manage Test Cases");
		this.testcaseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				testcaseButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonPanel.add(this.testcaseButton, gridBagConstraints);

		this.runButton.setMnemonic(KeyEvent.VK_R);
		this.runButton.setText("Run Test Cases");
		this.runButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				runButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		buttonPanel.add(this.runButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		mainPanel.add(buttonPanel, gridBagConstraints);

		this.add(mainPanel, BorderLayout.CENTER);

	}

	private void runButtonActionPerformed(ActionEvent evt)
	{
		TestPanel.this.runTestCases();
	}

	private void testcaseButtonActionPerformed(ActionEvent evt)
	{
		TestPanel.this.manageTestCases();
	}

	private void compileProjectPressed(java.awt.event.ActionEvent evt)
	{

		this.compileProject();

	}

	/**
	 * Load and compile the project's files. Progress is written to the status
	 * area, and a ThreadParent attached to the compile thread reports load and
	 * classpath errors and restores the buttons.
	 */
	private void compileProject()
	{

		// Every button, the wizard's Back and Next included, is disabled so the user cannot leave
		// or restart while files load and compile. updateButtons re-enables them when loading
		// fails or when the listener receives an event.
		this.updateButtons();
		this.setButtons(false, false, false, false, false);

		JTextAreaWriter out = new JTextAreaWriter(this.statusArea);
		this.compileProgressBar.setValue(0);
		// A failed write to the status area only loses that message, so these IOExceptions are
		// ignored.
		try
		{
			out.write("Loading files...");
		}
		catch (IOException e1)
		{
		}

		try
		{
			// Files load on the calling thread before any compile thread exists; if loading fails,
			// the message is shown, the buttons are restored and no thread is started.
			this.proj.loadFiles();
			try
			{
				out.write("Success\n\n");
			}
			catch (IOException e1)
			{
			}
		}
		catch (FileNotFoundException e1)
		{
			try
			{
				out.write("Error\n\n" + e1.getMessage());
			}
			catch (IOException e2)
			{
			}
			this.updateButtons();
			return;
		}
		catch (IOException e1)
		{
			try
			{
				out.write("Error\n\n" + e1.getMessage());
			}
			catch (IOException e2)
			{
			}
			this.updateButtons();
			return;
		}

		// Passed to the compile thread, which reports its status through threadEvent; any error
		// object arrives as extra.
		SamThread.ThreadParent listener = new SamThread.ThreadParent()
		{
			public void threadEvent(int status, Object extra)
			{
				// Status 5 returns at once, leaving the buttons disabled and the progress bar
				// enabled. Every other status falls through to restore them at the end.
				if (status == 5)
				{
					return;
				}

				// Load errors arrive as an IOException and are shown as-is; the instanceof test is
				// already false for null.
				if (extra != null && extra instanceof IOException)
				{
					Exception ex = (Exception) extra;
					JOptionPane.showMessageDialog(null, ex.getMessage(),
							"Error Loading Files",
							JOptionPane.ERROR_MESSAGE);
				}
				else if (extra != null && extra instanceof ClassNotFoundException)
				{
					int ret = JOptionPane
							.showConfirmDialog(
									null,
									"<html>The Sun Java compiler could not be loaded due"
											+ "<br>to the tools.jar package not being in the classpath."
											+ "<br>Click <i>Yes</i> to dynamically add this package"
											+ "<br>to the classpath or <i>No</i> to cancel compilation.</html>",
									"Error Compiling Files",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.ERROR_MESSAGE);
					if (ret == JOptionPane.YES_OPTION)
					{
						JOptionPane
								.showMessageDialog(
										null,
										"<html>After clicking OK, you should be able to find"
												+ "<br>the tools.jar file in your JDK's lib folder."
												+ "<br>After selecting the file, you will be able to"
												+ "<br>compile your files again.</html>",
										"Information",
										JOptionPane.INFORMATION_MESSAGE);

						AMSFileChooser chooser = new AMSFileChooser(System
								.getProperty("java.home"));
						chooser.setSimpleFileFilter("jar", "Java Archive (*.jar)");
						if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
						{
							try
							{
								// Only after the JAR has been added is its path stored under
								// "toolsPath". Compilation is not retried here, so the user must
								// press Compile Project again, as the earlier message says.
								BaliCompileThread.addFileToClasspath(chooser
										.getSelectedFile());
								TestPanel.this.prefs.put("toolsPath",
										chooser.getSelectedFile().toString());
								JOptionPane.showMessageDialog(null,
										"The file has been added to your classpath.",
										"Information",
										JOptionPane.INFORMATION_MESSAGE);
							}
							catch (IOException ex1)
							{
								JOptionPane.showMessageDialog(null, ex1
										.getMessage(), "Error changing classpath",
										JOptionPane.ERROR_MESSAGE);

							}
						}
					}
				}
				// Reached for every status except 5, whatever the outcome: Run and Next follow the
				// compiled state of proj, and the progress bar is disabled.
				TestPanel.this.updateButtons();
				TestPanel.this.compileProgressBar.setEnabled(false);
			}
		};

		// The thread gets the listener, a PrintWriter over the status area, the submission and the
		// progress bar. The bar is enabled just before the thread starts.
		BaliCompileThread compileThread = new BaliCompileThread(listener,
				new PrintWriter(out), this.proj, this.compileProgressBar);
		this.compileProgressBar.setEnabled(true);
		compileThread.start();
	}

	/**
	 * Open the Test Case Manager so test cases can be imported.
	 */
	private void manageTestCases()
	{

		// Created lazily and then kept, so earlier imports stay in the script each time the
		// manager is reopened.
		if (this.tests == null)
		{
			this.tests = new BaliTestScript();
		}

		// A modal dialog owned by the wizard's current frame, so setVisible below blocks until the
		// Close button or the window's close button disposes it.
		this.testCaseManagerDialog = new JDialog(this.parent.getCurrentFrame(), true);
		TestPackageManagerPanel panel = new TestPackageManagerPanel(
				this.testCaseManagerDialog, this.tests, "Close");
		this.testCaseManagerDialog.getContentPane().add(panel, BorderLayout.CENTER);

		panel.getCloseButton().addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				TestPanel.this.testCaseManagerDialog.dispose();
			}
		});

		panel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

		this.testCaseManagerDialog.setDefaultCloseOperation(
				WindowConstants.DISPOSE_ON_CLOSE);
		this.testCaseManagerDialog.setTitle("Manage Test Cases");
		this.testCaseManagerDialog.getContentPane().add(
				new JLabel(
						"<html><table cellpadding=\"5\"><tr><td>Use this dialog to import test cases.</td></tr></table>"),
				BorderLayout.NORTH);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.testCaseManagerDialog.setBounds((screenSize.width - 600) / 2,
				(screenSize.height - 400) / 2, 600, 400);
		this.testCaseManagerDialog.setVisible(true);

		// This runs only after the dialog has closed, so Run can now be enabled if the files are
		// compiled, since tests is no longer null.
		this.updateButtons();
	}

	/**
	 * Run the test cases on this project.
	 */
	private void runTestCases()
	{
		// Nothing to run before the manager has created a script; updateButtons also keeps Run
		// disabled in that state.
		if (this.tests == null) return;

		this.proj.invalidateTestResults(null);

		// One submission and one script under the "default" key, with the submission prepared
		// under that key before the modal run dialog opens.
		Submission[] submissions = new Submission[1];
		submissions[0] = this.proj;

		HashMap<String, BaliTestScript> map = new HashMap<String, BaliTestScript>();
		map.put("default", this.tests);
		this.proj.initializeTestScript("default");
		BaliRunDialog runner = new BaliRunDialog(this.parent.getCurrentFrame(), true,
				submissions, map);
		runner.setVisible(true);
	}

	/**
	 * Called when the wizard switches to this panel. Sets the wizard buttons and
	 * clears the status area if the files are not compiled.
	 */
	public void displayAction()
	{
		this.parent.setButtonText(JWizard.Button.NEXT, "Next ->", KeyEvent.VK_N);

		this.parent.setButtonText(JWizard.Button.BACK, "<- Back", KeyEvent.VK_B);

		// Output is cleared only when the files are not compiled, so a successful compile's log
		// stays visible when the user returns to this panel.
		if (!this.proj.areFilesCompiled())
		{
			this.statusArea.setText("");
			this.compileProgressBar.setValue(0);
		}

		this.updateButtons();
	}

	/**
	 * Called when the panel is added into the wizard; nothing to do here.
	 */
	public void addAction()
	{
	}

	/**
	 * Enables the buttons; running tests needs compiled files and a test script,
	 * moving on needs compiled files.
	 */
	private void updateButtons()
	{
		// Compile, Manage and Back are always enabled here. For example, with compiled files and
		// no script, Next is enabled but Run is not; once a script exists, Run is enabled too.
		this.setButtons(true, true, this.proj.areFilesCompiled()
				&& (this.tests != null), true, this.proj.areFilesCompiled());
	}

	/**
	 * Set the buttons based on what is passed in.
	 * 
	 * @param compileProject
	 *            Compile Project Button Value
	 * @param testcases
	 *            Manage Test Cases Button Value
	 * @param run
	 *            Run Test Cases Button Value
	 * @param back
	 *            wizard Back Button Value
	 * @param next
	 *            wizard Next Button Value
	 */
	private void setButtons(boolean compileProject, boolean testcases, boolean run,
			boolean back, boolean next)
	{
		// The five flags map in order to Compile, Manage, Run, and then the wizard's Next and
		// Back, although the parameter list puts back before next.
		this.compileProjectButton.setEnabled(compileProject);
		this.testcaseButton.setEnabled(testcases);
		this.runButton.setEnabled(run);
		this.parent.enableButton(JWizard.Button.NEXT, next);
		this.parent.enableButton(JWizard.Button.BACK, back);
	}
}
