/*
 * Shows a dialog that compiles a set of submissions with BaliCompileThread and then runs the
 * chosen Bali test script on them with BaliRunThread. It lists each submission's group Net IDs on
 * the left and each test's compile result, run result and points on the right. Both threads report
 * back through SamThread.ThreadParent callbacks: compileCode uses an inner callback, while runs
 * call this dialog's threadEvent. The index fields curCompileSubmission, curRunSubmission and
 * curRunTest are -1 when idle and also serve as busy guards. Moving the group table selection to
 * the current submission is what refreshes the tests table, through its selection listener.
 */
package edu.nornedor.cs.cs212.ams.ui;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest.TestType;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTestResult;
import edu.nornedor.cs.cs212.ams.io.BaliCompileThread;
import edu.nornedor.cs.cs212.ams.io.BaliRunThread;
import edu.nornedor.cs.cs212.ams.io.JTextAreaWriter;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.sam.utils.SamThread;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Acts as the ThreadParent handed to BaliRunThread, so run progress arrives in threadEvent.
 */
public class BaliRunDialog extends javax.swing.JDialog implements
		SamThread.ThreadParent {
	/**
	 * Submissions in the same order as the group table rows, so a selected group row index is used
	 * directly as an index here; it must hold at least one entry because prepareDataModels reads
	 * element 0.
	 */
	protected Submission submissions[];

	/**
	 * Active test runner, non-null from runTests until the run ends or fails, and checked by skip,
	 * stop and close.
	 */
	protected BaliRunThread runner = null;

	/**
	 * Active compile thread, non-null while compiling and cleared by the compile callback on every
	 * event other than status 5.
	 */
	protected BaliCompileThread compiler = null;

	/**
	 * Index of the submission being compiled, or -1 when no compile is in progress; advanced on
	 * status 5 events but never past the last index.
	 */
	protected int curCompileSubmission = -1;

	/**
	 * Index of the submission being tested, or -1 when idle; while it is not -1, updateTestsTable
	 * rewrites rows in place instead of rebuilding them.
	 */
	protected int curRunSubmission = -1;

	/**
	 * Set to 0 when a run starts and back to -1 when it ends; here it is only read as part of the
	 * guard against starting a second run.
	 */
	protected int curRunTest = -1;

	/**
	 * Test script currently shown and run, taken from testScripts under the name held in
	 * testScriptName.
	 */
	protected BaliTestScript tests;

	protected String testScriptName;
	
	/**
	 * Scripts keyed by display name; a null or empty map makes createTestScriptsComboBox call
	 * setVisible(false) on the dialog.
	 */
	protected Map<String, BaliTestScript> testScripts;

	/**
	 * Set true when a compile ends without an IOException or ClassNotFoundException, and reset at
	 * the start of each compile.
	 */
	protected boolean compileDone = false;

	/**
	 * Model for the tests table, whose rows are the vectors in testsDataVector, so edits to that
	 * vector appear after fireTableDataChanged.
	 */
	protected DefaultTableModel testsData;
	protected Vector<Vector<String>> testsDataVector;

	/**
	 * One row of Net IDs per submission, in submission order.
	 */
	protected DefaultTableModel groupData;
	
	/**
	 * Loaded through BaliCompileThread; the compile callback saves the chosen jar path under the
	 * key toolsPath.
	 */
	protected Preferences prefs;
		
	/**
	 * Most recent details dialog, replaced each time viewDetails opens one.
	 */
	protected TestDetailDialog viewDialog;
	
	/** Creates new form BaliRunDialog */
	public BaliRunDialog(java.awt.Frame parent, boolean modal,
			Submission submissions[], Map<String, BaliTestScript> testScripts) {
		super(parent, modal);		
		// Both constructors share this setup, so Frame and Dialog parents behave the same.
		initParts(submissions, testScripts);
	}
	
	public BaliRunDialog(java.awt.Dialog parent, boolean modal,
			Submission submissions[], Map<String, BaliTestScript> testScripts) {
		super(parent, modal);
		initParts(submissions, testScripts);
	}
	
	private void initParts(Submission submissions[], Map<String, BaliTestScript> testScripts) {
		this.submissions = submissions;
		this.testScripts = testScripts;

		// Order matters: the models must exist before initComponents attaches them to the tables,
		// and the combo box must exist before createTestScriptsComboBox fills it and the tests
		// table.
		prepareDataModels();
		initComponents();
		createTestScriptsComboBox();

		// With one submission the group label and table are taken out of the layout; the table
		// object still exists, and changeSelection calls on it still run.
		if (submissions.length == 1) {
			getContentPane().remove(groupsScrollPane);
			getContentPane().remove(groupsLabel);
		}
		prefs = BaliCompileThread.loadPreferences();		
		// A lone submission whose files are already compiled can be run at once; otherwise only
		// Compile is enabled.
		if (submissions.length == 1 && submissions[0].areFilesCompiled())
			setButtons(true, true, false, false);
		else
			setButtons(true, false, false, false);		
	}
	
	private void createTestScriptsComboBox() {
		// Chooses the starting script. With several scripts it fills the combo box and lets its
		// listener set tests and testScriptName; with exactly one it uses that entry directly and
		// hides the combo box.
		if (testScripts == null || testScripts.size() == 0) {
			setVisible(false);
			return;
		}
		if (testScripts.size() != 1) {
			// The listener is added before filling, so selecting the first item sets tests and
			// testScriptName and refreshes the table; item order follows the map's key iteration
			// order.
			testScriptsComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tests = testScripts.get(testScriptsComboBox.getSelectedItem());
					testScriptName = (String) testScriptsComboBox.getSelectedItem();	
					updateFullTestsTable();
				}
			});			
			testScriptsComboBox.removeAllItems();
			for (String s : testScripts.keySet()) {
				testScriptsComboBox.addItem(s);
			}
			testScriptsComboBox.setSelectedIndex(0);	
			return;
		}
		// Only one entry exists here, so the first iterator element is that script and its name.
		tests = testScripts.entrySet().iterator().next().getValue();
		testScriptName = testScripts.entrySet().iterator().next().getKey();
		testScriptsComboBox.setVisible(false);			
		updateFullTestsTable();
	}		

	/** Builds the dialog's components and lays them out. */
	private void initComponents() {//GEN-BEGIN:initComponents
		groupsLabel = new javax.swing.JLabel();
		javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
		groupsScrollPane = new javax.swing.JScrollPane();
		groupTable = new javax.swing.JTable();
		javax.swing.JScrollPane jScrollPane2 = new javax.swing.JScrollPane();
		testsTable = new javax.swing.JTable();
		javax.swing.JScrollPane jScrollPane3 = new javax.swing.JScrollPane();
		statusArea = new javax.swing.JTextArea();
		javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
		javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
		javax.swing.JPanel jPanel2 = new javax.swing.JPanel();
		compileCodeButton = new javax.swing.JButton();
		runButton = new javax.swing.JButton();
		skipButton = new javax.swing.JButton();
		stopButton = new javax.swing.JButton();
		detailsButton = new javax.swing.JButton();
		testScriptsComboBox = new javax.swing.JComboBox();
		javax.swing.JPanel jPanel3 = new javax.swing.JPanel();
		closeButton = new javax.swing.JButton();
		progressBar = new javax.swing.JProgressBar();

		// Grid rows: 0 holds the two labels, 1 the group and tests tables, 2 the status label, 3
		// the status area, 4 the progress bar and 5 the button bar.
		getContentPane().setLayout(new java.awt.GridBagLayout());

		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		setDefaultCloseOperation(
				javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Bali Test Case Run");
		groupsLabel.setText("Groups:");
		java.awt.GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(groupsLabel, gridBagConstraints1);

		jLabel2.setText("Tests:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(jLabel2, gridBagConstraints1);

		groupsScrollPane.setBackground(new java.awt.Color(255, 255, 255));
		groupsScrollPane.setDoubleBuffered(true);
		groupTable.setModel(groupData);
		groupTable.setShowHorizontalLines(false);
		groupTable.setShowVerticalLines(false);
		// Changing the selected group, whether by the user or by changeSelection during compile
		// and run, refreshes the tests table for that submission.
		groupTable.getSelectionModel().addListSelectionListener(
				new javax.swing.event.ListSelectionListener() {
					public void valueChanged(
							javax.swing.event.ListSelectionEvent e) {
						updateFullTestsTable();
					}
				});

		groupTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
		// Sizes the view to ten rows; for example, a row height of 16 plus a margin of 1 gives 170
		// pixels.
		groupTable.setPreferredScrollableViewportSize(new java.awt.Dimension(
				100, (groupTable.getRowHeight() + groupTable.getRowMargin())
						* 10));
		groupsScrollPane.setViewportView(groupTable);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(groupsScrollPane, gridBagConstraints1);

		jScrollPane2.setBackground(new java.awt.Color(255, 255, 255));
		testsTable.setModel(testsData);
		testsTable.setShowHorizontalLines(false);
		testsTable.setShowVerticalLines(false);
		testsTable.getSelectionModel().addListSelectionListener(
				new javax.swing.event.ListSelectionListener() {
					public void valueChanged(
							javax.swing.event.ListSelectionEvent e) {
						// Details can only be shown for exactly one selected test.
						detailsButton
								.setEnabled(testsTable.getSelectedRowCount() == 1);
					}
				});

		testsTable.setPreferredScrollableViewportSize(new java.awt.Dimension(
				300, (testsTable.getRowHeight() + testsTable.getRowMargin())
						* 10));
		jScrollPane2.setViewportView(testsTable);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 1.0;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(jScrollPane2, gridBagConstraints1);

		// A lone submission has no group table beside the tests, so the status area is made
		// narrower.
		statusArea.setColumns(submissions.length == 1 ? 60 : 80);
		statusArea.setRows(10);
		jScrollPane3.setViewportView(statusArea);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.weighty = 0.5;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(jScrollPane3, gridBagConstraints1);

		jLabel3.setText("Status:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(jLabel3, gridBagConstraints1);

		jPanel1.setLayout(new java.awt.BorderLayout());

		compileCodeButton.setText("Compile");
		// Compile is hidden when a single submission is already compiled, matching initParts,
		// which enables Run directly in that case.
		if (submissions.length == 1 && submissions[0].areFilesCompiled())
			compileCodeButton.setVisible(false);
		compileCodeButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						compileCodeButtonActionPerformed(evt);
					}
				});

		jPanel2.add(compileCodeButton);

		runButton.setText("Run Tests");
		runButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						runButtonActionPerformed(evt);
					}
				});

		jPanel2.add(runButton);

		skipButton.setText("Skip");
		skipButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						skipButtonActionPerformed(evt);
					}
				});

		jPanel2.add(skipButton);

		stopButton.setText("Stop");
		stopButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						stopButtonActionPerformed(evt);
					}
				});

		jPanel2.add(stopButton);

		detailsButton.setText("View Test Details");
		detailsButton.setEnabled(testsTable.getSelectedRowCount() == 1);
		detailsButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						detailsButtonActionPerformed(evt);
					}
				});

		jPanel2.add(detailsButton);

		jPanel2.add(testScriptsComboBox);

		jPanel1.add(jPanel2, java.awt.BorderLayout.WEST);

		closeButton.setText("Close");
		closeButton.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						closeButtonActionPerformed(evt);
					}
				});

		jPanel3.add(closeButton);

		jPanel1.add(jPanel3, java.awt.BorderLayout.EAST);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 1.0;
		getContentPane().add(jPanel1, gridBagConstraints1);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 5, 5);
		getContentPane().add(progressBar, gridBagConstraints1);

		// pack sizes the dialog from the preferred sizes set above, including the ten-row table
		// heights.
		pack();
	}// GEN-END:initComponents

	private void detailsButtonActionPerformed(java.awt.event.ActionEvent evt) {

		viewDetails();

	}

	private void compileCodeButtonActionPerformed(
			java.awt.event.ActionEvent evt) {
		compileCode();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		close();
	}

	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
		close();
	}

	private void stopButtonActionPerformed(java.awt.event.ActionEvent evt) {
		stopTests();
	}

	private void skipButtonActionPerformed(java.awt.event.ActionEvent evt) {
		skipTest();
	}

	private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {
		runTests();
	}

	private void compileCode() {
		// Starts one compile of all submissions unless one is already active. Output goes to the
		// status area through a JTextAreaWriter, and this inner callback, not threadEvent,
		// receives the compile thread's events.
		if (compiler != null || curCompileSubmission != -1)
			return;

		statusArea.setText("");
		JTextAreaWriter out = new JTextAreaWriter(statusArea);
		compileDone = false;
		SamThread.ThreadParent par = new SamThread.ThreadParent() {

			public void threadEvent(int status, Object o) {
				// Status 5 moves the group selection to the next submission. Any other event ends
				// the compile, as an IOException, a ClassNotFoundException or success, and each
				// ending path clears compiler and curCompileSubmission so compileCode can start
				// again.
				if (status == 5) {
					// Stops at the last index so curCompileSubmission never points past the
					// submissions array.
					if (curCompileSubmission != submissions.length - 1) {
						curCompileSubmission++;
						groupTable.changeSelection(curCompileSubmission, -1,
								false, false);
					}
				} else if (o != null && o instanceof IOException) {
					Exception e = (Exception)o;
					JOptionPane.showMessageDialog(null, e.getMessage(), "Error Loading Files", JOptionPane.ERROR_MESSAGE);	
					e.printStackTrace(System.out);
					compiler = null;
					curCompileSubmission = -1;
					setButtons(true, false, false, false);
				} else if (o != null && o instanceof ClassNotFoundException) {
					// User did not have tools.jar in the classpath.  Offer to add it dynamically.
					int ret = JOptionPane.showConfirmDialog(null, "<html>The Sun Java compiler could not be loaded due<br>" +
													"to the tools.jar package not being in the classpath.<br>" +
													"Click <i>Yes</i> to dynamically add this package<br>" +
													"to the classpath or <i>No</i> to cancel compilation.</html>", 
													"Error Compiling Files", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
					// Choosing Yes lets the user pick a jar with a chooser opened on the java.home
					// property; the jar is added to the classpath and remembered in prefs, and the
					// user then presses Compile again.
					if (ret == JOptionPane.YES_OPTION) {
						JOptionPane.showMessageDialog(null, "<html>After clicking OK, you should be able to find<br>" +
																"the tools.jar file in your JDK's lib folder.<br>" +
																"After selecting the file, you will be able to<br>" +
																"compile your files again.</html>",
														"Information", JOptionPane.INFORMATION_MESSAGE);
						AMSFileChooser chooser = new AMSFileChooser(System.getProperty("java.home"));
						chooser.setSimpleFileFilter("jar", "Java Archive (*.jar)");
						ret = chooser.showOpenDialog(null);
						if (ret == AMSFileChooser.APPROVE_OPTION) {
							try {
								BaliCompileThread.addFileToClasspath(chooser.getSelectedFile());
								prefs.put("toolsPath", chooser.getSelectedFile().toString());
								JOptionPane.showMessageDialog(null, "The file has been added to your classpath.", "Information", JOptionPane.INFORMATION_MESSAGE);
							}
							catch (IOException ex)
							{
								JOptionPane.showMessageDialog(null, ex.getMessage(), "Error changing classpath", JOptionPane.ERROR_MESSAGE);
							}
						}
					}
					// Whatever the user chose, this compile is over and Run stays disabled.
					compiler = null;
					curCompileSubmission = -1;
					setButtons(true, false, false, false);	
				}				
				else {
					// Any other event counts as success and enables Run, including a status other
					// than 5 with a null object.
					compileDone = true;
					compiler = null;
					curCompileSubmission = -1;
					setButtons(true, true, false, false);
				}
			}
		};
		// All buttons are disabled while compiling, so neither a second compile nor a run can
		// start until the callback re-enables them.
		setButtons(false, false, false, false);
		compiler = new BaliCompileThread(par, new PrintWriter(out), submissions, progressBar);
		curCompileSubmission = 0;
		// Selecting the first row shows its tests before the thread starts.
		groupTable.changeSelection(curCompileSubmission, -1, false, false);
		compiler.start();
	}

	private void runTests() {
		// Runs the current script over all submissions. It first invalidates each submission's
		// stored results for this script so the table shows Not Run, then creates and starts a
		// BaliRunThread with this dialog as its parent.
		if (runner != null || curRunSubmission != -1 || curRunTest != -1)
			return;

		// Only Skip and Stop stay usable during a run.
		setButtons(false, false, true, true);

		statusArea.setText("");
		JTextAreaWriter out = new JTextAreaWriter(statusArea);

		try {
			for (int i=0; i < submissions.length; i++)
				submissions[i].invalidateTestResults(testScriptName);
			// Called before curRunSubmission is set, so the table is rebuilt with one row per
			// test, which the in-place updates during the run rely on.
			updateFullTestsTable();
			runner = new BaliRunThread(this, testScriptName, tests, new PrintWriter(out));
			runner.setSubmissions(submissions);
			curRunSubmission = 0;
			curRunTest = 0;
			groupTable.changeSelection(curRunSubmission, -1, false, false);
			runner.start();
		} catch (IOException e) {
			// On failure any runner already made is shut down and every run field is reset, so Run
			// can be pressed again.
			JOptionPane.showMessageDialog(this,
					"Error starting compiler: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);			
			try {
				if (runner != null)
					runner.die();
			} catch (IOException e2) {
			}
			runner = null;
			curRunSubmission = -1;
			curRunTest = -1;
			setButtons(true, true, false, false);
			return;
		}
	}

	public void threadEvent(int status, Object o) {
		// Receives BaliRunThread events. Status 0 or 2 ends the run: Compile and Run come back,
		// the runner is shut down and the indexes reset. Status 6 moves the group selection to the
		// next submission, stopping at the last one. Every event ends by refreshing the tests
		// table.
		if (status != 2 && status != 0) {
			if (status == 6 && curRunSubmission != submissions.length - 1) {
				curRunSubmission++;
				groupTable.changeSelection(curRunSubmission, -1, false, false);
			}
		} else {
			setButtons(true, true, false, false);
			try {
				if (runner != null)
					runner.die();
			} catch (IOException e) {
			}
			runner = null;
			curRunSubmission = -1;
			curRunTest = -1;
		}
		updateFullTestsTable();
	}

	private void skipTest() {
		// Asks the runner to skip its current test and does nothing when no run is active; on an
		// IOException the run fields are reset without calling die on the runner.
		if (runner == null)
			return;

		try {
			runner.skipTest();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,
					"Error skipping test: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			runner = null;
			curRunSubmission = -1;
			curRunTest = -1;
			setButtons(true, true, false, false);
			return;
		}
	}

	private void stopTests() {
		// Asks the runner to stop; on success the run fields are left as they are, for threadEvent
		// to clear when status 0 or 2 arrives.
		if (runner == null)
			return;

		try {
			runner.stopTests();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,
					"Error stopping tests: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			e.printStackTrace(System.out);
			runner = null;
			curRunSubmission = -1;
			curRunTest = -1;
			setButtons(true, true, false, false);
			return;
		}
	}

	protected void updateFullTestsTable() {
		// Shows the lone submission, or the selected group row when exactly one valid row is
		// selected; otherwise it empties the table, as when the selection is cleared.
		if (submissions.length == 1)
			updateTestsTable(submissions[0]);
		else if (groupTable.getSelectedRowCount() == 1 && groupTable.getSelectedRow() < submissions.length)
			updateTestsTable(submissions[groupTable.getSelectedRow()]);
		else
			testsData.setRowCount(0);
	}

	protected void updateTestsTable(Submission s) {
		// During a run each row is replaced at its index, which needs testsDataVector to already
		// hold one row per test; outside a run the rows are cleared and rebuilt. Either way the
		// model is then told that all its data changed.
		if (curRunSubmission != -1) {
			for (int i=0; i < tests.getTests().size(); i++)
				testsDataVector.set(i, new Vector<String>(createTestsRow(s, (BaliTest) tests.getTests().get(i))));
		}
		else {
			testsDataVector.clear();
			for (int i=0; i < tests.getTests().size(); i++)
				testsDataVector.add(new Vector(createTestsRow(s, (BaliTest) tests.getTests().get(i))));
		}
		testsData.fireTableDataChanged();
	}

	protected Vector<String> createTestsRow(Submission s, BaliTest t) {
		// Builds four cells: test file name, compile result, run result and points. A test with no
		// stored result for the current script shows Not Run with blank run and points cells.
		Vector<String> out = new Vector<String>();
		out.setSize(4);
		out.set(0, t.getFileName());

		BaliTestResult tr = s.getTestResult(testScriptName, t.getFileName());
		if (tr == null) {
			out.set(1, "Not Run");
			out.set(2, "");
			out.set(3, "");
			return out;
		}

		// Maps the compiler result to its label; a null result shows Not Compiled.
		if (tr.getCompilerResult() != null) {
			switch (tr.getCompilerResult()) {
			case NOERROR:
				out.set(1, "Successful");
				break;
			case ERROR_SYNTAX:
				out.set(1, "Syntax");
				break;
			case ERROR_SEMANTIC:
				out.set(1, "Semantic");
				break;
			case ERROR_COMPILE:
				out.set(1, "Compiler Error");
				break;
			case ERROR_MULTIPLE:
				out.set(1, "Multiple");
				break;
			case ERROR_RUNTIME:
				out.set(1, "Successful");
				break;
			case ERROR_INTERRUPT:
				out.set(1, "Interrupted");
				break;
			default:
				out.set(1, "Error");
			}
		} else
			out.set(1, "Not Compiled");
		
		// The run cell shows the return value only when compilation had no error. An interrupted
		// test or a missing return value shows Error, a null compiler result shows Not Run, and
		// every other error kind leaves the cell blank.
		if (tr.getCompilerResult() == TestType.ERROR_INTERRUPT)
			out.set(2, "Error");
		else if (tr.getCompilerResult() == TestType.NOERROR) {
			if (tr.getReturnValue() == null)
				out.set(2, "Error");
			else
				out.set(2, tr.getReturnValue().toString());
		}
		else if (tr.getCompilerResult() == null)
			out.set(2, "Not Run");
		else
			out.set(2, "");			

		// A negative graded value leaves Points blank; for example, -1 gives an empty cell while 3
		// gives "3".
		if (t.gradedPointValue(tr) < 0)
			out.set(3, "");
		else
			out.set(3, Integer.toString(t.gradedPointValue(tr)));

		return out;
	}

	private void prepareDataModels() {
		// Builds both models before the tables exist. The group model has one column per possible
		// author, taken from the first submission, and one read-only row per submission.
		String columns[] = new String[submissions[0].getMaxAuthors()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = "Net ID " + (i + 1);

		groupData = new DefaultTableModel(0, columns.length) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		groupData.setColumnIdentifiers(columns);

		for (int i = 0; i < submissions.length; i++)
			groupData.addRow(createGroupsRow(submissions[i]));

		// setDataVector installs these four names as the tests table columns and makes
		// testsDataVector the model's live row storage.
		Vector<String> columnsVect = new Vector<String>();
		columnsVect.add("Test Name");
		columnsVect.add("Compile Result");
		columnsVect.add("Run Result");
		columnsVect.add("Points");
		columnsVect.setSize(4);

		testsData = new DefaultTableModel(0, columns.length) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		testsDataVector = new Vector<Vector<String>>();
		testsData.setDataVector(testsDataVector, columnsVect);
	}

	protected String[] createGroupsRow(Submission s) {
		// Fills one cell per possible author; for example, a limit of 3 with 2 members gives two
		// Net IDs and one empty string.
		String out[] = new String[s.getMaxAuthors()];
		for (int i = 0; i < s.getMaxAuthors(); i++)
			if (i < s.getGroup().getGroupMembers().size())
				out[i] = s.getGroup().getGroupMembers().get(i).getNetID();
			else
				out[i] = "";
		return out;
	}

	/**
	 * A running test run is stopped first.
	 * Each submission's compiler directory is cleared on its own. A failure is ignored, so the
	 * rest are still cleared and the dialog is still disposed.
	 */
	private void close() {
		// die may throw; the failure is ignored so the cleanup and dispose below still happen.
		try {
			if (runner != null)
				runner.die();
		} catch (IOException e) { }
		for (int i=0; i < submissions.length; i++) {
			try {
				submissions[i].clearCompilerDir();
			} catch (IOException e) { }
		}
		dispose();
	}

	private void setButtons(boolean compile, boolean run, boolean skip,
			boolean stop) {
		// Enables or disables the four action buttons in one call, in the order compile, run,
		// skip, stop.
		skipButton.setEnabled(skip);
		compileCodeButton.setEnabled(compile);
		runButton.setEnabled(run);
		stopButton.setEnabled(stop);
	}
	
	private void viewDetails() {
		// Opens a modal detail dialog for the one selected test of the shown submission. Rows are
		// built in the script's test order, so the selected row index is the test's index in
		// tests.getTests(). The result passed on is null when the test has no stored result.
		if (testsTable.getSelectedRowCount() != 1)
			return;
		if (groupTable.getSelectedRowCount() != 1 && submissions.length != 1)
			return;

		Submission s;
		if (submissions.length == 1)
			s = submissions[0];
		else
			s = submissions[groupTable.getSelectedRow()];
		BaliTest t = (BaliTest) tests.getTests().get(testsTable.getSelectedRow());
		BaliTestResult tr = s.getTestResult(testScriptName, t.getFileName());
		
		viewDialog = new TestDetailDialog(this, true);
		viewDialog.setTest(t, tr);
		viewDialog.setVisible(true);
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton closeButton;
	private javax.swing.JButton compileCodeButton;
	private javax.swing.JButton detailsButton;
	private javax.swing.JTable groupTable;
	private javax.swing.JLabel groupsLabel;
	private javax.swing.JScrollPane groupsScrollPane;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JButton runButton;
	private javax.swing.JButton skipButton;
	private javax.swing.JTextArea statusArea;
	private javax.swing.JButton stopButton;
	private javax.swing.JComboBox testScriptsComboBox;
	private javax.swing.JTable testsTable;

	// End of variables declaration//GEN-END:variables

	public Vector getTestsDataVector() {
		// Returns the live row vector itself, not a copy, so changes made through it are shared
		// with the tests table.
		return testsDataVector;
	}
}
