// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import edu.nornedor.cs.sam.core.Program;
import edu.nornedor.cs.sam.core.Sys;

/**
 * A plain window listing a program, with a Run button that runs it and shows the result.
 */
public class SamGUI {
	/**
	 * Opens the window.
	 *
	 * @param prog (Program) The program to show and run.
	 * @param title (String) The window title.
	 * @param sys (Sys) The machine to run it on; a new one when null.
	 */
	public static void startUI(Program prog, String title, Sys sys) {
		Sys s = sys == null ? new Sys() : sys;
		String[] lines = new String[prog.size()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = i + ": " + prog.getInstruction(i);
		JFrame f = new JFrame(title);
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JTextArea result = new JTextArea(8, 30);
		result.setEditable(false);
		JButton run = new JButton("Run");
		run.addActionListener(e -> {
			run.setEnabled(false);
			result.setText("Running...");
			new Thread(() -> {
				String text;
				try {
					s.load(prog);
					s.run();
					text = "Return value: " + (s.getStackType(0) == Sys.Type.FLOAT ? "" + s.getStackFloat(0)
						: s.getStackType(0) + " " + s.getStackInt(0)) + "\nStack size at end: "
						+ s.getStackSize() + "\nOutput: " + s.getOutput();
				}
				catch (Exception err) {
					text = "Error: " + err.getMessage() + "\nOutput: " + s.getOutput();
				}
				String t = text;
				SwingUtilities.invokeLater(() -> {
					result.setText(t);
					run.setEnabled(true);
				});
			}).start();
		});
		f.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JList<String>(lines)),
			new JScrollPane(result)), BorderLayout.CENTER);
		f.add(run, BorderLayout.SOUTH);
		f.setSize(400, 500);
		// Opened from the modal test dialogs, so it must take input while they are up.
		f.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		f.setVisible(true);
	}
} // SamGUI
