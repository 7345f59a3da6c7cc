/*
 * Lets a student pick a directory and builds the submission's file list from every .java file
 * found under it, then lets them remove entries before moving on in the wizard. Choosing a
 * directory triggers updateFiles, which empties the submission, walks the tree with addFiles and
 * rebuilds the visible list from the submission's names. Deleting removes the selected names from
 * both the submission and the list. Each change sets a flag that the wizard can read and reset,
 * and the Next button is enabled only while at least one file remains.
 */
package edu.nornedor.cs.cs212.ams.student;

import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.FileSelectPanel;
import edu.nornedor.cs.cs212.ams.ui.JWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A Panel in which the student can select which .java files are in the project.
 */
public class FilesPanel extends JPanel implements JWizard.WizardPanel {
	/**
	 * Holds the names shown in fileList; it is rebuilt from proj after each directory scan and
	 * shrinks on each delete, so it stays in step with the submission.
	 */
	private DefaultListModel fileModel = new DefaultListModel();
	private Submission proj;
	private JWizard parent;
	/**
	 * Set by any delete or rescan and reset only through clearChanged, so hasBeenChanged tells
	 * whether the chosen files changed since the last reset.
	 */
	private boolean changed = false;

	/**
	 * @param proj the submission whose files are chosen
	 * @param parent the wizard containing this panel
	 * @param frame the wizard's frame
	 */
	public FilesPanel(Submission proj, JWizard parent, JFrame frame) {
		this.proj = proj;
		this.parent = parent;
		// Must run before the listeners below are attached, because it creates selectDirPanel,
		// fileList and deleteFileButton, which are null until then.
		initComponents();
		((FileSelectPanel) selectDirPanel)
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						FilesPanel.this.updateFiles();
					}
				});
		// Delete starts disabled since no row is selected yet; the listener turns it on whenever
		// getSelectedIndex is 0 or more, meaning some row is selected.
		deleteFileButton.setEnabled(false);
		fileList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				FilesPanel.this.deleteFileButton.setEnabled(FilesPanel.this.fileList
						.getSelectedIndex() >= 0);

			}
		});
	}

	private void initComponents() {// GEN-BEGIN:initComponents
		java.awt.GridBagConstraints gridBagConstraints;

		JLabel jLabel1 = new JLabel();
		JPanel jPanel1 = new JPanel();
		deleteFileButton = new JButton();
		JScrollPane jScrollPane1 = new JScrollPane();
		fileList = new JList();
		// Declared as a JPanel, so the constructor and updateFiles cast it back to FileSelectPanel
		// to reach its listener and selected directory.
		selectDirPanel = new FileSelectPanel("", "Directory", JFileChooser.DIRECTORIES_ONLY);

		setLayout(new java.awt.BorderLayout());

		jLabel1
				.setText("<html><table cellpadding=\"5\"><tr><td>Select the directory containing your source files. Then use the list to remove any files that should ot be compiled and submitted.</td></tr></table></html>");
		add(jLabel1, java.awt.BorderLayout.NORTH);
		jPanel1.setLayout(new java.awt.GridBagLayout());
		deleteFileButton.setText("Delete Files");
		deleteFileButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteFilePressed(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		jPanel1.add(deleteFileButton, gridBagConstraints);
		fileList.setVisibleRowCount(10);
		fileList.setModel(fileModel);
		jScrollPane1.setViewportView(fileList);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		jPanel1.add(jScrollPane1, gridBagConstraints);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		jPanel1.add(selectDirPanel, gridBagConstraints);
		add(jPanel1, java.awt.BorderLayout.CENTER);
	}// GEN-END:initComponents

	/**
	 * Next is enabled only while the list has at least one file, and Back is always disabled while
	 * this panel is shown.
	 */
	public void displayAction() {
		parent.setButtonText(JWizard.Button.NEXT, "Next ->", KeyEvent.VK_N);
		parent.setButtonText(JWizard.Button.BACK, "<- Back", KeyEvent.VK_B);
		parent.enableButton(JWizard.Button.NEXT, fileModel.size() > 0);
		parent.enableButton(JWizard.Button.BACK, false);
	}

	public void addAction() {
		// This method is intentionally blank.
	}

	private void deleteFilePressed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_deleteFilePressed
		deleteFiles();
	}// GEN-LAST:event_deleteFilePressed

	private void deleteFiles() {
		// With nothing selected the method returns early, so the changed flag stays as it was.
		Object[] selectedFiles = fileList.getSelectedValues();
		if (selectedFiles.length == 0) {
			return;
		}
		changed = true;
		for (int i = 0; i < selectedFiles.length; i++) {
			// Each name is removed from the submission and the list model together; Next is
			// checked again afterwards because deleting the last file leaves nothing to go on
			// with.
			proj.removeFile((String) selectedFiles[i]);
			fileModel.removeElement(selectedFiles[i]);
		}
		parent.enableButton(JWizard.Button.NEXT, fileModel.size() > 0);
	}

	private void updateFiles() {
		File dir = ((FileSelectPanel) selectDirPanel).getSelectedFile();
		// A selection that is not an existing directory is ignored, leaving the previous list and
		// the changed flag untouched.
		if (!dir.isDirectory()) {
			return;
		}
		changed = true;
		// The submission is emptied before the scan, so files from a previously chosen directory
		// do not linger. The list is then rebuilt from proj.getFileNames rather than from the
		// scan, so it shows the names in that set's iteration order.
		proj.emptyFiles();
		addFiles(dir, null);
		Set<String> files = proj.getFileNames();
		fileModel.removeAllElements();
		for (String file : files) {
			fileModel.addElement(file);
		}
		parent.enableButton(JWizard.Button.NEXT, fileModel.size() > 0);
	}

	public void clearChanged() {
		changed = false;
	}

	public boolean hasBeenChanged() {
		return changed;
	}

	/**
	 * Recursively finds all .java files under a directory and adds them to the
	 * list.
	 * 
	 * @param dir
	 *            the directory whose contents are to be added
	 * @param basePath
	 *            The current subdirectory we are searching, or {@code null} if
	 *            we just started.
	 */
	private void addFiles(File dir, String basePath) {
		// Matches on the name alone, ignoring case, so both Main.java and Main.JAVA are picked up.
		File[] javaFiles = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().toLowerCase().endsWith(".java");
			}
		});

		File[] dirs = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		// A directory that cannot be read lists as null and adds nothing.
		if ((javaFiles == null) || (dirs == null)) {
			return;
		}

		// Names are relative to the selected directory. A top-level file is added as just
		// "A.java", while sub/pkg/A.java is added as "sub/pkg/A.java", the '/' names a
		// Submission stores.
		for (int i = 0; i < javaFiles.length; i++) {
			String name;
			if (basePath == null) {
				name = javaFiles[i].getName();
			} else {
				name = basePath + "/" + javaFiles[i].getName();
			}
			proj.addFile(name, javaFiles[i]);
		}

		// Subdirectories are visited after the current directory's files, depth first and with no
		// depth limit. Each call extends the path by one name, so dir a holding b is searched with
		// path "a/b".
		for (int i = 0; i < dirs.length; i++) {
			String path;
			if (basePath == null) {
				path = dirs[i].getName();
			} else {
				path = basePath + "/" + dirs[i].getName();
			}
			addFiles(dirs[i], path);
		}
	}

	/**
	 * Assigned in initComponents rather than at declaration, so they are null until it runs.
	 */
	private JButton deleteFileButton;
	private JList fileList;
	private JPanel selectDirPanel;
}
