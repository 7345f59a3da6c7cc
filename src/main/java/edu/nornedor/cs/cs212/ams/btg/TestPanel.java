/*
 * Compiles one submission in the background, then runs test groups against it and logs their
 * grades. Picking a folder turns each of its subdirectories into a BaliTestsGroup. Running shows
 * each group's tests in a run dialog, stores the grades and appends a log entry to tests.log in
 * that folder. The panel state in proj, btgs and dir ties these steps together. updateButtons
 * enforces the order: Run needs both a finished compile and a chosen folder, and Finish needs a
 * finished compile.
 */
package edu.nornedor.cs.cs212.ams.btg;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.io.BaliCompileThread;
import edu.nornedor.cs.cs212.ams.io.JTextAreaWriter;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.student.FilesPanel;
import edu.nornedor.cs.cs212.ams.ui.AMSFileChooser;
import edu.nornedor.cs.cs212.ams.ui.BaliRunDialog;
import edu.nornedor.cs.cs212.ams.ui.JWizard;
import edu.nornedor.cs.sam.utils.SamThread;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * The wizard panel for compiling the project and running the students'
 * testcases against it.
 */
@SuppressWarnings("serial")
public class TestPanel extends JPanel implements JWizard.WizardPanel {

	/**
	 * The single submission that is compiled here and against which every group's tests are run;
	 * main shares the same object with the files panel.
	 */
	private Submission proj;
	private JWizard parent;
	private Preferences prefs;
	protected AMSFileChooser chooser;

	/**
	 * Holds one group per subdirectory of dir. It stays null until a folder is chosen, which keeps
	 * the Run button disabled through updateButtons.
	 */
	private BaliTestsGroup[] btgs = null;
	/**
	 * The folder chosen in findTestCases; tests.log is created directly inside it, not inside the
	 * group subdirectories.
	 */
	private File dir;


	/**
	 * initComponents must run before anything touches statusArea or the buttons. prefs is loaded
	 * afterwards and is only read later, by the compile thread's callback.
	 */
	public TestPanel(Submission proj, JWizard parent) {
		this.proj = proj;
		this.parent = parent;
		chooser = new AMSFileChooser();

		initComponents();
		prefs = BaliCompileThread.loadPreferences();

		setBorder(new EmptyBorder(5, 5, 5, 5));
	}

