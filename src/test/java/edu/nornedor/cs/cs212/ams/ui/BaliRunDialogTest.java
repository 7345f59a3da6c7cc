/*
 * Drives SubmissionViewer end to end: opens a one-file submission built by MultiTesterTest.ams,
 * imports the example package from MultiTesterTest.btp through Manage Test Cases, compiles and
 * runs the tests in the run dialog and checks every table row. It then launches the passing test's
 * code in a SaM window and runs it with input 5. Swing changes go through Gui.edt or Gui.get while
 * the test thread waits with Gui.until for each asynchronous step. The viewer and SaM windows are
 * kept in fields so the @After method can dispose them even when an assertion fails.
 */
package edu.nornedor.cs.cs212.ams.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.Gui;
import edu.nornedor.cs.cs212.ams.student.SubmissionViewer;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaliRunDialogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	Window viewer, sam;

	@After
	public void dispose() throws Exception {
		// Disposing the viewer also takes down what it owns, so only these two windows are closed;
		// the null checks cover a test that failed before opening them.
		Gui.edt(new Runnable() {
			public void run() {
				// the viewer owns the dialogs and choosers
				for (Window w : Arrays.asList(sam, viewer))
					if (w != null)
						w.dispose();
			}
		});
	}

	static JMenuItem item(JFrame f, String menu, String text) {
		// A JMenu keeps its items in its popup menu, not in the menu bar, so the search runs
		// there.
		return Gui.find(Gui.find(f.getJMenuBar(), JMenu.class, menu).getPopupMenu(), JMenuItem.class, text);
	}

	/** Types f's path into the open file chooser and presses Open. */
	static void choose(final File f) throws Exception {
		final Container d = Gui.window("Open");
		Gui.edt(new Runnable() {
			public void run() {
				Gui.find(d, JTextField.class, null).setText(f.getPath());
				Gui.find(d, JButton.class, "Open").doClick();
			}
		});
	}

	/** Selects row in the run dialog's table, presses View Test Details and waits for it. */
	static TestDetailDialog details(final JTable table, final int row, JButton view) throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				table.setRowSelectionInterval(row, row);
			}
		});
		Gui.click(view);
		// A one-element array lets the anonymous Callable hand back the dialog it finds.
		final TestDetailDialog[] d = new TestDetailDialog[1];
		Gui.until("test details", new Callable<Boolean>() {
			public Boolean call() {
				// Only a showing dialog counts, so a details dialog closed earlier is not picked
				// up again.
				for (Window w : Window.getWindows())
					if (w instanceof TestDetailDialog && w.isShowing())
						d[0] = (TestDetailDialog) w;
				return d[0] != null;
			}
		});
		return d[0];
	}

	static List<Object> row(JTable t, int r) {
		return Arrays.asList(t.getValueAt(r, 0), t.getValueAt(r, 1), t.getValueAt(r, 2), t.getValueAt(r, 3));
	}

	@Test
	public void viewerRunsTheExamplePackageAndLaunchesThePassingTestInSaM() throws Exception {
		File ams = MultiTesterTest.ams(tmp.newFile("s.ams"), "ab12", "BaliCompiler.java",
				new String(Files.readAllBytes(new File("examples/BaliCompiler.java").toPath())));
		File btp = MultiTesterTest.btp(tmp.newFile("p.btp"));
		Gui.edt(new Runnable() {
			public void run() {
				SubmissionViewer.main(new String[0]);
			}
		});
		final JFrame frame = (JFrame) (viewer = Gui.window("CS212 Submission Viewer"));
		Gui.click(item(frame, "File", "Open Submission..."));
		choose(ams);
		// Waiting for the title that names s.ams makes sure the submission is loaded before the
		// Tools menu is used.
		Gui.window("CS212 Submission Viewer - s.ams");
		Gui.click(item(frame, "Tools", "Manage Test Cases..."));
		Window manage = Gui.window("Manage Test Cases");
		Gui.click(Gui.find(manage, JButton.class, "Import Test Package..."));
		choose(btp);
		Gui.click(Gui.find(manage, JButton.class, "Close"));
		Gui.click(item(frame, "Tools", "Run Test Cases..."));
		Window run = Gui.window("Bali Test Case Run");
		final JButton closeRun = Gui.find(run, JButton.class, "Close");

		final JTable table = Gui.find(run, JTable.class, null);
		final JButton compile = Gui.find(run, JButton.class, "Compile");
		final JButton runTests = Gui.find(run, JButton.class, "Run Tests");
		final JButton stop = Gui.find(run, JButton.class, "Stop");
		Gui.edt(new Runnable() {
			public void run() {
				compile.doClick();
			}
		});
		// Run Tests turns enabled only once the compile has finished, which is the signal used
		// here.
		Gui.until("compiled", new Callable<Boolean>() {
			public Boolean call() {
				return runTests.isEnabled();
			}
		});
		Gui.edt(new Runnable() {
			public void run() {
				runTests.doClick();
			}
		});
		// The run counts as over when Run Tests is enabled again and Stop is disabled.
		Gui.until("tests run", new Callable<Boolean>() {
			public Boolean call() {
				return runTests.isEnabled() && !stop.isEnabled();
			}
		});
		assertEquals(3, (int) Gui.get(new Callable<Integer>() {
			public Integer call() {
				return table.getRowCount();
			}
		}));
		// Each row lists the table's first four columns; only arith.bali ends as Successful, so it
		// alone has a value in the third column.
		String[][] rows = { { "arith.bali", "Successful", "20", "5" }, { "syntax.bali", "Syntax", "", "3" },
				{ "unknown.bali", "Semantic", "", "2" } };
		for (int i = 0; i < rows.length; i++) {
			final int r = i;
			assertEquals(Arrays.asList((Object[]) rows[i]), Gui.get(new Callable<List<Object>>() {
				public List<Object> call() {
					return row(table, r);
				}
			}));
		}

		JButton view = Gui.find(run, JButton.class, "View Test Details");
		final TestDetailDialog arith = details(table, 0, view);
		// Launch is enabled for the successful test; the syntax-error row below has it disabled.
		final JButton launch = Gui.find(arith, JButton.class, "Launch Code in SaM");
		assertTrue(Gui.get(new Callable<Boolean>() {
			public Boolean call() {
				return launch.isEnabled();
			}
		}));
		Gui.edt(new Runnable() {
			public void run() {
				launch.doClick();
			}
		});
		sam = Gui.window("arith.bali");
		final JTextArea result = Gui.find((JFrame) sam, JTextArea.class, null);
		final JButton samRun = Gui.find((JFrame) sam, JButton.class, "Run");
		final JTextField input = Gui.find((JFrame) sam, JTextField.class, null);
		Gui.edt(new Runnable() {
			public void run() {
				input.setText("5");
				samRun.doClick();
			}
		});
		// The SaM run is asynchronous, so the check waits for Run to come back and for the result
		// prefix.
		Gui.until("SaM result", new Callable<Boolean>() {
			public Boolean call() {
				return samRun.isEnabled() && result.getText().startsWith("Return value: ");
			}
		});
		String text = Gui.get(new Callable<String>() {
			public String call() {
				return result.getText();
			}
		});
		// Input 5 gives 20, the same value the table shows for arith.bali.
		assertTrue(text, text.startsWith("Return value: INT 20\n"));
		Gui.edt(new Runnable() {
			public void run() {
				// The SaM window and the arith details are closed first, so the next details()
				// call finds only the syntax dialog.
				sam.dispose();
				Gui.find(arith, JButton.class, "Close").doClick();
			}
		});

		final TestDetailDialog syntax = details(table, 1, view);
		assertFalse(Gui.get(new Callable<Boolean>() {
			public Boolean call() {
				return Gui.find(syntax, JButton.class, "Launch Code in SaM").isEnabled();
			}
		}));
		Gui.edt(new Runnable() {
			public void run() {
				Gui.find(syntax, JButton.class, "Close").doClick();
				// Closing the run dialog leaves only the viewer for the @After method.
				closeRun.doClick();
			}
		});
	}
}
