package edu.nornedor.cs.cs212.ams.ui;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.cs212.ams.io.FileParams;
import edu.nornedor.cs.sam.ui.TestScript;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A dialog for adding a Bali test or editing one: its name, type, points, Bali source and the
 * expected return, read and write values. Values are written one per line as a type (int, ma, pa,
 * float, char or string) and the value, e.g. "int 5", and follow the rules of a test script.
 */
@SuppressWarnings("serial")
public class BaliTestDialog extends JDialog {

	/** The test types a test may have */
	private static final BaliTest.TestType[] TYPES = { BaliTest.TestType.NOERROR,
			BaliTest.TestType.ERROR_SYNTAX, BaliTest.TestType.ERROR_SEMANTIC };

	/** Reads a test element with the rules of a test script */
	private static class TestReader extends BaliTestScript {
		BaliTest read(Element e) throws TestScript.TestScriptException {
			return (BaliTest) processTest(e);
		}
	}

	private JTextField nameField = new JTextField(20);

	private JComboBox<BaliTest.TestType> typeBox = new JComboBox<BaliTest.TestType>(TYPES);

	private JTextField pointsField = new JTextField(5);

	private JTextArea codeArea = new JTextArea(10, 40);

	private JTextField returnField = new JTextField(20);

	private JTextArea readArea = new JTextArea(3, 20);

	private JTextArea writeArea = new JTextArea(3, 20);

	/** The test being edited, or null when adding */
	private BaliTest editing;

	/** The test accepted with OK, or null */
	private BaliTest result = null;

	private BaliTestDialog(Container parent, boolean modal, BaliTest editing,
			boolean fixedName) {
		super(parent instanceof Window ? (Window) parent : SwingUtilities
				.getWindowAncestor(parent), modal ? ModalityType.APPLICATION_MODAL
				: ModalityType.MODELESS);
		this.editing = editing;
		setTitle(editing == null ? "Add Test" : "Edit Test");
		initComponents();
		if (editing != null) {
			nameField.setText(editing.getFileName());
			nameField.setEditable(!fixedName);
			typeBox.setSelectedItem(editing.getTestType());
			pointsField.setText(Integer.toString(editing.getPoints()));
			codeArea.setText(editing.getBaliCode());
			returnField.setText(editing.getReturnValue() == null ? ""
					: ioLine(editing.getReturnValue()));
			readArea.setText(ioLines(editing.getRead()));
			writeArea.setText(ioLines(editing.getWrite()));
		}
		pack();
		setLocationRelativeTo(getOwner());
	}

