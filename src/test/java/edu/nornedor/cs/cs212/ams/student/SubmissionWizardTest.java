package edu.nornedor.cs.cs212.ams.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.Gui;
import edu.nornedor.cs.cs212.ams.io.Submission;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the wizard SubmissionApp.main opens. Cancel (confirmed with Yes) only disposes the frame,
 * so each test closes it that way; Finish ends the process with System.exit(0), so the Final page
 * is driven in a JVM of its own (main below).
 */
public class SubmissionWizardTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	JFrame wizard;

	@After
	public void cancel() throws Exception {
		if (wizard == null)
			return;
		Gui.click(Gui.find(wizard, JButton.class, "Cancel"));
		Gui.click(Gui.find(Gui.window("Confirm"), JButton.class, "Yes"));
		Gui.until("the wizard to close", new Callable<Boolean>() {
			public Boolean call() {
				return !wizard.isDisplayable();
			}
		});
	}

	static void set(final JTextComponent t, final String text) throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				t.setText(text);
			}
		});
	}

	/** Waits for the file dialog titled title, then sets f in it and approves, as Open/Save does. */
	static void choose(String title, final File f) throws Exception {
		final JFileChooser c = Gui.find(Gui.window(title), JFileChooser.class, null);
		Gui.edt(new Runnable() {
			public void run() {
				c.setSelectedFile(f);
				c.approveSelection();
			}
		});
	}

	/** Waits until the wizard shows its page of class type. */
	static <T extends Component> T page(JFrame w, Class<T> type) throws Exception {
		final T p = Gui.find(w, type, null);
		Gui.until(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return p.isShowing();
			}
		});
		return p;
	}

	/** Waits for the wizard's Next (or Finish) to be enabled and clicks it. */
	static void next(JFrame w, String text) throws Exception {
		final JButton b = Gui.find(w, JButton.class, text);
		Gui.until(text + " enabled", new Callable<Boolean>() {
			public Boolean call() {
				return b.isEnabled();
			}
		});
		Gui.click(b);
	}

	static JFrame start() throws Exception {
		Gui.edt(new Runnable() {
			public void run() {
				SubmissionApp.main(new String[0]);
			}
		});
		return (JFrame) Gui.window("CS212 Project Submission Wizard");
	}

	/** A new folder holding the example compiler and the other files named. */
	File folder(String... others) throws Exception {
		File dir = tmp.newFolder();
		Files.copy(new File("examples/BaliCompiler.java").toPath(),
				new File(dir, "BaliCompiler.java").toPath());
		for (String o : others)
			Files.write(new File(dir, o).toPath(), "class Helper {}".getBytes());
		return dir;
	}

	/** Starts the wizard, takes dir's files, compiles them and goes on to the group page. */
	static JFrame toGroup(File dir) throws Exception {
		JFrame w = start();
		Gui.click(Gui.find(page(w, FilesPanel.class), JButton.class, "Browse..."));
		choose("Open", dir);
		next(w, "Next ->");
		TestPanel test = page(w, TestPanel.class);
		Gui.click(Gui.find(test, JButton.class, "Compile Project"));
		final JTextArea status = Gui.find(test, JTextArea.class, null);
		Gui.until("the compile", new Callable<Boolean>() {
			public Boolean call() {
				return status.getText().contains("File validation complete");
			}
		});
		next(w, "Next ->");
		page(w, GroupPanel.class);
		return w;
	}

	/** A group of one, named Alice, with the given net ID. */
	static GroupPanel group(JFrame w, String netid) throws Exception {
		GroupPanel g = page(w, GroupPanel.class);
		final JComboBox size = Gui.find(g, JComboBox.class, null);
		Gui.edt(new Runnable() {
			public void run() {
				size.setSelectedIndex(0);
			}
		});
		set(Gui.find(g, JTextField.class, null, 0), "Alice");
		set(Gui.find(g, JTextField.class, null, 1), netid);
		set(Gui.find(g, JTextField.class, null, 2), "123");
		return g;
	}

	/** Selects name in the list, deletes it and returns whether Next is still enabled. */
	static boolean delete(final JFrame w, final JList list, final String name) throws Exception {
		return Gui.get(new Callable<Boolean>() {
			public Boolean call() {
				list.setSelectedValue(name, false);
				Gui.find(w, JButton.class, "Delete Files").doClick();
				return Gui.find(w, JButton.class, "Next ->").isEnabled();
			}
		});
	}

	static Set<Object> items(final JList list) throws Exception {
		return Gui.get(new Callable<Set<Object>>() {
			public Set<Object> call() {
				Set<Object> s = new HashSet<Object>();
				for (int i = 0; i < list.getModel().getSize(); i++)
					s.add(list.getModel().getElementAt(i));
				return s;
			}
		});
	}

	@Test
	public void filesListsTheFolderAndDeletesAFile() throws Exception {
		File dir = folder("Helper.java", "notes.txt");
		wizard = start();
		FilesPanel files = page(wizard, FilesPanel.class);
		Gui.click(Gui.find(files, JButton.class, "Browse..."));
		choose("Open", dir);
		JList list = Gui.find(files, JList.class, null);
		assertEquals(new HashSet<Object>(Arrays.asList("BaliCompiler.java", "Helper.java")),
				items(list));
		assertTrue(delete(wizard, list, "Helper.java"));
		assertEquals(new HashSet<Object>(Arrays.asList("BaliCompiler.java")), items(list));
		assertFalse(delete(wizard, list, "BaliCompiler.java")); // no files left: Next is off
		assertTrue(items(list).isEmpty());
	}

	@Test
	public void groupRefusesABadNetIdThenTakesAGoodOne() throws Exception {
		wizard = toGroup(folder());
		GroupPanel g = group(wizard, "AB12");
		next(wizard, "Next ->");
		Window error = Gui.window("Error");
		assertEquals("<html><table cellpadding=\"5\"><tr><td>Net ID 1 must have at least one letter"
				+ " followed by at least one digit.</td></tr></table></html>",
				Gui.find(error, JOptionPane.class, null).getMessage());
		Gui.click(Gui.find(error, JButton.class, "OK"));
		page(wizard, GroupPanel.class); // still on the group page
		set(Gui.find(g, JTextField.class, null, 1), "ab12");
		next(wizard, "Next ->");
		page(wizard, ReadmePanel.class);
	}

	@Test
	public void readmeSavesToATextFileAndLoadsOneBack() throws Exception {
		wizard = toGroup(folder());
		group(wizard, "ab12");
		next(wizard, "Next ->");
		ReadmePanel readme = page(wizard, ReadmePanel.class);
		final JTextArea area = Gui.find(readme, JTextArea.class, null);
		set(area, "Our\nreadme");
		Gui.click(Gui.find(readme, JButton.class, "Save Readme..."));
		choose("Save", new File(tmp.getRoot(), "readme")); // the chooser adds .txt
		final File txt = new File(tmp.getRoot(), "readme.txt");
		Gui.until("readme.txt", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return txt.exists() && "Our\nreadme".equals(new String(Files.readAllBytes(txt.toPath())));
			}
		});
		set(area, "other text");
		Gui.click(Gui.find(readme, JButton.class, "Load Readme..."));
		Gui.click(Gui.find(Gui.window("Confirm"), JButton.class, "Yes")); // overwrite the typed text
		choose("Open", txt);
		Gui.until("the loaded readme", new Callable<Boolean>() {
			public Boolean call() {
				return area.getText().equals("Our\nreadme");
			}
		});
	}

	@Test
	public void finishWritesASubmissionThatLoads() throws Exception {
		File out = new File(tmp.getRoot(), "out.txt");
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.util.prefs.userRoot=" + tmp.getRoot(), "-cp",
				System.getProperty("java.class.path"), SubmissionWizardTest.class.getName(),
				folder().getPath(), new File(tmp.getRoot(), "sub").getPath());
		pb.directory(tmp.getRoot());
		pb.redirectErrorStream(true);
		pb.redirectOutput(out);
		Process p = pb.start();
		if (!p.waitFor(120, TimeUnit.SECONDS))
			p.destroyForcibly();
		String log = new String(Files.readAllBytes(out.toPath()));
		assertEquals(log, 0, p.waitFor()); // Finish ends the wizard with status 0

		Submission s = new Submission("part3", "Part 3", 3);
		s.load(new FileInputStream(new File(tmp.getRoot(), "sub.ams")), null, true);
		assertEquals("ab12", s.getGroup().getGroupMembers().get(0).getNetID());
		assertEquals("Alice", s.getGroup().getGroupMembers().get(0).getName());
		assertEquals("Typed readme", s.getReadme());
		assertEquals(new HashSet<String>(Arrays.asList("BaliCompiler.java")), s.getFileNames());
	}

	/**
	 * The Final page of finishWritesASubmissionThatLoads, in its own JVM: args are the source folder
	 * and the .ams file to choose (without extension). Exits 0 through Finish, 1 on a failure.
	 */
	public static void main(String[] args) {
		try {
			JFrame w = toGroup(new File(args[0]));
			group(w, "ab12");
			next(w, "Next ->");
			set(Gui.find(page(w, ReadmePanel.class), JTextArea.class, null), "Typed readme");
			next(w, "Next ->");
			Gui.click(Gui.find(page(w, FinalPanel.class), JButton.class, "Browse..."));
			choose("Save", new File(args[1])); // the chooser adds .ams
			next(w, "Finish");
			Gui.click(Gui.find(Gui.window("Completed"), JButton.class, "OK"));
			Gui.until("System.exit from Finish", new Callable<Boolean>() {
				public Boolean call() {
					return false;
				}
			});
		} catch (Throwable t) {
			t.printStackTrace();
		}
		System.exit(1);
	}
}
