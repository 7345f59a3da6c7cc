package edu.nornedor.cs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives real windows from tests: components are used on the event thread, and windows and states
 * are waited for by polling with a deadline.
 */
public class Gui {
	static final long DEADLINE_MS = 20000;

	/** Runs r on the event thread and waits for it. */
	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Returns c's value, computed on the event thread. */
	public static <T> T get(final Callable<T> c) throws Exception {
		final AtomicReference<T> value = new AtomicReference<T>();
		final AtomicReference<Exception> error = new AtomicReference<Exception>();
		edt(new Runnable() {
			public void run() {
				try {
					value.set(c.call());
				} catch (Exception e) {
					error.set(e);
				}
			}
		});
		if (error.get() != null)
			throw error.get();
		return value.get();
	}

	/** Clicks b later on the event thread, so a modal dialog it opens does not block the test. */
	public static void click(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/** Polls, on the event thread, until c is true; fails with what at the deadline. */
	public static void until(String what, Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + DEADLINE_MS;
		while (!Boolean.TRUE.equals(get(c))) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** Waits for a showing frame or dialog whose title holds title. */
	public static Window window(final String title) throws Exception {
		final AtomicReference<Window> found = new AtomicReference<Window>();
		until("window " + title, new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					String t = w instanceof Frame ? ((Frame) w).getTitle()
							: w instanceof Dialog ? ((Dialog) w).getTitle() : null;
					if (w.isShowing() && t != null && t.contains(title)) {
						found.set(w);
						return true;
					}
				}
				return false;
			}
		});
		return found.get();
	}

	/** The n-th component (0 first) of class type under c whose text is text, any text if null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text, int n) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(text(k)))) {
				if (n-- == 0)
					return type.cast(k);
			}
			if (k instanceof Container) {
				int below = count((Container) k, type, text);
				if (n < below)
					return find((Container) k, type, text, n);
				n -= below;
			}
		}
		return null;
	}

	/** The first component of class type under c whose text is text, any text if null. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		return find(c, type, text, 0);
	}

	static int count(Container c, Class<?> type, String text) {
		int n = 0;
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(text(k))))
				n++;
			if (k instanceof Container)
				n += count((Container) k, type, text);
		}
		return n;
	}

	static String text(Component k) {
		if (k instanceof AbstractButton)
			return ((AbstractButton) k).getText();
		if (k instanceof JLabel)
			return ((JLabel) k).getText();
		if (k instanceof JTextComponent)
			return ((JTextComponent) k).getText();
		return null;
	}
}
