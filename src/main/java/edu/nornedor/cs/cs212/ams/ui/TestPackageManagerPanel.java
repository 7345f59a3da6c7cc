/*
 * Lets a user view and change the tests of a BaliTestScript through a table, either for one script
 * passed in directly or for the scripts of an Assignment, which are picked through a combo box.
 * Each constructor sets parent and either tests or assignment, then initParts builds the table
 * model, the components and the first table contents. In assignment mode, initComboBox then fills
 * the chooser, whose listener adds, edits, deletes or switches scripts. The fields tests and
 * testScriptName hold the current script and are read by every test action. After a test changes,
 * the table is rebuilt with updateTable; when an assignment is present, its results for
 * testScriptName are invalidated and the assignment is saved.
 */
package edu.nornedor.cs.cs212.ams.ui;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.io.Assignment;
import edu.nornedor.cs.sam.ui.TestScript;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A generic interface for creating/editing test scripts. The panel shows a
 * table of tests together with <code>Add</code>, <code>Edit</code>,
 * <code>Rename</code> and <code>Delete</code> buttons.
 * 
 */
public class TestPackageManagerPanel extends JPanel {

	// //////////////////////////////////////////////////////////////////////////
	// FIELDS
	// //////////////////////////////////////////////////////////////////////////

	/** Shared file dialog for .btp files used to import packages */
	protected AMSFileChooser importChooser = new AMSFileChooser();

	/** Shared file dialog for .btp files used to export packages */
	protected AMSFileChooser exportChooser = new AMSFileChooser();

	/** The currently viewed test script */
	protected BaliTestScript tests = null;

	/** The currently viewed test script's name */
	protected String testScriptName = null;

	/** The dialog's parent */
	Container parent;

	/** The assignment that we are working with */
	protected Assignment assignment = null;

	// //////////////////////////////////////////////////////////////////////////
	// INITIALIZATION
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Create a new test case manager with the specified test case list.
	 * 
	 * @param c
	 *            The parent of the Test Manager
	 * @param t
	 *            The test case list to initialize the manager with
	 * @param closeButtonText
	 *            Close button text or <tt>null</tt> if the close button should
	 *            not be visible
	 */
	public TestPackageManagerPanel(final Container c, final BaliTestScript t,
			final String closeButtonText) {
		// parent must be set before initParts, which rejects anything that is not a Dialog or a
		// Frame.
		this.parent = c;
		this.tests = t;
		// tests is assigned before initParts because initParts ends by filling the table from it.
		initParts(closeButtonText);
		// With a single script there is nothing to choose, so the chooser panel is hidden;
		// initComboBox is not called here, so the combo box has no listener in this mode.
		testScriptPanel.setVisible(false);
	}

	/**
	 * Starts in assignment mode with tests still null, so the first table built by initParts is
	 * empty until the chooser selects a script.
	 */
	public TestPackageManagerPanel(final Container c,
			final Assignment assignment, final String closeButtonText) {
		this.parent = c;
		this.assignment = assignment;
		initParts(closeButtonText);
		// Called after initParts because it needs the combo box that initComponents creates.
		initComboBox();
	}

	/**
	 * Switches the table and the test and package buttons on or off together; switching off also
	 * empties the table so that no rows of a script that is gone remain. The close button and the
	 * chooser are not affected.
	 */
	private void enableTestEditor(boolean enable) {
		if (!enable)
			testData.setRowCount(0);
		testsTable.setEnabled(enable);
		addTestButton.setEnabled(enable);
		deleteTestButton.setEnabled(enable);
		editTestButton.setEnabled(enable);
		renameTestButton.setEnabled(enable);
		importPackageButton.setEnabled(enable);
		exportPackageButton.setEnabled(enable);
	}

	/** Part of the initializer code that is common to all constructors */
	private void initParts(final String closeButtonText) {
		// editTestScript later casts parent to Dialog or Frame to own its options dialog, so any
		// other container is refused here with IllegalArgumentException.
		if (!(parent instanceof Dialog) && !(parent instanceof Frame))
			throw new IllegalArgumentException("Incorrect parent argument");

		importChooser.setSimpleFileFilter("btp", "Bali Test Packages (*.btp)");
		exportChooser.setSimpleFileFilter("btp", "Bali Test Packages (*.btp)");

		// Order matters: the model must exist before initComponents gives it to the table, and the
		// labels must exist before updateTable writes the counts.
		prepareDataModel();
		initComponents();
		updateTable();

		// A null text hides the close button, and getCloseButton then returns null, so callers can
		// only attach a listener when they passed a text.
		if (closeButtonText != null) {
			closeButton.setText(closeButtonText);
			closeButton.setVisible(true);
		} else
			closeButton.setVisible(false);
	}

