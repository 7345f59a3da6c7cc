package edu.nornedor.cs.cs212.ams.io;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.cs212.ams.ui.BaliRunDialog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

public class BaliCompileThread extends Thread {
	protected BaliTestScript ts;
	protected Submission s;
	protected BaliRunDialog parent;
	protected PrintWriter out;
	protected boolean stopTests = false;
	protected String javaCommand;
	protected Process curTest = null;
	protected String fileSep = System.getProperty("file.separator");

	public BaliCompileThread(BaliRunDialog parent, Writer out,
			BaliTestScript ts, Submission s, String javaCommand) {
		this.ts = ts;
		this.s = s;
		this.parent = parent;
		this.javaCommand = javaCommand;
		this.out = new PrintWriter(out);
	}

	@Override
	public void run() {
		// Returns at once if this instance has already started a test process, so each instance
		// starts at most one test run.
		if (curTest != null)
			return;
		stopTests = false;
		// The flag is checked before each test, so stopTests() ends the loop before the next test
		// starts.
		for (int i = 0; !stopTests && i < ts.getTests().size(); i++) {
			BaliTestScript.BaliTest t = (BaliTestScript.BaliTest) ts.getTests().get(i);

			try {
				// Runs the java launcher under java.home with this program's own class path,
				// rather than whatever java is on the PATH.
				curTest = new ProcessBuilder(System.getProperty("java.home")
						+ fileSep + "bin" + fileSep + "java", "-cp",
						System.getProperty("java.class.path")).start();
			} catch (IOException e) {

			}
		}
	}

	public void stopTests() {
		stopTests = true;
		skipTest();
	}

	public void skipTest() {

	}
}
