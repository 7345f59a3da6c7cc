/*
 * Runs a BaliRunThread over one compiled submission and a test script, recording in order the
 * status codes it reports to its parent. The first test grades the example compiler on the example
 * package plus one added test with a wrong expected value. The second uses a compiler that prints
 * and can loop forever, skips the stuck test from outside, and then checks the illegal I/O and
 * late penalty deductions in the score and the text report. Each submission comes from compiled(),
 * which asserts that compiling succeeded.
 */
package edu.nornedor.cs.cs212.ams.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest.TestType;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTestResult;
import edu.nornedor.cs.cs212.ams.ui.MultiTesterTest;
import edu.nornedor.cs.sam.ui.TestScript;
import edu.nornedor.cs.sam.utils.SamThread;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaliRunThreadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Guarded by its own lock because threadEvent is called from the run thread, not from the test
	 * thread.
	 */
	final List<Integer> events = new ArrayList<Integer>();

	final SamThread.ThreadParent parent = new SamThread.ThreadParent() {
		public void threadEvent(int status, Object extra) {
			synchronized (events) {
				events.add(status);
			}
		}
	};

	/** A compiled submission holding one BaliCompiler.java. */
	Submission compiled(String source) throws Exception {
		File dir = tmp.newFolder();
		Files.write(new File(dir, "BaliCompiler.java").toPath(), source.getBytes());
		Submission s = new Submission("part3", "Part 3", 2);
		s.addFile("BaliCompiler.java", new File(dir, "BaliCompiler.java"));
		s.loadFiles();
		s.compileFiles(new PrintWriter(new StringWriter()), null);
		assertTrue(s.areFilesCompiled());
		// Prepares the default script name that the run thread is given below; results are stored
		// and read back under this name.
		s.initializeTestScript("default");
		return s;
	}

	/**
	 * Every test built here expects NOERROR, is worth 4 points and expects an int return value.
	 */
	static BaliTest test(String name, String code, int value) {
		BaliTest t = new BaliTest(name);
		t.setBaliCode(code);
		t.setTestType(TestType.NOERROR);
		t.setPoints(4);
		t.setReturnValue(new TestScript.Test.INT(value));
		return t;
	}

	@Test
	public void runsTheExamplePackageAgainstTheExampleCompiler() throws Exception {
		BaliTestScript ts = new BaliTestScript();
		ts.loadPackage(MultiTesterTest.btp(tmp.newFile("p.btp")));
		// The code computes 2 while 3 is expected, so this test earns 0 points, and the stored
		// return value is checked as 2 further down.
		ts.addTest(test("wrong.bali", "return 1 + 1;", 3));
		Submission s = compiled(new String(Files.readAllBytes(new File("examples/BaliCompiler.java").toPath())));

		StringWriter out = new StringWriter();
		BaliRunThread run = new BaliRunThread(parent, "default", ts, out);
		run.setSubmissions(new Submission[] { s });
		run.start();
		run.join(60000);
		// There is one 3 per test, then a 6 and a 2. The second test, with two tests, gets 3, 3,
		// 6, 2, which shows the same pattern.
		assertEquals(Arrays.asList(3, 3, 3, 3, 6, 2), events);
		String[] names = { "arith.bali", "syntax.bali", "unknown.bali", "wrong.bali" };
		// 5 + 3 + 2 + 0 = 10, the total that getTestScore must return; wrong.bali is worth 4 but
		// earns nothing.
		int[] points = { 5, 3, 2, 0 };
		for (int i = 0; i < names.length; i++) {
			BaliTest t = (BaliTest) ts.getTest(names[i]);
			BaliTestResult tr = s.getTestResult("default", names[i]);
			assertEquals(names[i], points[i], t.gradedPointValue(tr));
			assertFalse(tr.getIllegalIO());
		}
		assertEquals(new TestScript.Test.INT(2), s.getTestResult("default", "wrong.bali").getReturnValue());
		assertEquals(10, s.getTestScore("default", ts));
		assertTrue(out.toString(), out.toString().endsWith("Tests complete\n"));
	}

	@Test
	public void flagsPrintingCompilerAndSkipsAStuckTest() throws Exception {
		Submission s = compiled("import edu.nornedor.cs.bali.compiler.CS212Compiler;\n"
				+ "import edu.nornedor.cs.sam.io.Tokenizer;\n"
				+ "public class BaliCompiler implements CS212Compiler {\n"
				+ "	public String compile(Tokenizer in) {\n"
				+ "		System.out.println(\"hello\");\n"
				+ "		if (in.check(\"loop\")) for (;;) { }\n"
				+ "		return \"PUSHIMM 7\\nSTOP\\n\";\n	}\n}\n");
		BaliTestScript ts = new BaliTestScript();
		ts.addTest(test("noisy.bali", "seven", 7));
		ts.addTest(test("loop.bali", "loop", 7));
		BaliRunThread run = new BaliRunThread(parent, "default", ts, new StringWriter());
		run.setSubmissions(new Submission[] { s });
		run.start();
		// Waits until noisy.bali has a result and the thread has a current test, so the skip lands
		// on loop.bali.
		while (s.getTestResult("default", "noisy.bali") == null || run.curTest == null)
			Thread.sleep(50);
		// The compiler spins forever on the input loop, so only skipTest ends this test, and its
		// result is recorded as ERROR_INTERRUPT.
		run.skipTest();
		run.join(60000);
		BaliTestResult noisy = s.getTestResult("default", "noisy.bali");
		assertEquals(TestType.NOERROR, noisy.getCompilerResult());
		assertTrue(noisy.getIllegalIO());
		assertTrue(s.hasIllegalIO("default"));
		assertEquals(TestType.ERROR_INTERRUPT,
				s.getTestResult("default", "loop.bali").getCompilerResult());
		assertEquals(Arrays.asList(3, 3, 6, 2), events);

		// Worked numbers: noisy.bali passes for 4 and loop.bali fails, so the score is 4.
		// Deductions are 2 for illegal I/O plus a late penalty of 1, which is 3, so the report
		// shows a total of 4 - 3 = 1.
		ts.setIllegalIODeduction(2);
		s.setLatePenalty("default", 1);
		assertEquals(4, s.getTestScore("default", ts));
		assertEquals(3, s.getDeductions("default", ts));
		String text = s.getTextResults("default", ts, true, true, true, true, true);
		assertTrue(text, text.contains("Total Score: 1\n"));
		assertTrue(text, text.contains("Illegal I/O: -2 points\nLate Penalty: -1 points\n"));
		assertTrue(text, text.contains("noisy.bali: Passed\nloop.bali: Failed"));
	}
}