	/** Initializes the test script combo box with specified test cases */
	private void initComboBox() {
		// The list is filled before the listener is attached, so building the first list cannot
		// trigger actOnComboBox.
		updateTestScriptList();

		testScriptComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				actOnComboBox();
			}
		});

		// Index 0 is the first script name, because names come before the command entries;
		// setSelectedIndex fires the listener, which loads that script into the table. With no
		// scripts, index 0 would be the placeholder, so no selection is made.
		if (assignment.getTestScripts().size() > 0)
			testScriptComboBox.setSelectedIndex(0);
		testScriptComboBox.setVisible(true);
	}

	/**
	 * These entries share the combo box with the script names, and actOnComboBox checks for them
	 * before treating an entry as a name, so a script named exactly like one of them is read as
	 * that command.
	 */
	private static final String noTestScriptsString = "(No Test Scripts)";
	private static final String addTestScriptString = "(Add Test Script...)";
	private static final String editTestScriptString = "(Edit Test Script...)";
	private static final String deleteTestScriptString = "(Delete Test Script...)";

	/** Action to perform when the combo box is changed */
	private void actOnComboBox() {
		// The selected item can be null, for instance while the list is being rebuilt, and such
		// events are ignored.
		Object o = testScriptComboBox.getSelectedItem();

		if (o == null || !(o instanceof String))
			return;

		String s = (String) o;

		if (s.equals(noTestScriptsString))
			return;
		else if (s.equals(addTestScriptString)) {
			// Add test script command
			String name = "";
			// Asks again until a new name is accepted or the dialog is cancelled; each prompt is
			// prefilled with the previous attempt.
			for (;;) {
				name = JOptionPane.showInputDialog(this,
						"Enter new test script name:", name);
				// On cancel the selection goes back to the current script, so the command entry
				// does not stay shown; the same listener then reloads that script.
				if (name == null) {
					testScriptComboBox.setSelectedItem(testScriptName);
					return;
				} else if (assignment.getTestScript(name) == null) {
					// Order: the options dialog runs with require set to true on the new script
					// before the list is rebuilt to include its name, and the name is selected and
					// loaded only after that.
					if (assignment.addTestScript(name, new BaliTestScript())) {
						testScriptName = name;
						tests = assignment.getTestScript(name);
						editTestScript(true);
						updateTestScriptList();
						testScriptComboBox.setSelectedItem(name);
						updateTestScript(name);
						break;
					} else
						JOptionPane
								.showMessageDialog(this,
										"Invalid name for test script. Please choose another name.");
				} else
					JOptionPane
							.showMessageDialog(this,
									"Test Script already exists. Please choose another name.");
			}
		} else if (s.equals(editTestScriptString)) {
			// Edit test script command
			editTestScript(false);
			// Reselects the current script so the box shows its name rather than the command.
			testScriptComboBox.setSelectedItem(testScriptName);
		} else if (s.equals(deleteTestScriptString)) {
			// Delete command
			int choice = JOptionPane.showConfirmDialog(this,
					"Are you sure you want to delete this test script?",
					"Confirm", JOptionPane.YES_NO_OPTION);
			// After the removal is saved, the list is rebuilt and index 0 is chosen, which is the
			// first remaining script or the placeholder when none is left, and that entry is
			// loaded.
			if (choice == JOptionPane.YES_OPTION) {
				assignment.removeTestScript(testScriptName);
				saveAssignment();
				updateTestScriptList();
				testScriptComboBox.setSelectedIndex(0);
				updateTestScript((String) testScriptComboBox.getSelectedItem());
			} else
				testScriptComboBox.setSelectedItem(testScriptName);
		} else
			updateTestScript(s);
	}

	/**
	 * Prefills the options with the current script's values and shows the dialog owned by parent;
	 * the casts cannot fail because initParts only accepts a Dialog or a Frame. A null result
	 * means nothing was accepted: with require the dialog reopens after a warning, otherwise one
	 * attempt is all.
	 */
	private void editTestScript(boolean require) {
		for (;;) {
			TestScriptOptionsDialog.TestScriptOptions opt = new TestScriptOptionsDialog.TestScriptOptions();
			opt.illegalIoDeduction = tests.getIllegalIODeduction();
			opt.styleScore = tests.getMaxStylePoints();

			if (parent instanceof Dialog)
				opt = TestScriptOptionsDialog.showOptionsDialog(
						(Dialog) parent, opt, testScriptName);
			else
				opt = TestScriptOptionsDialog.showOptionsDialog((Frame) parent,
						opt, testScriptName);

			// Both accepted values are written to the current script before the assignment is
			// saved.
			if (opt != null) {
				tests.setMaxStylePoints(opt.styleScore);
				tests.setIllegalIODeduction(opt.illegalIoDeduction);
				saveAssignment();
				break;
			}

			if (!require)
				break;

			JOptionPane.showMessageDialog(this, "You must enter valid values");
		}
	}

	/** Writes the assignment file, telling the user when that fails */
	private void saveAssignment() {
		// A failed write is reported in a dialog and not rethrown, so the caller carries on.
		try {
			assignment.save();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,
					"Error writing to assignment file. Action aborted.",
					"Critical Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * The placeholder is matched by identity; this works because the combo box hands back the same
	 * constant object that updateTestScriptList added.
	 */
	private void updateTestScript(String name) {
		if (name == noTestScriptsString)
			return;
		tests = assignment.getTestScript(name);
		testScriptName = name;
		updateTable();
	}

	/**
	 * Rebuilds the chooser as script names in the key order of getTestScripts, then the add entry,
	 * then edit and delete only when a script exists. Example: scripts a and b give a, b, add,
	 * edit, delete; no scripts give the placeholder followed by add.
	 */
	private void updateTestScriptList() {
		testScriptComboBox.removeAllItems();
		if (assignment.getTestScripts().size() == 0) {
			testScriptComboBox.addItem(noTestScriptsString);
			// With no scripts left, the name is cleared and the test controls are switched off, so
			// test actions have no script name to invalidate.
			testScriptName = null;
			enableTestEditor(false);
		} else {
			enableTestEditor(true);
			for (String s : assignment.getTestScripts().keySet())
				testScriptComboBox.addItem(s);
		}
		testScriptComboBox.addItem(addTestScriptString);
		if (assignment.getTestScripts().size() > 0) {
			testScriptComboBox.addItem(editTestScriptString);
			testScriptComboBox.addItem(deleteTestScriptString);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

		// The south strip holds the import and export buttons on the west and the close button on
		// the east. The center holds the table, with a side panel on the east that has the
		// counters at the top, the test buttons in the middle and the script chooser at the
		// bottom.
		JPanel jPanel1 = new JPanel();
		JPanel jPanel3 = new JPanel();
		importPackageButton = new JButton();
		exportPackageButton = new JButton();
		JPanel jPanel2 = new JPanel();
		closeButton = new JButton();
		JPanel jPanel4 = new JPanel();
		JScrollPane jScrollPane1 = new JScrollPane();
		testsTable = new JTable();
		JPanel jPanel6 = new JPanel();
		JPanel jPanel5 = new JPanel();
		addTestButton = new JButton();
		editTestButton = new JButton();
		deleteTestButton = new JButton();
		renameTestButton = new JButton();
		JPanel jPanel7 = new JPanel();
		JLabel jLabel2 = new JLabel();
		JLabel jLabel3 = new JLabel();
		testCasesLabel = new JLabel();
		pointValueLabel = new JLabel();
		testScriptPanel = new JPanel();
		testScriptComboBox = new JComboBox();
		jLabel1 = new JLabel();

		setLayout(new BorderLayout());

		jPanel1.setLayout(new BorderLayout());

		jPanel3.setLayout(new GridBagLayout());

		importPackageButton.setText("Import Test Package...");
		importPackageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				importPackageButtonActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		jPanel3.add(importPackageButton, gridBagConstraints);

		exportPackageButton.setText("Export Test Package...");
		exportPackageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportPackageButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel3.add(exportPackageButton, gridBagConstraints);

		jPanel1.add(jPanel3, BorderLayout.WEST);

		jPanel2.setLayout(new GridBagLayout());

		closeButton.setText("Close");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 0);
		jPanel2.add(closeButton, gridBagConstraints);

		jPanel1.add(jPanel2, BorderLayout.EAST);

		add(jPanel1, BorderLayout.SOUTH);

		jPanel4.setLayout(new BorderLayout());

		jScrollPane1.setBackground(new Color(255, 255, 255));
		jScrollPane1.getViewport().setBackground(Color.WHITE);

		// testData comes from prepareDataModel, which initParts runs before this method.
		testsTable.setModel(testData);
		testsTable.setShowHorizontalLines(false);
		testsTable.setShowVerticalLines(false);
		// Delete is enabled for any selection, but Edit only for exactly one row, which matches
		// the single-row rule in editTest; Rename is not tied to the selection here.
		testsTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						deleteTestButton
								.setEnabled(testsTable.getSelectedRows().length > 0);
						editTestButton
								.setEnabled(testsTable.getSelectedRows() != null
										&& testsTable.getSelectedRows().length == 1);
					}
				});
		// The viewport is sized for 20 rows; with a row height of 16 and a margin of 1, that is 20
		// × 17 = 340 pixels high and 400 wide.
		testsTable.setPreferredScrollableViewportSize(new Dimension(400,
				20 * (testsTable.getRowHeight() + testsTable.getRowMargin())));
		// A double click on a row opens the same edit dialog as the Edit button.
		testsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				testsTableMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(testsTable);

		jPanel4.add(jScrollPane1, BorderLayout.CENTER);

		jPanel6.setLayout(new BorderLayout());

		jPanel5.setLayout(new GridBagLayout());

		addTestButton.setText("Add Test");
		addTestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addTestButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel5.add(addTestButton, gridBagConstraints);

		editTestButton.setText("Edit Test");
		// Edit and Delete start disabled and are only enabled by the selection listener.
		editTestButton.setEnabled(false);
		editTestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editTestButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel5.add(editTestButton, gridBagConstraints);

		deleteTestButton.setText("Delete Test");
		deleteTestButton.setEnabled(false);
		deleteTestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteTestButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Delete uses grid row 3 and Rename row 2, so the buttons read Add, Edit, Rename, Delete,
		// whatever order they are added in.
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel5.add(deleteTestButton, gridBagConstraints);

		renameTestButton.setText("Rename Test");
		renameTestButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				renameTestButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel5.add(renameTestButton, gridBagConstraints);

		jPanel6.add(jPanel5, BorderLayout.CENTER);

		jPanel7.setLayout(new java.awt.GridBagLayout());

		jLabel2.setText("Test Cases:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel7.add(jLabel2, gridBagConstraints);

		jLabel3.setText("Point Value:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel7.add(jLabel3, gridBagConstraints);

		testCasesLabel.setText("0");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel7.add(testCasesLabel, gridBagConstraints);

		pointValueLabel.setText("0");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel7.add(pointValueLabel, gridBagConstraints);

		jPanel6.add(jPanel7, java.awt.BorderLayout.NORTH);

		testScriptPanel.setLayout(new java.awt.BorderLayout());

		// The chooser sits below its label in testScriptPanel, which the single-script constructor
		// hides.
		testScriptComboBox.setBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
		testScriptPanel.add(testScriptComboBox, java.awt.BorderLayout.CENTER);

		jLabel1.setText("Test Script:");
		jLabel1.setBorder(BorderFactory
				.createEmptyBorder(5, 5, 5, 5));
		testScriptPanel.add(jLabel1, java.awt.BorderLayout.NORTH);

		jPanel6.add(testScriptPanel, java.awt.BorderLayout.SOUTH);

		jPanel4.add(jPanel6, BorderLayout.EAST);

		add(jPanel4, BorderLayout.CENTER);

	}

	private void renameTestButtonActionPerformed(ActionEvent evt) {
		renameTest();
	}

	private void testsTableMouseClicked(MouseEvent evt) {
		// Single clicks only select rows; only a double click opens the editor.
		if (evt.getClickCount() != 2)
			return;
		editTest();
	}

	private void deleteTestButtonActionPerformed(ActionEvent evt) {
		deleteTest();
	}

	private void editTestButtonActionPerformed(ActionEvent evt) {
		editTest();
	}

	private void addTestButtonActionPerformed(ActionEvent evt) {
		addTest();
	}

	private void exportPackageButtonActionPerformed(ActionEvent evt) {
		exportPackage();
	}

	private void importPackageButtonActionPerformed(ActionEvent evt) {
		importPackage();
	}

	/** An add test button */
	private JButton addTestButton;

	/** The close button */
	private JButton closeButton;

	/** The test delete button */
	private JButton deleteTestButton;

	/** The test edit button */
	private JButton editTestButton;

	/** The file export button */
	private JButton exportPackageButton;

	/** The file import button */
	private JButton importPackageButton;

	private JLabel jLabel1;

	/** The test point value label */
	private JLabel pointValueLabel;

	/** A button that renames a test case */
	private JButton renameTestButton;

	/** The test case number label */
	private JLabel testCasesLabel;

	/** The test script selector */
	private JComboBox testScriptComboBox;

	private JPanel testScriptPanel;

	/** A table listing test cases */
	private JTable testsTable;

	/** Get the close button */
	public JButton getCloseButton() {
		// Returns null when the constructor got no close text and the button is hidden.
		if (closeButton.isVisible())
			return closeButton;
		else
			return null;
	}

	// //////////////////////////////////////////////////////////////////////////
	// ADDING & DELETING TESTS
	// /////////////////////////////////////////////////////////////////////////

	/** Cause the user to add a new test */
	protected void addTest() {
		// The add dialog is owned by parent; a null result means the user cancelled, and nothing
		// changes.
		BaliTestScript.BaliTest t = BaliTestDialog.openAddDialog(parent, true);

		if (t == null)
			return;

		// addTest returns false for a test the script already holds. The add dialog reopens until
		// a test is accepted or the dialog is cancelled.
		while (t != null && !tests.addTest(t)) {
			JOptionPane
					.showMessageDialog(
							this,
							"Test already exists. Please choose a different test.",
							"Error", JOptionPane.ERROR_MESSAGE);
			t = BaliTestDialog.openAddDialog(this, true);
		}

		// Rebuilds the table so that the test count and the point total include the new test.
		updateTable();

		// Tell the assignment to invalidate test results
		if (assignment != null) {
			// The current script's tests changed, so its stored results are invalidated and the
			// assignment is saved; in single-script mode assignment is null and only the in-memory
			// script changes.
			assignment.invalidateTestResults(testScriptName);
			try {
				assignment.save();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this,
						"Error writing to assignment file. Action aborted.",
						"Critical Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}

	/** Cause the user to edit an existing test */
	protected void editTest() {
		// Exactly one row must be selected. The row index equals the test's position in getTests
		// because updateTable adds rows in that order.
		int[] toEdit = testsTable.getSelectedRows();
		if (toEdit.length != 1)
			return;

		// The dialog's return value is not used; the table is then rebuilt from the script, so it
		// shows whatever the dialog changed in the selected test.
		BaliTestDialog.openEditDialog(parent, (BaliTestScript.BaliTest) tests
				.getTests().get(toEdit[0]), true, true);
		updateTable();

		// Tell the assignment to invalidate test results
		if (assignment != null) {
			assignment.invalidateTestResults(testScriptName);
			try {
				assignment.save();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this,
						"Error writing to assignment file. Action aborted.",
						"Critical Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}

	/** Cause the user to rename a test */
	protected void renameTest() {
		// Renaming also needs exactly one selected row, which is mapped to its test by position.
		int[] toEdit = testsTable.getSelectedRows();
		if (toEdit.length != 1)
			return;

		String oldName = tests.getTests().get(toEdit[0])
				.getFileName();
		String origName = oldName;
		String newName = "";
		// The loop repeats while the name is empty. Cancel turns into the original name, which
		// ends the loop with no change. A name used by another test shows an error and prompts
		// again with that name prefilled. Example: with tests a and b, renaming a to b is refused,
		// and entering c then succeeds.
		while (newName.length() == 0) {
			newName = (String) JOptionPane.showInputDialog(this,
					"Please enter the new name of the test case:",
					"Rename Test", JOptionPane.QUESTION_MESSAGE, null, null,
					oldName);

			if (newName == null)
				newName = origName;

			// Ensure no duplicate names are used.
			if (!newName.equals(origName))
				if (tests.getTestNames().contains(newName)) {
					JOptionPane.showMessageDialog(this,
							"Name already used. Please try again.",
							"Error Renaming", JOptionPane.ERROR_MESSAGE);
					oldName = newName;
					newName = "";
					continue;
				}
		}
		// Only an actual change updates the test, the table and the assignment.
		if (!newName.equals(origName)) {
			// Change the file name.
			tests.getTests().get(toEdit[0]).setFileName(newName);
			updateTable();

			// Tell the assignment to invalidate test results
			if (assignment != null) {
				assignment.invalidateTestResults(testScriptName);
				try {
					assignment.save();
				} catch (IOException e) {
					JOptionPane
							.showMessageDialog(
									this,
									"Error writing to assignment file. Action aborted.",
									"Critical Error",
									JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// IMPORTING & EXPORTING TEST PACKAGES
	// //////////////////////////////////////////////////////////////////////////

	/** Cause the user to import all test cases in a test case package .btp */
	protected void importPackage() {
		// Cancelling the chooser leaves the script untouched.
		if (importChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;

		try {
			// Load the package into a separate test script first, then add
			// its tests to the current one
			BaliTestScript ts = new BaliTestScript();
			// The package is loaded into a fresh script first, so a failed load throws before any
			// test reaches the current script.
			ts.loadPackage(importChooser.getSelectedFile());
			List<TestScript.Test> testList = ts.getTests();

			// Tests that the current script refuses, where addTest returns false, are left out
			// without a message.
			for (int i = 0; i < testList.size(); i++)
				tests.addTest(testList.get(i));

			updateTable();
			if (assignment != null) {
				assignment.invalidateTestResults(testScriptName);
				saveAssignment();
			}
		} catch (TestScript.TestScriptException e) {
			// TestScriptException means the package could not be read as tests; IOException means
			// the file could not be opened or read.
			JOptionPane.showMessageDialog(this, "Could not load package.",
					"Error", JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Could not find file.",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Cause the user to export all test cases to a test case package .btp */
	protected void exportPackage() {
		// Cancelling leaves the loop. Declining to overwrite an existing file reopens the chooser.
		// Otherwise one save is attempted, and the loop ends whether it succeeded or not.
		for (;;) {
			if (exportChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				break;

			// Cause the user to confirm overwriting a file
			File selectedFile = exportChooser.getSelectedFile();
			if (selectedFile.exists()) {
				int result = JOptionPane.showConfirmDialog(this,
						"Are you sure you want to overwrite this file?",
						"Confirm", JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (result != JOptionPane.YES_OPTION)
					continue;
			}

			try {
				tests.savePackage(new FileOutputStream(exportChooser
						.getSelectedFile()));
			} catch (TestScript.TestScriptException e) {
				JOptionPane.showMessageDialog(this, "Error saving package.",
						"Error", JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Error writing file.",
						"Error", JOptionPane.ERROR_MESSAGE);
			}

			break;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	// INTERFACE
	// //////////////////////////////////////////////////////////////////////////

	/** Cause the user to delete the selected tests */
	protected void deleteTest() {
		// Selected indices are sorted and deleted from highest to lowest, because each deletion
		// shifts the later tests down. For rows 1 and 3, deleting 3 and then 1 removes the right
		// tests; deleting 1 first would move the old row 3 to index 2.
		if (testsTable.getSelectedRow() == -1)
			return;

		// Get a list of tests to delete
		int[] toDelete = testsTable.getSelectedRows();

		// Confirm
		if (JOptionPane.showConfirmDialog(this,
				"Are you sure you want to delete the selected tests?",
				"Confirm", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Delete
			Arrays.sort(toDelete);
			// Moving backwards ensures that we won't step over a test
			for (int i = toDelete.length - 1; i >= 0; i--)
				tests.deleteTest(toDelete[i]);

			// Tell the assignment to invalidate test results
			if (assignment != null)
				assignment.invalidateTestResults(testScriptName);
		}
		// The assignment is saved after the confirmation dialog whether or not the user confirmed;
		// in single-script mode nothing is written.
		try {
			if (assignment != null)
				assignment.save();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,
					"Error writing to assignment file. Action aborted.",
					"Critical Error", JOptionPane.ERROR_MESSAGE);
		}

		// The table is rebuilt so that it matches the script after any deletions.
		updateTable();
	}

	/**
	 * Clears all rows first, so a null script leaves an empty table; in that case it returns
	 * before the labels are touched. Otherwise it adds one row per test in script order and sums
	 * the points, and every test must be a BaliTest for the casts to succeed. Example: tests worth
	 * 5, 10 and 0 show 3 test cases and a point value of 15.
	 */
	protected void updateTable() {
		testData.setRowCount(0);

		// Create point count
		int points = 0;

		if (tests == null)
			return;

		for (TestScript.Test t : tests.getTests()) {
			testData.addRow(createRow((BaliTestScript.BaliTest) t));
			points += ((BaliTestScript.BaliTest) t).getPoints();
		}

		// Update labels
		testCasesLabel.setText(Integer.toString(tests.getTests().size()));
		pointValueLabel.setText(Integer.toString(points));
	}

	/**
	 * The three values follow the column order Name, Test Type, Points set in prepareDataModel.
	 */
	protected String[] createRow(BaliTestScript.BaliTest t) {
		String[] out = { t.getFileName(), t.getTestType().toString(),
				Integer.toString(t.getPoints()) };
		return out;
	}

	// //////////////////////////////////////////////////////////////////////////
	// TABLE DATA MODELS
	// //////////////////////////////////////////////////////////////////////////
	protected DefaultTableModel testData;

	/** Sets up the table data models */
	private void prepareDataModel() {
		String[] columns = { "Name", "Test Type", "Points" };
		// The model starts with 0 rows and 3 columns, and isCellEditable always returns false, so
		// tests can only be changed through the dialogs, never by typing in the table.
		testData = new DefaultTableModel(0, 3) {
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		testData.setColumnIdentifiers(columns);
	}

	// For testing
	public static void main(String args[]) throws IOException {
		// With an argument, the panel manages the test scripts of that assignment file; without
		// one, it edits a new empty script. Both pass "Close", so getCloseButton is never null
		// here.
		if (args.length > 0) {
			// Given an assignment file (.asn, read when it exists), manages its test scripts.
			final JFrame assignmentWindow = new JFrame("Manage Test Cases");
			TestPackageManagerPanel assignmentPanel = new TestPackageManagerPanel(
					assignmentWindow, new Assignment(new File(args[0])), "Close");
			// Closing disposes the window that the panel was created in.
			assignmentPanel.getCloseButton().addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent evt) {
					assignmentWindow.dispose();
				}
			});
			assignmentPanel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
			assignmentWindow.getContentPane().add(assignmentPanel, BorderLayout.CENTER);
			assignmentWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			assignmentWindow.setSize(600, 400);
			assignmentWindow.setVisible(true);
			return;
		}
		BaliTestScript tests = new BaliTestScript();
		JFrame testCaseManagerWindow = new JFrame();
		TestPackageManagerPanel panel = new TestPackageManagerPanel(
				testCaseManagerWindow, tests, "Close");
		testCaseManagerWindow.getContentPane().add(panel, BorderLayout.CENTER);

		// Add a dummy action listener to the close button
		panel.getCloseButton().addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				// Walks up from the button through its parents until it reaches the enclosing
				// JFrame, then disposes that frame.
				Container cont = (Container) evt.getSource();
				while (!(cont instanceof JFrame))
					cont = cont.getParent();
				((JFrame) cont).dispose();
			}
		});

		panel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
		testCaseManagerWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		testCaseManagerWindow.setTitle("Manage Test Cases");
		testCaseManagerWindow
				.getContentPane()
				.add(new JLabel(
						"<html><table cellpadding=\"5\"><tr><td>Use this dialog to enter test cases.</td></tr></table>"),
						BorderLayout.NORTH);
		// Centers the 600 by 400 window; on a 1920 by 1080 screen it is placed at x 660, y 340.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		testCaseManagerWindow.setBounds((screenSize.width - 600) / 2,
				(screenSize.height - 400) / 2, 600, 400);
		testCaseManagerWindow.setVisible(true);
	}

}
