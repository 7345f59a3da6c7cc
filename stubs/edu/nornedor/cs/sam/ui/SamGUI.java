// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import edu.nornedor.cs.sam.core.Program;
import edu.nornedor.cs.sam.core.Sys;

/**
 * A plain window listing a program, with an input field for the whole numbers it reads and a Run
 * button that runs it and shows the result.
 */
public class SamGUI {
	/**
	 * Opens the window.
	 *
	 * @param prog (Program) The program to show and run.
	 * @param title (String) The window title.
	 * @param sys (Sys) The machine to run it on; a new one when null.
	 */
	public static void startUI(final Program prog, String title, Sys sys) {
		final Sys s = sys == null ? new Sys() : sys;
		String[] lines = new String[prog.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = i + ": " + prog.getInstruction(i);
		JFrame f = new JFrame(title);
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		final JTextArea result = new JTextArea(8, 30);
		result.setEditable(false);
		final JTextField input = new JTextField();
		input.setToolTipText("The whole numbers that READ takes, in order");
		final JButton run = new JButton("Run");
		run.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final List<Integer> values = new ArrayList<Integer>();
				String text = input.getText().trim();
				try {
					if (text.length() > 0)
						for (String v : text.split("\\s+"))
							values.add(Integer.valueOf(v));
				}
				catch (NumberFormatException err) {
					result.setText("Input must be whole numbers: " + err.getMessage());
					return;
				}
				run.setEnabled(false);
				result.setText("Running...");
				new Thread() {
					public void run() {
						String text;
						try {
							s.load(prog);
							s.setInput(values);
							s.run();
							text = "Return value: " + (s.getStackType(0) == Sys.Type.FLOAT ? "" + s.getStackFloat(0)
								: s.getStackType(0) + " " + s.getStackInt(0)) + "\nStack size at end: "
								+ s.getStackSize() + "\nOutput: " + s.getOutput();
						}
						catch (Exception err) {
							text = "Error: " + err.getMessage() + "\nOutput: " + s.getOutput();
						}
						final String t = text;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								result.setText(t);
								run.setEnabled(true);
							}
						});
					}
				}.start();
			}
		});
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(new JLabel("Input: "), BorderLayout.WEST);
		bottom.add(input, BorderLayout.CENTER);
		bottom.add(run, BorderLayout.EAST);
		f.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JList<String>(lines)),
			new JScrollPane(result)), BorderLayout.CENTER);
		f.add(bottom, BorderLayout.SOUTH);
		f.setSize(400, 500);
		// Opened from the modal test dialogs, so it must take input while they are up.
		f.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		f.setVisible(true);
	}
} // SamGUI
