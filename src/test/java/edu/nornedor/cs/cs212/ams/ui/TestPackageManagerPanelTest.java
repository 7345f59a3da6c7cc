/*
 * Drives the Manage Test Cases window that TestPackageManagerPanel.main opens. One test adds a
 * test whose points are not a number, checks the error and the empty table, then retries with 4
 * and checks the new row. The other adds a script to an assignment file, checks that non-numeric
 * options are refused and nothing is written, then reads the valid options back through
 * Assignment. Each test disposes the manager in finally so a failed assertion leaves no window
 * open.
 */
package edu.nornedor.cs.cs212.ams.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.nornedor.cs.Gui;
import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.io.Assignment;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestPackageManagerPanelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs the manager's main with args on the event thread and returns its window. */
	static Window start(final String... args) throws Exception {
		// Gui.get runs main on the event thread and waits for it to return before the window is
		// looked up.
		Gui.get(new Callable<Void>() {
			public Void call() throws Exception {
				TestPackageManagerPanel.main(args);
				return null;
			}
		});
		return Gui.window("Manage Test Cases");
	}

	/** Waits for the option pane titled title, checks its message and presses its OK. */
	static void answer(String title, final String message) throws Exception {
		final Window w = Gui.window(title);
		assertEquals(message, Gui.get(new Callable<Object>() {
			public Object call() {
				return Gui.find(w, JOptionPane.class, null).getMessage();
			}
		}));
		Gui.click(Gui.find(w, JButton.class, "OK"));
		// Waiting for the pane to close keeps the next lookup from finding the old pane.
		Gui.until(title + " closed", new Callable<Boolean>() {
			public Boolean call() {
				return !w.isShowing();
			}
		});
	}

	/** Sets the n-th text field of w to text. */
	static void type(final Window w, final int n, final String text) throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				// n counts text fields in the order Gui.find meets them.
				Gui.find(w, JTextField.class, null, n).setText(text);
			}
		});
	}

	@Test
	public void addTestRefusesPointsThatAreNotANumber() throws Exception {
		final Window manager = start();
		try {
			final JTable table = Gui.find(manager, JTable.class, null);
			Gui.click(Gui.find(manager, JButton.class, "Add Test"));
			final Window add = Gui.window("Add Test");
			// fields in order: name, points, return value
			type(add, 0, "t.bali");
			type(add, 1, "five");
			type(add, 2, "int 3");
			Gui.edt(new Runnable() {
				public void run() {
					Gui.find(add, JTextArea.class, null).setText("return 3;");
				}
			});
			Gui.click(Gui.find(add, JButton.class, "OK"));
			answer("Error", "Invalid format for points");
			assertEquals(0, (int) Gui.get(new Callable<Integer>() {
				public Integer call() {
					return table.getRowCount();
				}
			}));

			// After the error the Add Test dialog is still open, so the same dialog is retyped and
			// submitted.
			type(add, 1, "4");
			Gui.click(Gui.find(add, JButton.class, "OK"));
			// Success both closes the dialog and adds one row.
			Gui.until("the test in the table", new Callable<Boolean>() {
				public Boolean call() {
					return !add.isShowing() && table.getRowCount() == 1;
				}
			});
			// The row shows name, test type and points as strings.
			assertEquals(Arrays.asList("t.bali", BaliTestScript.BaliTest.TestType.NOERROR.toString(),
					"4"), Gui.get(new Callable<Object>() {
				public Object call() {
					return Arrays.asList(table.getValueAt(0, 0), table.getValueAt(0, 1),
							table.getValueAt(0, 2));
				}
			}));
		} finally {
			manager.dispose();
		}
	}

	@Test
	public void newScriptNeedsWholeNumberOptionsAndIsSaved() throws Exception {
		File asn = new File(tmp.getRoot(), "a.asn");
		Window manager = start(asn.getPath());
		try {
			final JComboBox<?> box = Gui.find(manager, JComboBox.class, null);
			// choosing the entry opens a modal dialog, so it is chosen later on the event thread
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					box.setSelectedItem("(Add Test Script...)");
				}
			});
			Window name = Gui.window("Input");
			type(name, 0, "part 1");
			Gui.click(Gui.find(name, JButton.class, "OK"));

			Window options = Gui.window("Test Script Options - part 1");
			type(options, 0, "ten");
			Gui.click(Gui.find(options, JButton.class, "OK"));
			// refused: nothing saved, the user is told, and the options dialog opens again
			answer("Message", "You must enter valid values");
			// The refused options leave the assignment file unwritten.
			assertFalse(asn.exists());

			// The options dialog opens anew, so it is looked up again rather than reused.
			options = Gui.window("Test Script Options - part 1");
			type(options, 0, "7");
			// The second field becomes the illegal I/O deduction and the first the maximum style
			// points, as the checks below show.
			type(options, 1, "3");
			Gui.click(Gui.find(options, JButton.class, "OK"));
			// The combo box switching to "part 1" marks the end of the save, so the file is read
			// only after it.
			Gui.until("part 1 selected", new Callable<Boolean>() {
				public Boolean call() {
					return "part 1".equals(box.getSelectedItem());
				}
			});
			// A fresh Assignment reads the file from disk, proving the options were written.
			BaliTestScript saved = new Assignment(asn).getTestScript("part 1");
			assertEquals(7, saved.getMaxStylePoints());
			assertEquals(3, saved.getIllegalIODeduction());
		} finally {
			manager.dispose();
		}
	}
}