	private void initComponents() {
		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(new EmptyBorder(5, 5, 5, 5));
		JButton loadButton = new JButton("Load from File...");
		loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadCode();
			}
		});
		addRow(fields, 0, "Name:", nameField);
		addRow(fields, 1, "Type:", typeBox);
		addRow(fields, 2, "Points:", pointsField);
		addRow(fields, 3, "Bali source:", new JScrollPane(codeArea));
		addRow(fields, 4, "", loadButton);
		addRow(fields, 5, "Return value:", returnField);
		addRow(fields, 6, "Read values:", new JScrollPane(readArea));
		addRow(fields, 7, "Write values:", new JScrollPane(writeArea));
		addRow(fields, 8, "", new JLabel(
				"Values: one per line, a type (int, ma, pa, float, char, string) and the value, e.g. \"int 5\""));
		getContentPane().add(fields, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				accept();
			}
		});
		buttons.add(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttons.add(cancelButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	private static void addRow(JPanel p, int row, String label, JComponent c) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(3, 3, 3, 3);
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.gridy = row;
		p.add(new JLabel(label), gc);
		gc.gridx = 1;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;
		p.add(c, gc);
	}

	/** Loads the Bali source from a file; an empty name becomes the file's name */
	private void loadCode() {
		AMSFileChooser chooser = new AMSFileChooser();
		chooser.setSimpleFileFilter(FileParams.BALI_EXTENSION, FileParams.BALI_DESCRIPTION);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File f = chooser.getSelectedFile();
		try {
			codeArea.setText(new String(Files.readAllBytes(f.toPath())));
			codeArea.setCaretPosition(0);
			if (nameField.isEditable() && nameField.getText().trim().length() == 0)
				nameField.setText(f.getName());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Could not read file: " + e.getMessage(),
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Checks the fields; on success keeps the test and closes, otherwise says what is wrong */
	private void accept() {
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "Please enter a name for the test.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		BaliTest t;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element e = doc.createElement("test");
			e.setAttribute("filename", name);
			e.setAttribute("type", ((BaliTest.TestType) typeBox.getSelectedItem()).codeName());
			e.setAttribute("points", pointsField.getText().trim());
			addIO(doc, e, "return", returnField.getText());
			addIO(doc, e, "read", readArea.getText());
			addIO(doc, e, "write", writeArea.getText());
			t = new TestReader().read(e);
		} catch (TestScript.TestScriptException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		} catch (ParserConfigurationException ex) {
			JOptionPane.showMessageDialog(this, "Error with Java XML", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		t.setBaliCode(codeArea.getText());
		if (editing != null) {
			editing.setFileName(nameField.isEditable() ? name : editing.getFileName());
			editing.setTestType(t.getTestType());
			editing.setPoints(t.getPoints());
			editing.setBaliCode(t.getBaliCode());
			editing.setReturnValue(t.getReturnValue());
			editing.getRead().clear();
			editing.getRead().addAll(t.getRead());
			editing.getWrite().clear();
			editing.getWrite().addAll(t.getWrite());
			t = editing;
		}
		result = t;
		dispose();
	}

	/** Adds an io element for each non-blank line "type value" of text */
	private static void addIO(Document doc, Element test, String ioClass, String text) {
		for (String line : text.split("\n")) {
			if (line.trim().length() == 0)
				continue;
			line = line.replaceFirst("^\\s+", "");
			int space = line.indexOf(' ');
			Element io = doc.createElement("io");
			io.setAttribute("class", ioClass);
			io.setAttribute("type", space < 0 ? line : line.substring(0, space));
			// A type with no value gets no text, which the script rules refuse.
			if (space >= 0 && space < line.length() - 1)
				io.appendChild(doc.createTextNode(line.substring(space + 1)));
			test.appendChild(io);
		}
	}

	/** @return The values as "type value" lines */
	private static String ioLines(List<Object> values) {
		StringBuilder sb = new StringBuilder();
		for (Object o : values)
			sb.append(ioLine(o)).append('\n');
		return sb.toString();
	}

	/** @return The value as "type value", characters that need it written as escapes */
	private static String ioLine(Object o) {
		if (o instanceof TestScript.Test.MA)
			return "ma " + o;
		if (o instanceof TestScript.Test.PA)
			return "pa " + o;
		if (o instanceof TestScript.Test.INT)
			return "int " + o;
		if (o instanceof TestScript.Test.FLOAT)
			return "float " + o;
		if (o instanceof TestScript.Test.CH)
			return "char " + o.toString().replace("\\", "\\\\").replace("\n", "\\n")
					.replace("\t", "\\t").replace("\r", "\\r");
		return "string " + o;
	}

	/**
	 * Opens a dialog for a new test.
	 * 
	 * @param parent
	 *            The window, or a component in the window, that owns the dialog
	 * @param modal
	 *            True to wait until the dialog is closed
	 * @return The new test, or null on Cancel (always null when not modal)
	 */
	public static BaliTest openAddDialog(Container parent, boolean modal) {
		BaliTestDialog d = new BaliTestDialog(parent, modal, null, false);
		d.setVisible(true);
		return d.result;
	}

	/**
	 * Opens a dialog that edits a test in place.
	 * 
	 * @param parent
	 *            The window, or a component in the window, that owns the dialog
	 * @param test
	 *            The test to edit
	 * @param modal
	 *            True to wait until the dialog is closed
	 * @param fixedName
	 *            True to keep the test's name (renaming is left to the caller, which checks that
	 *            names stay unique)
	 * @return The test, or null on Cancel (always null when not modal)
	 */
	public static BaliTest openEditDialog(Container parent, BaliTest test, boolean modal,
			boolean fixedName) {
		BaliTestDialog d = new BaliTestDialog(parent, modal, test, fixedName);
		d.setVisible(true);
		return d.result;
	}
}