	private void initComponents() {

		JLabel jLabel1 = new JLabel();
		JPanel jPanel1 = new JPanel();
		JPanel jPanel2 = new JPanel();
		JScrollPane jScrollPane1 = new JScrollPane();
		statusArea = new JTextArea();
		compileProgressBar = new JProgressBar();
		JLabel jLabel2 = new JLabel();
		JPanel jPanel3 = new JPanel();
		compileProjectButton = new JButton();
		testcaseButton = new JButton();
		runButton = new JButton();
		GridBagConstraints gridBagConstraints;

		setLayout(new BorderLayout());

		setMinimumSize(new Dimension(251, 157));
		setPreferredSize(new Dimension(835, 263));
		jLabel1
				.setText("<html><table cellpadding=\"5\"><tr><td>You can now compile the compiler and run student's testcases against the compiler.  </td></tr><tr><td>Click on the second button to find select the submissions folder exported from CMS (For desired folder \"Submissions\", test packages are in file path \"Submissions\\netid123\\testpackagename.btp\").  </td></tr><tr><td>Click on the third button to run all the test cases, one package at a time.  </td></tr><tr><td>Output files will be saved in the Submissions directories.</td></tr></table></html>");
		add(jLabel1, BorderLayout.NORTH);

		jPanel1.setLayout(new GridBagLayout());

		jPanel2.setLayout(new BorderLayout());

		statusArea.setColumns(20);
		statusArea.setEditable(false);
		statusArea.setRows(10);
		jScrollPane1.setViewportView(statusArea);

		jPanel2.add(jScrollPane1, BorderLayout.CENTER);

		// The bar stays disabled until a compile starts; the compile callback disables it again
		// when the thread reports back.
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

		jLabel2.setText("Status Information:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(jLabel2, gridBagConstraints);

		jPanel3.setLayout(new GridBagLayout());

		compileProjectButton.setMnemonic(KeyEvent.VK_P);
		compileProjectButton.setText("Compile Project");
		// Starts disabled; displayAction calls updateButtons when the panel is shown, and that
		// enables it.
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

		testcaseButton.setMnemonic(KeyEvent.VK_M);
		testcaseButton.setText("Find Submission Folder");
		testcaseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				testcaseButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel3.add(testcaseButton, gridBagConstraints);

		runButton.setMnemonic(KeyEvent.VK_R);
		runButton.setText("Run Test Cases");
		runButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				runButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel3.add(runButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel1.add(jPanel3, gridBagConstraints);

		add(jPanel1, BorderLayout.CENTER);
	}

	/** Triggered when the run test cases button is pressed. */
	private void runButtonActionPerformed(ActionEvent evt) {
		runTestCases();
	}

	/** Triggered when the find testcases button is pressed. */
	private void testcaseButtonActionPerformed(ActionEvent evt) {
		findTestCases();
	}

	/** Triggered when the compile project button is pressed. */
	private void compileProjectPressed(ActionEvent evt) {
		compileProject();
	}

	/**
	 * Loads the files synchronously on the calling thread. If loading fails, it writes the error
	 * to the status area, restores the buttons and returns without compiling. On success it hands
	 * the compile to a BaliCompileThread, with every button disabled until the thread calls back.
	 */
	private void compileProject() {
		updateButtons();
		setButtons(false, false, false, false, false);
		// Writes into statusArea. The same writer is later wrapped in a PrintWriter for the
		// compile thread, so compiler output lands in the same area.
		final JTextAreaWriter out = new JTextAreaWriter(statusArea);
		compileProgressBar.setValue(0);
		// Write failures on the status area are ignored here and throughout; status text is best
		// effort only.
		try {
			out.write("Loading files...");
		} catch (IOException e1) {
		}

		try {
			proj.loadFiles();
			try {
				out.write("Success\n\n");
			} catch (IOException e1) {
			}
		} catch (FileNotFoundException e1) {
			try {
				out.write("Error\n\n" + e1.getMessage());
			} catch (IOException e2) {
			}
			updateButtons();
			return;
		} catch (IOException e1) {
			try {
				out.write("Error\n\n" + e1.getMessage());
			} catch (IOException e2) {
			}
			updateButtons();
			return;
		}

		// For status 5 the callback returns at once, leaving buttons and the bar untouched. Any
		// other status ends with the buttons recomputed and the progress bar disabled.
		SamThread.ThreadParent par = new SamThread.ThreadParent() {
			public void threadEvent(int status, Object o) {
				if (status == 5)
					return;
				else if (o != null && o instanceof IOException) {
					Exception e = (Exception) o;
					JOptionPane.showMessageDialog(null, e.getMessage(),
							"Error Loading Files", JOptionPane.ERROR_MESSAGE);
				} else if (o != null && o instanceof ClassNotFoundException) {
					int ret = JOptionPane
							.showConfirmDialog(
									null,
									"<html>The Sun Java compiler could not be loaded due<br>"
											+ "to the tools.jar package not being in the classpath.<br>"
											+ "Click <i>Yes</i> to dynamically add this package<br>"
											+ "to the classpath or <i>No</i> to cancel compilation.</html>",
									"Error Compiling Files",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.ERROR_MESSAGE);
					if (ret == JOptionPane.YES_OPTION) {
						JOptionPane
								.showMessageDialog(
										null,
										"<html>After clicking OK, you should be able to find<br>"
												+ "the tools.jar file in your JDK's lib folder.<br>"
												+ "After selecting the file, you will be able to<br>"
												+ "compile your files again.</html>",
										"Information",
										JOptionPane.INFORMATION_MESSAGE);

						// This local chooser shadows the field and opens at the java.home system
						// property.
						AMSFileChooser chooser = new AMSFileChooser(System
								.getProperty("java.home"));
						chooser.setSimpleFileFilter("jar",
								"Java Archive (*.jar)");

						if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
							try {
								BaliCompileThread
										.addFileToClasspath(chooser
												.getSelectedFile());
								// The path is stored under "toolsPath" only after
								// addFileToClasspath returns, because an IOException skips this
								// line.
								prefs.put("toolsPath", chooser
										.getSelectedFile().toString());
								JOptionPane.showMessageDialog(null,
										"The file has been added to your classpath.",
										"Information",
										JOptionPane.INFORMATION_MESSAGE);
							} catch (IOException ex) {
								JOptionPane.showMessageDialog(null, ex
										.getMessage(),
										"Error changing classpath",
										JOptionPane.ERROR_MESSAGE);
							}
						}
					}
				}
				updateButtons();
				compileProgressBar.setEnabled(false);
			}
		};

		BaliCompileThread ct = new BaliCompileThread(par, new PrintWriter(out),
				proj, compileProgressBar);
		// The bar is enabled before start so the thread can update it from the beginning.
		compileProgressBar.setEnabled(true);
		ct.start();
	}

	/**
	 * Cancelling the chooser keeps any earlier folder and groups. Example: a folder holding
	 * subdirectories a and b plus a file x.txt gives two groups, because the filter keeps only
	 * directories.
	 */
	private void findTestCases() {
		chooser.setSimpleFileFilter("", "Directory");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		dir = chooser.getSelectedFile();
		File[] dirs = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});

