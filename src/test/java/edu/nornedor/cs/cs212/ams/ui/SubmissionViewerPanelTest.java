/*
 * Checks SubmissionViewerPanel's tree and text view, and Submission's export to a directory and to
 * a zip, on a two-file submission with one file in a util subfolder. load saves that submission
 * through MultiTesterTest.ams and reads it back, so both tests start from the same file.
 */
package edu.nornedor.cs.cs212.ams.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.nornedor.cs.cs212.ams.io.Submission;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.swing.JTextArea;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubmissionViewerPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String MAIN = "public class BaliCompiler {}", HELPER = "class Helper {}";

	Submission load() throws IOException {
		File f = MultiTesterTest.ams(tmp.newFile("s.ams"), "ab12", "BaliCompiler.java", MAIN,
				"util/Helper.java", HELPER);
		Submission s = new Submission(null, null, -1);
		s.load(new FileInputStream(f), null, true, true, true);
		return s;
	}

	/**
	 * Depth-first search that returns the first JTextArea under c, or null when there is none.
	 */
	static JTextArea textArea(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTextArea)
				return (JTextArea) k;
			if (k instanceof Container && textArea((Container) k) != null)
				return textArea((Container) k);
		}
		return null;
	}

	@Test
	public void treeShowsReadmeAndFilesAndTheSelectedText() throws Exception {
		SubmissionViewerPanel panel = new SubmissionViewerPanel();
		panel.loadSubmission(load());
		// treeModel and treeSelection are reachable here because the test shares the panel's
		// package.
		TreeNode root = (TreeNode) panel.treeModel.getRoot();
		// Three children: README, the top-level file, and a util node, since the "/" in
		// util/Helper.java becomes a folder level.
		assertEquals(3, root.getChildCount());
		assertEquals("README", root.getChildAt(0).toString());
		assertEquals("BaliCompiler.java", root.getChildAt(1).toString());
		TreeNode util = root.getChildAt(2);
		assertEquals("util", util.toString());
		assertEquals("Helper.java", util.getChildAt(0).toString());
		// README is selected first
		JTextArea area = textArea(panel);
		assertEquals("Readme of ab12", area.getText());
		panel.treeSelection.setSelectionPath(new TreePath(new Object[] { root, util,
				util.getChildAt(0) }));
		assertEquals(HELPER, area.getText());
		panel.treeSelection.setSelectionPath(new TreePath(new Object[] { root, util }));
		// Selecting a folder node empties the text area.
		assertEquals("", area.getText());
	}

	@Test
	public void exportsFilesToDirectoryAndZip() throws Exception {
		Submission s = load();
		File dir = new File(tmp.getRoot(), "out");
		s.saveToDirectory(dir);
		assertEquals(MAIN, new String(Files.readAllBytes(new File(dir, "BaliCompiler.java").toPath())));
		assertEquals(HELPER, new String(Files.readAllBytes(new File(dir, "util/Helper.java").toPath())));

		File zip = tmp.newFile("out.zip");
		s.saveToZipFile(new FileOutputStream(zip));
		ZipFile z = new ZipFile(zip);
		// Exactly the two source files; the readme is not exported into the zip.
		assertEquals(2, z.size());
		assertArrayEquals(HELPER.getBytes(), z.getInputStream(z.getEntry("util/Helper.java"))
				.readAllBytes());
		z.close();

		// addFile without loadFiles leaves the contents unread, so saveToDirectory throws an
		// IOException with that message.
		Submission unloaded = new Submission("p", "P", 1);
		unloaded.addFile("A.java", new File(dir, "BaliCompiler.java"));
		try {
			unloaded.saveToDirectory(tmp.newFolder());
			fail("files not loaded");
		} catch (IOException e) {
			assertEquals("Files not yet loaded.", e.getMessage());
		}
	}
}
