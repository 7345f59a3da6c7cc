package edu.nornedor.cs.cs212.ams.io;

import java.io.Writer;

import javax.swing.JTextArea;

/**
 * A Writer that appends everything written to it to a text area.
 */
public class JTextAreaWriter extends Writer {
	private JTextArea area;

	/**
	 * @param area The text area to append to
	 */
	public JTextAreaWriter(JTextArea area) {
		this.area = area;
	}

	public void write(char[] cbuf, int off, int len) {
		area.append(new String(cbuf, off, len));
	}

	public void flush() {
	}

	public void close() {
	}
}
