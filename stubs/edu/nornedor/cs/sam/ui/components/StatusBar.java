// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.ui.components;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A status line: a permanent text, which a temporary text may cover until cleared.
 */
public class StatusBar extends JPanel {
	private final JLabel label = new JLabel(" ");
	private String permanent = " ";

	/**
	 * An empty status bar.
	 */
	public StatusBar() {
		super(new FlowLayout(FlowLayout.LEFT));
		add(label);
	}

	/**
	 * @param text (String) A temporary text to show.
	 */
	public void setText(String text) {
		label.setText(text);
	}

	/**
	 * @param text (String) The text to show, and to come back to on clearText.
	 */
	public void setPermanentText(String text) {
		permanent = text;
		label.setText(text);
	}

	/**
	 * Shows the permanent text again.
	 */
	public void clearText() {
		label.setText(permanent);
	}
} // StatusBar
