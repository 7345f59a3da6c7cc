package edu.nornedor.cs.cs212.ams.io;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTestResult;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTestThread;
import edu.nornedor.cs.sam.core.Sys;
import edu.nornedor.cs.sam.ui.TestScript.TestScriptException;
import edu.nornedor.cs.sam.utils.SamThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Collections;

/**
 * Runs the tests of a test script against the compiled BaliCompiler of each
 * submission. Each test runs in its own java process (see {@link #main}), so a
 * test that does not end can be skipped by killing its process. Each result is
 * stored in the submission with <tt>putTestResult</tt>. The parent is sent
 * status 3 after each test, 6 after each submission, 2 when all are done and
 * 0 when the tests were stopped.
 */
public class BaliRunThread extends Thread {
	protected BaliTestScript ts;
	protected Submission[] submissions = new Submission[0];
	protected String testScriptName;
	protected SamThread.ThreadParent parent;
	protected PrintWriter out;
	protected boolean stopTests = false;
	protected boolean testSkipped = false;
	protected File packageFile;
	protected Process curTest = null;
	protected String fileSep = System.getProperty("file.separator");

	/**
	 * @param parent Receives the events of the run (a BaliRunDialog)
	 * @param testScriptName Name the results are stored under
	 * @param ts The tests to run
	 * @param out Where progress lines are written
	 * @throws IOException If the tests cannot be written for the test processes
	 */
	public BaliRunThread(SamThread.ThreadParent parent, String testScriptName,
			BaliTestScript ts, Writer out) throws IOException {
		this.ts = ts;
		this.testScriptName = testScriptName;
		this.parent = parent;
		this.out = new PrintWriter(out);
		// The test processes load the tests from this copy of the package.
		packageFile = File.createTempFile("cs212", ".btp");
		packageFile.deleteOnExit();
		FileOutputStream fout = new FileOutputStream(packageFile);
		try {
			ts.savePackage(fout);
		} catch (TestScriptException e) {
			throw new IOException(e.getMessage());
		} finally {
			fout.close();
		}
	}

	public void setSubmissions(Submission[] submissions) {
		this.submissions = submissions;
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
		for (int i = 0; !stopTests && i < submissions.length; i++) {
			Submission s = submissions[i];
			if (submissions.length > 1)
				out.println("Group " + s.getGroup() + ":");
			if (!s.areFilesCompiled()) {
				out.println("Files not compiled, tests not run");
				out.flush();
				parent.threadEvent(6, s);
				continue;
			}
			for (int j = 0; !stopTests && j < ts.getTests().size(); j++) {
				BaliTest t = (BaliTest) ts.getTests().get(j);
				out.print("Running test " + t.getFileName() + "...");
				out.flush();
				BaliTestResult tr;
				try {
					tr = runTest(s, t);
				} catch (IOException e) {
					out.println("Error (" + e.getMessage() + ")");
					out.flush();
					continue;
				}
				if (tr == null)
					break;
				s.putTestResult(testScriptName, t.getFileName(), tr);
				out.println(tr.getCompilerResult() + ", " + t.gradedPointValue(tr)
						+ " points");
				out.flush();
				parent.threadEvent(3, tr);
			}
			if (!stopTests)
				parent.threadEvent(6, s);
		}
		out.println(stopTests ? "Tests stopped" : "Tests complete");
		out.flush();
		parent.threadEvent(stopTests ? 0 : 2, null);
	}

	/**
	 * Runs one test in its own java process, started with the java launcher
	 * under java.home and this program's own class path.
	 *
	 * @return The result, or null if the tests were stopped before it started
	 * @throws IOException If the process could not start or gave no result
	 */
	protected BaliTestResult runTest(Submission s, BaliTest t) throws IOException {
		Process p;
		synchronized (this) {
			if (stopTests)
				return null;
			testSkipped = false;
			// Runs the java launcher under java.home with this program's own class path,
			// rather than whatever java is on the PATH.
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home")
					+ fileSep + "bin" + fileSep + "java", "-cp",
					System.getProperty("java.class.path"), BaliRunThread.class.getName(),
					packageFile.getPath(), s.getCompilerDir().getPath(), t.getFileName());
			pb.redirectError(ProcessBuilder.Redirect.INHERIT);
			curTest = p = pb.start();
		}
		// The test gets no input: a compiler that reads stdin sees its end.
		p.getOutputStream().close();
		Object result = null;
		try {
			result = new ObjectInputStream(p.getInputStream()).readObject();
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
		}
		try {
			p.waitFor();
		} catch (InterruptedException e) {
		}
		synchronized (this) {
			curTest = null;
			if (testSkipped)
				return new BaliTestResult(t, BaliTest.TestType.ERROR_INTERRUPT);
		}
		if (!(result instanceof BaliTestResult))
			throw new IOException("test process ended with no result");
		return (BaliTestResult) result;
	}

	/**
	 * Stops the tests: kills the running test and runs no more.
	 */
	public void stopTests() throws IOException {
		stopTests = true;
		skipTest();
	}

	/**
	 * Kills the running test process; its result is ERROR_INTERRUPT.
	 */
	public synchronized void skipTest() throws IOException {
		if (curTest != null) {
			testSkipped = true;
			curTest.destroy();
		}
	}

	/**
	 * Stops the tests and removes the copy of the package.
	 */
	public void die() throws IOException {
		stopTests();
		packageFile.delete();
	}

	/**
	 * Runs one test in a process of its own and writes its BaliTestResult on
	 * standard output as an object stream. Anything printed while the test
	 * compiles marks the result as illegal I/O.
	 *
	 * @param args The test package file, the folder holding the compiled
	 * BaliCompiler and the name of the test
	 */
	public static void main(String[] args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(printed, true);
		System.setOut(capture);
		System.setErr(capture);

		BaliTestScript ts = new BaliTestScript();
		ts.loadPackage(new File(args[0]));
		BaliTest t = (BaliTest) ts.getTest(args[2]);
		BaliTestResult tr;
		try {
			t.compile(new File(args[1]));
			boolean illegalIO = printed.size() > 0;
			if (t.getCompilerResult() == BaliTest.TestType.NOERROR) {
				BaliTestThread run = new BaliTestThread(new SamThread.ThreadParent() {
					public void threadEvent(int status, Object extra) {
					}
				}, new Sys(), Collections.singletonList(t));
				run.start();
				run.join();
			}
			tr = new BaliTestResult(t, illegalIO);
		} catch (TestScriptException e) {
			tr = new BaliTestResult(t, BaliTest.TestType.ERROR_COMPILE);
		}
		ObjectOutputStream oout = new ObjectOutputStream(stdout);
		oout.writeObject(tr);
		oout.flush();
		// The student's compiler may have left threads running.
		System.exit(0);
	}
}
