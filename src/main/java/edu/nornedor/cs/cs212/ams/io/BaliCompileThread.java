package edu.nornedor.cs.cs212.ams.io;

import edu.nornedor.cs.sam.utils.SamThread;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.prefs.Preferences;

import javax.swing.JProgressBar;

/**
 * A background process for compiling submissions, so as to not freeze up the
 * GUI while building each file. The parent is sent status 5 after each
 * submission, then one final event carrying <tt>null</tt>, the
 * <tt>IOException</tt> or the <tt>ClassNotFoundException</tt> that ended the
 * compilation.
 */
public class BaliCompileThread extends Thread {

	PrintWriter out;
	Submission[] projs;
	SamThread.ThreadParent parent;
	JProgressBar bar;

	public BaliCompileThread(SamThread.ThreadParent parent, PrintWriter out, Submission proj, JProgressBar bar) {
		this(parent, out, new Submission[] { proj }, bar);
	}

	public BaliCompileThread(SamThread.ThreadParent parent, PrintWriter out, Submission[] projs, JProgressBar bar) {
		super();
		this.parent = parent;
		this.out = out;
		this.projs = projs;
		this.bar = bar;
	}

	@Override
	public void run() {
		// e stays null on success. Only IOException and ClassNotFoundException are handed on,
		// and the listener tells them apart.
		Exception e = null;
		try {
			for (Submission proj : projs) {
				proj.compileFiles(out, bar);
				parent.threadEvent(5, null);
			}
		} catch (IOException ioe) {
			e = ioe;
		} catch (ClassNotFoundException cnfe) {
			e = cnfe;
		}
		// The final event is sent for every outcome caught above, which restores the buttons
		// that were disabled while compiling.
		parent.threadEvent(2, e);
	}

	/**
	 * Loads the preference containing the path to the <tt>tools.jar</tt>
	 * file and adds it to the classpath. The stored path is removed if the
	 * file no longer exists or cannot be added to the classpath.
	 *
	 * @return the preferences of the submission app
	 */
	public static Preferences loadPreferences() {
		// The node path is absolute under the user root.
		Preferences prefs = Preferences.userRoot().node("/edu/cornell/cs/cs212/ams/student/Submission");
		// A stored path that no longer exists, or that cannot be added to the classpath, is
		// removed. The user is then asked for the file again on the next ClassNotFoundException.
		String toolsPath = prefs.get("toolsPath", null);
		if (toolsPath != null) {
			File f = new File(toolsPath);
			if (f.exists()) {
				try {
					addFileToClasspath(f);
				} catch (IOException e) {
					prefs.remove("toolsPath");
				}
			} else {
				prefs.remove("toolsPath");
			}
		}
		return prefs;
	}

	/**
	 * Adds a specified file to the system classpath. This method is used to
	 * dynamically load the <tt>tools.jar</tt> file.
	 * 
	 * @param f the <tt>File</tt> instance to add to the system classpath
	 * @throws java.io.IOException if the call fails
	 */
	public static void addFileToClasspath(File f) throws IOException {
		URL u = f.toURL();
		// This requires the system class loader to be a URLClassLoader. The cast sits outside the
		// try, so a ClassCastException is not turned into an IOException.
		URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class sysclass = URLClassLoader.class;
		try {
			// addURL is protected on URLClassLoader, so it is reached by reflection with
			// setAccessible. Any failure becomes an IOException, which loadPreferences answers by
			// dropping the stored path and the listeners answer with an error message.
			Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class }); //NOI18N
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { u });
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("Error: could not add file to system classloader"); //NOI18N
		}
	}
}
