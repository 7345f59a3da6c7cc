/*
 * A standalone window that opens a saved submission file, shows it in a SubmissionViewerPanel,
 * exports its files to a ZIP file or a directory, and runs test cases against it. Each menu item
 * passes through a small ActionPerformed handler to a private worker method. The workers share two
 * fields: submission, which openFile sets, and tests, which manageTestCases creates. The Run Test
 * Cases item stays disabled until the test manager has been opened once. runTestCases and both
 * export methods do nothing while no submission is loaded.
 */
package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.AMSFileChooser;
import edu.nornedor.cs.cs212.ams.ui.BaliRunDialog;
import edu.nornedor.cs.cs212.ams.ui.SubmissionViewerPanel;
import edu.nornedor.cs.cs212.ams.ui.TestPackageManagerPanel;
import edu.nornedor.cs.sam.ui.components.StatusBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class SubmissionViewer extends JFrame {

	private StatusBar statusBar;

	private SubmissionViewerPanel submissionViewer;

	/**
	 * One chooser serves every open, so the ".ams" filter set in the constructor applies each
	 * time; the export methods build their own choosers instead.
	 */
	private AMSFileChooser chooser = new AMSFileChooser();

	/**
	 * Null until a file loads; openFile replaces it before loading and sets it back to null when
	 * loading throws.
	 */
	private Submission submission = null;

	/**
	 * A new dialog is built and stored here on each call to manageTestCases.
	 */
	private JDialog testCaseManagerDialog;

	/**
	 * The set of tests we want to run.
	 */
	private BaliTestScript tests = null;

	private JMenuItem exportDirectoryMenuItem;

	private JMenuItem exportZipMenuItem;

	private JMenuItem manageTestCasesItem;

	/**
	 * Kept as a field so manageTestCases can enable it once a test script exists.
	 */
	private JMenuItem runTestCasesItem;

	/** Creates the submission viewer frame. */
	public SubmissionViewer() {
		// initComponents builds the menus and window bounds; the viewer panel and status bar are
		// created here because openFile writes to both fields.
		initComponents();

		getContentPane().add(
				submissionViewer = new SubmissionViewerPanel(),
				BorderLayout.CENTER);
		getContentPane().add(statusBar = new StatusBar(), BorderLayout.SOUTH);

		chooser.setSimpleFileFilter("ams", "AMS Submission");
	}

	private void initComponents()
	{

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu();
		JMenuItem openMenuItem = new JMenuItem();
		this.exportDirectoryMenuItem = new JMenuItem();
		this.exportZipMenuItem = new JMenuItem();
		JMenuItem CloseMenuItem = new JMenuItem();
		JMenu toolsMenu = new JMenu();
		this.manageTestCasesItem = new JMenuItem();
		this.runTestCasesItem = new JMenuItem();

		// Closing the window only disposes this frame, the same effect as the Close menu item.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setTitle("CS212 Submission Viewer");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		fileMenu.setText("File");
		openMenuItem.setMnemonic(KeyEvent.VK_M);
		openMenuItem.setText("Open Submission...");
		openMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				openMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(openMenuItem);
		this.exportDirectoryMenuItem.setText("Export Files to Directory...");
		this.exportDirectoryMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportDirectoryMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(this.exportDirectoryMenuItem);
		this.exportZipMenuItem.setText("Export Files to ZIP...");
		this.exportZipMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportZipMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(this.exportZipMenuItem);
		CloseMenuItem.setMnemonic(KeyEvent.VK_C);
		CloseMenuItem.setText("Close");
		CloseMenuItem.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				CloseMenuItemActionPerformed(evt);
			}
		});
		fileMenu.add(CloseMenuItem);
		menuBar.add(fileMenu);
		toolsMenu.setMnemonic(KeyEvent.VK_T);
		toolsMenu.setText("Tools");
		this.manageTestCasesItem.setMnemonic(KeyEvent.VK_M);
		this.manageTestCasesItem.setText("Manage Test Cases...");
		this.manageTestCasesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				manageTestCasesItemActionPerformed(evt);
			}
		});
		toolsMenu.add(this.manageTestCasesItem);
		this.runTestCasesItem.setMnemonic(KeyEvent.VK_M);
		this.runTestCasesItem.setText("Run Test Cases...");
		// Disabled at start because runTestCases needs a test script, which only manageTestCases
		// creates.
		this.runTestCasesItem.setEnabled(false);
		this.runTestCasesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				runTestCasesItemActionPerformed(evt);
			}
		});
		toolsMenu.add(this.runTestCasesItem);
		menuBar.add(toolsMenu);
		this.setJMenuBar(menuBar);

		// Centres a 780x560 window: on a 1920x1080 screen the origin is ((1920-780)/2,
		// (1080-560)/2) = (570, 260).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setBounds((screenSize.width - 780) / 2,
				(screenSize.height - 560) / 2, 780, 560);
	}

	private void exportZipMenuItemActionPerformed(ActionEvent evt) {
		exportZIP();
	}

	private void exportDirectoryMenuItemActionPerformed(ActionEvent evt) {
		exportDirectory();
	}

	private void runTestCasesItemActionPerformed(ActionEvent evt) {
		runTestCases();
	}

	private void manageTestCasesItemActionPerformed(ActionEvent evt) {
		manageTestCases();
	}

	private void CloseMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{

		this.dispose();
	}

	private void openMenuItemActionPerformed(java.awt.event.ActionEvent evt)
	{
		openFile();
	}

	/**
	 * Open the Test Case Manager so test cases can be imported.
	 */
	private void manageTestCases() {

		// Only the first call creates the script and enables Run; later calls hand the same script
		// to a new manager panel.
		if (this.tests == null) {
			this.tests = new BaliTestScript();
			this.runTestCasesItem.setEnabled(true);
		}

		// A modal dialog owned by this frame, so setVisible below blocks until the dialog is
		// disposed.
		this.testCaseManagerDialog = new JDialog(this, true);
		TestPackageManagerPanel panel = new TestPackageManagerPanel(
				this.testCaseManagerDialog, this.tests, "Close");
		this.testCaseManagerDialog.getContentPane().add(panel,
				BorderLayout.CENTER);

		// Disposing the dialog from the panel's Close button ends the modal wait begun by
		// setVisible.
		panel.getCloseButton().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SubmissionViewer.this.testCaseManagerDialog.dispose();
			}
		});

		panel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

		this.testCaseManagerDialog
				.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.testCaseManagerDialog.setTitle("Manage Test Cases");
		this.testCaseManagerDialog
				.getContentPane()
				.add(
						new JLabel(
								"<html><table cellpadding=\"5\"><tr><td>Use this dialog to import test cases.</td></tr></table>"),
						BorderLayout.NORTH);

		// Centred like the main window: a 600x400 dialog on a 1920x1080 screen sits at (660, 340).
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.testCaseManagerDialog.setBounds((screenSize.width - 600) / 2,
				(screenSize.height - 400) / 2, 600, 400);
		this.testCaseManagerDialog.setVisible(true);
	}

	/**
	 * Run the test cases on the loaded submission.
	 */
	private void runTestCases() {
		// Both a test script and a loaded submission are required; otherwise the item does
		// nothing.
		if (this.tests == null || this.submission == null) return;

		this.submission.invalidateTestResults(null);

		// BaliRunDialog takes an array of submissions and a map of scripts by name. Here there is
		// one submission and one script under "default", and the submission is prepared with that
		// same key before the dialog opens.
		Submission[] submissions = { this.submission };

		HashMap<String, BaliTestScript> map = new HashMap<String, BaliTestScript>();
		map.put("default", this.tests);
		this.submission.initializeTestScript("default");

		BaliRunDialog runner = new BaliRunDialog(this, true, submissions, map);
		runner.setVisible(true);
	}

	private void openFile()
	{
		int status = this.chooser.showOpenDialog(this);
		// A cancelled dialog leaves the current submission and the display unchanged.
		if (status != JFileChooser.APPROVE_OPTION)
		{
			return;
		}

		File file = this.chooser.getSelectedFile();

		statusBar.setPermanentText("Loading Submission...");
		// The new object replaces any earlier submission before loading starts. A failed load
		// therefore leaves no submission to export or test, even though the panel may still show
		// the earlier one.
		submission = new Submission(null, null, -1);
		try
		{
			submission.load(new FileInputStream(file), null, true, true, true);
			// The panel, the title and the status text change only after load returns without
			// throwing.
			submissionViewer.loadSubmission(submission);
			this.setTitle("CS212 Submission Viewer - " + file.getName());
			statusBar.setText("Loaded Submission " + file.getName());
		}
		catch (FileNotFoundException ex)
		{
			JOptionPane.showMessageDialog(this, "I/O Error: "
					+ ex.getMessage(), "Error Opening File",
					JOptionPane.ERROR_MESSAGE);
			statusBar.clearText();
			submission = null;
		}
		catch (IOException ex)
		{
			JOptionPane.showMessageDialog(this, "I/O Error: "
					+ ex.getMessage(), "Error Opening File",
					JOptionPane.ERROR_MESSAGE);
			statusBar.clearText();
			submission = null;
		}
	}

	private void exportZIP() {
		// Nothing to export until openFile has loaded a submission.
		if (this.submission == null) return;

		// A fresh chooser limited to ".zip" files, so the shared chooser's ".ams" filter is
		// untouched.
		AMSFileChooser fileChooser = new AMSFileChooser();
		fileChooser.setSimpleFileFilter("zip", "Zip File");

		int status = fileChooser.showSaveDialog(this);

		if (status != JFileChooser.APPROVE_OPTION) return;

		try {
			// The stream goes to exactly the file the user picked; on an IOException only a
			// message dialog is shown.
			this.submission.saveToZipFile(new FileOutputStream(fileChooser
					.getSelectedFile()));
			statusBar.setText("ZIP file saved");
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this,
					"Error saving ZIP file: " + ex.getMessage());
		}
	}

	private void exportDirectory() {
		if (this.submission == null) return;

		AMSFileChooser fileChooser = new AMSFileChooser();
		// A directory is chosen instead of a file, and saveToDirectory writes the submission's
		// files into it.
		fileChooser.setFileSelectionMode(AMSFileChooser.DIRECTORIES_ONLY);

		int status = fileChooser.showSaveDialog(this);

		if (status != JFileChooser.APPROVE_OPTION) return;

		try {
			this.submission.saveToDirectory(fileChooser.getSelectedFile());
			statusBar.setText("Submission exported to directory");
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this,
					"Error exporting submission: " + ex.getMessage());
		}
	}

	/** Opens the viewer. */
	public static void main(String[] args) {
		new SubmissionViewer().setVisible(true);
	}
}