		// Each new selection replaces every earlier group.
		btgs = new BaliTestsGroup[dirs.length];
		for (int i = 0; i < dirs.length; i++) {
			btgs[i] = new BaliTestsGroup(dirs[i]);
		}
		updateButtons();
	}

	/**
	 * Does nothing until a folder has been chosen. It truncates the log first and then handles
	 * groups in array order. A group whose tests field is null is not run, but it still gets a log
	 * entry.
	 */
	private void runTestCases() {
		if (btgs == null) {
			return;
		}

		initializeLogFiles();

		for (int i = 0; i < btgs.length; i++) {
			BaliTestScript tests = btgs[i].tests;

			if (tests != null) {
				proj.invalidateTestResults(null);
				// The dialog gets a one-element submission array and a map with the single key
				// "default", which matches the script name initialised on proj just above.
				Submission[] submissions = new Submission[1];
				submissions[0] = proj;
				HashMap<String, BaliTestScript> map = new HashMap<String, BaliTestScript>();
				map.put("default", tests);
				proj.initializeTestScript("default");

				BaliRunDialog runner = new BaliRunDialog(parent
						.getCurrentFrame(), true, submissions, map);

				// The dialog is built with true, and grades are read right after setVisible
				// returns, so this loop relies on that call blocking until the run ends.
				runner.setVisible(true);
				btgs[i].setGrades(runner.getTestsDataVector());
			}

			// Log entries are appended in the same order as the groups, one per group.
			writeToLogFiles(btgs[i]);
		}
	}

	private void initializeLogFiles() {
                PrintWriter out;
		try {
			// Opening the file truncates tests.log, so each run starts a fresh log in the
			// chosen folder. If the file cannot be opened, nothing is written and the run still
			// goes ahead.
			out = new PrintWriter(new File(dir, "tests.log"));
                        out.println("Testcase Results" +
				" (with notes about special" +
				" test case failures).");
			out.println();
                        out.close();
		} catch (IOException e) {
		}
	}

	private void writeToLogFiles(BaliTestsGroup btg) {
                PrintWriter out;
		try {
			// The true flag opens tests.log in append mode, so entries pile up after the header
			// written by initializeLogFiles.
			out = new PrintWriter(new FileOutputStream(new File(dir,
					"tests.log"), true));
			out
					.println("*-------------------------"
							+ "----------------------------------*");

			// falls through so that every member of the group is listed
			switch (btg.groupSize) {
			// Example: groupSize 2 with netids ["ab1", "cd2"] enters at case 2 and prints "ab1,
			// cd2\t\t". A groupSize of 0 or above 3 prints no names at all.
			case 3:
				out.print(btg.netids[0] + ", ");
			case 2:
				out.print(btg.netids[btg.groupSize - 2] + ", ");
			case 1:
				out.print(btg.netids[btg.groupSize - 1] + "\t\t");
			default:
				break;
			}

			// The grade goes on the line after the names. It is followed by a blank line, then the
			// error text if one is set, then another blank line to separate entries.
			out.println(btg.grade);
			out.println();
			if (btg.error != null) {
				out.println(btg.error);
			}
			out.println();
			out.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Relabels the wizard's Next button as Finish. The status area is cleared only when the files
	 * are not compiled, so an earlier compile log stays visible when the user returns to this
	 * panel.
	 */
	public void displayAction() {
		parent.setButtonText(JWizard.Button.NEXT, "Finish",
				KeyEvent.VK_F);
		parent
				.setButtonText(JWizard.Button.BACK, "<- Back",
						KeyEvent.VK_B);
		if (!proj.areFilesCompiled()) {
			statusArea.setText("");
			compileProgressBar.setValue(0);
		}
		updateButtons();
	}

	/**
	 * Intentionally empty; this panel needs no setup when it is added to the wizard.
	 */
	public void addAction() {
	}

	/**
	 * Compile, Find Submission Folder and Back are always enabled. Run needs a compiled project
	 * and a chosen folder, and Finish needs only a compiled project.
	 */
	private void updateButtons() {
		setButtons(true, true, proj.areFilesCompiled() && btgs != null, true,
				proj.areFilesCompiled());
	}

	/**
	 * The flags apply in order to Compile, Find Submission Folder, Run, the wizard's Back and the
	 * wizard's Next/Finish.
	 */
	private void setButtons(boolean compileProject, boolean testcases,
			boolean run, boolean back, boolean next) {
		compileProjectButton.setEnabled(compileProject);
		testcaseButton.setEnabled(testcases);
		runButton.setEnabled(run);
		parent.enableButton(JWizard.Button.NEXT, next);
		parent.enableButton(JWizard.Button.BACK, back);
	}

	/**
	 * These component fields are assigned in initComponents, so the constructor must call it
	 * before any handler or updateButtons runs.
	 */
	private JProgressBar compileProgressBar;
	private JButton compileProjectButton;
	private JButton runButton;
	private JTextArea statusArea;
	private JButton testcaseButton;

	/**
	 * Starts the grading wizard: the reference compiler's folder, then this panel. Finish exits.
	 */
	public static void main(String[] args) {
		final Submission proj = new Submission("btg", "Bali Tests Grader", 1);
		// Closing the wizard window ends the program, just as Finish does.
		final JWizard wiz = new JWizard(new JWizard.WizardParent() {
			public void wizardClosing(JWizard wiz) {
				System.exit(0);
			}
		});
		JFrame frame = wiz.showInFrame();
		frame.setTitle("CS212 Bali Tests Grader");
		// The files panel has no Back action, and its Next moves to this panel; this panel's Back
		// returns to the files panel.
		wiz.addPanel("files", new FilesPanel(proj, wiz, frame), null,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						wiz.showPanel("test");
					}
				});
		wiz.addPanel("test", new TestPanel(proj, wiz), new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wiz.showPanel("files");
			}
		}, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		wiz.showPanel("files");
		frame.setSize(850, 450);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
