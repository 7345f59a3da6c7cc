package edu.nornedor.cs.cs212.ams.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog asking a test script's options: the most style points and the deduction for
 * illegal I/O.
 */
@SuppressWarnings("serial")
public class TestScriptOptionsDialog extends JDialog {

	/** The options of a test script */
	public static class TestScriptOptions {
		/** The most points a grader may give for style */
		public int styleScore;

		/** Points taken off a submission whose compiler printed while compiling */
		public int illegalIoDeduction;
	}

	private JTextField styleField = new JTextField(5);

	private JTextField ioField = new JTextField(5);

	/** True once OK was pressed */
	private boolean approved = false;

	private TestScriptOptionsDialog(Dialog owner, String scriptName) {
		super(owner, true);
		initComponents(scriptName);
	}

	private TestScriptOptionsDialog(Frame owner, String scriptName) {
		super(owner, true);
		initComponents(scriptName);
	}

	private void initComponents(String scriptName) {
		setTitle("Test Script Options - " + scriptName);
		JPanel fields = new JPanel(new GridBagLayout());
		fields.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		fields.add(new JLabel("Style points:"), c);
		c.gridy = 1;
		fields.add(new JLabel("Illegal I/O deduction:"), c);
		c.gridx = 1;
		c.gridy = 0;
		fields.add(styleField, c);
		c.gridy = 1;
		fields.add(ioField, c);
		getContentPane().add(fields, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				approved = true;
				dispose();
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
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Shows the dialog filled with the current options and waits until it is closed.
	 * 
	 * @return The options entered, or null on Cancel or when a field is not a whole number
	 */
	private TestScriptOptions ask(TestScriptOptions current) {
		styleField.setText(Integer.toString(current.styleScore));
		ioField.setText(Integer.toString(current.illegalIoDeduction));
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		if (!approved)
			return null;
		TestScriptOptions out = new TestScriptOptions();
		try {
			out.styleScore = Integer.parseInt(styleField.getText().trim());
			out.illegalIoDeduction = Integer.parseInt(ioField.getText().trim());
		} catch (NumberFormatException e) {
			return null;
		}
		return out;
	}

	/** As showOptionsDialog(Frame, TestScriptOptions, String), owned by a dialog */
	public static TestScriptOptions showOptionsDialog(Dialog owner,
			TestScriptOptions current, String scriptName) {
		return new TestScriptOptionsDialog(owner, scriptName).ask(current);
	}

	/**
	 * Asks the options of a test script in a modal dialog.
	 * 
	 * @param owner
	 *            The dialog's owner
	 * @param current
	 *            The values the fields start with
	 * @param scriptName
	 *            The script's name, shown in the title
	 * @return The options entered, or null on Cancel or when a field is not a whole number
	 */
	public static TestScriptOptions showOptionsDialog(Frame owner,
			TestScriptOptions current, String scriptName) {
		return new TestScriptOptionsDialog(owner, scriptName).ask(current);
	}
}
