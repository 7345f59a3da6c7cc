/*
 * Exercises the group grader. A folder named with netids joined by an underscore is split into
 * members and loaded with its test package, and setGrades adds up points from result rows while
 * naming the tests that did not succeed in the error text. A second test drives TestPanel through
 * its buttons with a stubbed folder chooser and reads the tests.log written into the chosen
 * folder.
 */
package edu.nornedor.cs.cs212.ams.btg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.Gui;
import edu.nornedor.cs.cs212.ams.io.Submission;
import edu.nornedor.cs.cs212.ams.ui.AMSFileChooser;
import edu.nornedor.cs.cs212.ams.ui.JWizard;
import edu.nornedor.cs.cs212.ams.ui.MultiTesterTest;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaliTestsGroupTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Vector<String> row(String... cells) {
		return new Vector<String>(Arrays.asList(cells));
	}

	@Test
	public void groupWithPackageIsGradedFromTheRunRows() throws Exception {
		// The name ab1_cd2 is split at the underscore into the two netids asserted below, and
		// MultiTesterTest.btp writes a package holding three tests.
		File dir = tmp.newFolder("ab1_cd2");
		MultiTesterTest.btp(new File(dir, "mine.btp"));
		BaliTestsGroup g = new BaliTestsGroup(dir);
		assertArrayEquals(new String[] { "ab1", "cd2" }, g.netids);
		assertEquals(2, g.groupSize);
		assertEquals(3, g.tests.getTests().size());
		assertNull(g.error);

		// Only the first row is Successful, and the grade of 5 equals its last cell. The Semantic
		// and Not Run rows both appear in the error text, and the successful test does not.
		Vector<Vector<String>> rows = new Vector<Vector<String>>();
		rows.add(row("arith.bali", "Successful", "20", "5"));
		rows.add(row("syntax.bali", "Semantic", "", "0"));
		rows.add(row("unknown.bali", "Not Run", "", ""));
		g.setGrades(rows);
		assertEquals(5, g.grade);
		assertTrue(g.error, g.error.contains("syntax.bali") && g.error.contains("unknown.bali"));
		assertFalse(g.error, g.error.contains("arith.bali"));
	}

	@Test
	public void testsLogIsWrittenInsideTheChosenFolder() throws Exception {
		final File subs = tmp.newFolder("Submissions");
		new File(subs, "ab1_cd2").mkdir();
		new File(subs, "ef3").mkdir();
		// This anonymous subclass reports its files as compiled, so the panel can run tests
		// without compiling anything.
		Submission proj = new Submission("btg", "Grader", 1) {
			public boolean areFilesCompiled() {
				return true;
			}
		};
		TestPanel panel = new TestPanel(proj, new JWizard(null));
		// The chooser is replaced so that clicking the button selects subs at once, without
		// showing a dialog.
		panel.chooser = new AMSFileChooser() {
			public int showOpenDialog(Component parent) {
				return APPROVE_OPTION;
			}

			public File getSelectedFile() {
				return subs;
			}
		};
		Gui.find(panel, JButton.class, "Find Submission Folder").doClick();
		Gui.find(panel, JButton.class, "Run Test Cases").doClick();
		String log = new String(Files.readAllBytes(new File(subs, "tests.log").toPath()));
		assertTrue(log, log.startsWith("Testcase Results"));
		// The pair folder is listed as its comma-joined members with a score of 0. ef3 also scores
		// 0 and gets the no-package message, because neither folder holds a test package.
		assertTrue(log, log.contains("ab1, cd2\t\t0"));
		assertTrue(log, log.contains("ef3\t\t0\n\nNo test package found."));
	}
}
