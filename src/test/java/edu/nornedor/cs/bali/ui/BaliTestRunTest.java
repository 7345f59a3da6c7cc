/*
 * Checks how Bali tests are compiled, run and graded using real compilers built into temporary
 * folders by CompilerFolders. The main test compiles the example compiler and uses it to compile
 * each test's Bali source. It then runs all the tests through one BaliTestThread, recording each
 * status the thread reports in order. Next it checks each test's compiler result and graded
 * points, and that a result survives object serialization. The other tests build small compilers
 * from a given compile body to check which test type a compiler's failure maps to.
 */
package edu.nornedor.cs.bali.ui;

import static org.junit.Assert.assertEquals;

import edu.nornedor.cs.bali.CompilerFolders;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest.TestType;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTestResult;
import edu.nornedor.cs.sam.core.Sys;
import edu.nornedor.cs.sam.ui.TestScript;
import edu.nornedor.cs.sam.utils.SamThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaliTestRunTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every test built here is worth 10 points and reads the single value int 5; a null ret leaves
	 * the return value unset, which the error tests rely on.
	 */
	private static BaliTest test(String name, TestType type, String code, Integer ret, int... writes) {
		BaliTest t = new BaliTest(name);
		t.setTestType(type);
		t.setPoints(10);
		t.setBaliCode(code);
		if (ret != null) {
			t.setReturnValue(new TestScript.Test.INT(ret));
		}
		t.addToRead(new TestScript.Test.INT(5));
		for (int w : writes) {
			t.addToWrite(new TestScript.Test.INT(w));
		}
		return t;
	}

	@Test
	public void exampleCompilerTestsRunThroughBaliTestThread() throws Exception {
		File dir = CompilerFolders.compile(tmp.newFolder(), null);
		// With the read value 5, the program writes 5 + 1 = 6 and returns (2 + 3) * 4 = 20, so
		// only "pass" matches; "wrongReturn" expects 21 and "missingWrite" expects a second write
		// of 7 that never comes.
		String prog = "write read + 1;\nreturn (2 + 3) * 4;\n";
		List<BaliTest> tests = Arrays.asList(test("pass", TestType.NOERROR, prog, 20, 6),
				test("wrongReturn", TestType.NOERROR, prog, 21, 6),
				test("missingWrite", TestType.NOERROR, prog, 20, 6, 7),
				test("syntax", TestType.ERROR_SYNTAX, "return (1;", null),
				test("semantic", TestType.ERROR_SEMANTIC, "return 1 + y;", null),
				test("divByZero", TestType.NOERROR, "return 1 / 0;", 0));
		for (BaliTest t : tests) {
			// Compiling stores each test's compiler result on the test, which the checks below
			// read.
			t.compile(dir);
		}
		final List<Integer> events = new ArrayList<Integer>();
		SamThread thread = new BaliTestScript.BaliTestThread(new SamThread.ThreadParent() {
			public void threadEvent(int status, Object extra) {
				events.add(status);
			}
		}, new Sys(), tests);
		thread.start();
		// The join waits at most 20 seconds, and the event list is read only after it.
		thread.join(20000);
		assertEquals(Arrays.asList(1, 3, 3, 1, 1, 4, 2), events);

		TestType[] results = { TestType.NOERROR, TestType.NOERROR, TestType.NOERROR,
				TestType.ERROR_SYNTAX, TestType.ERROR_SEMANTIC, TestType.ERROR_RUNTIME };
		// The syntax and semantic tests score full points because their expected error type
		// matches; divByZero expects NOERROR but gets ERROR_RUNTIME, so it scores 0.
		int[] points = { 10, 0, 0, 10, 10, 0 };
		for (int i = 0; i < tests.size(); i++) {
			BaliTestResult tr = new BaliTestResult(tests.get(i), false);
			assertEquals(tests.get(i).getFileName(), results[i], tr.getCompilerResult());
			assertEquals(tests.get(i).getFileName(), points[i], tests.get(i).gradedPointValue(tr));
		}
		assertEquals(false, new BaliTestResult(tests.get(2), false).isIOSuccessful());
		assertEquals(-1, tests.get(0).gradedPointValue(null));

		// Results are stored with object streams.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		new ObjectOutputStream(bout).writeObject(new BaliTestResult(tests.get(0), true));
		BaliTestResult back = (BaliTestResult) new ObjectInputStream(new ByteArrayInputStream(bout
				.toByteArray())).readObject();
		assertEquals(10, tests.get(0).gradedPointValue(back));
	}

	@Test
	public void compilingAgainForgetsTheEarlierError() throws Exception {
		File dir = CompilerFolders.compile(tmp.newFolder(), null);
		BaliTest t = test("t", TestType.NOERROR, "return (1;", 1);
		t.compile(dir);
		t.setBaliCode("return 1;");
		// The second compile must report NOERROR even though the first failed with a syntax error.
		t.compile(dir);
		assertEquals(TestType.NOERROR, t.getCompilerResult());
	}

	private TestType resultOf(String compilerBody) throws Exception {
		File dir = CompilerFolders.compile(tmp.newFolder(), "import edu.nornedor.cs.bali.compiler.*;\n"
				+ "public class BaliCompiler implements CS212Compiler {\n"
				+ "public String compile(edu.nornedor.cs.sam.io.Tokenizer in) throws IllegalBaliException {\n"
				+ compilerBody + "}}\n");
		// The expected type set here does not matter, because only the result reported by the
		// built compiler is returned.
		BaliTest t = test("t", TestType.ERROR_SEMANTIC, "return 1;", null);
		t.compile(dir);
		return t.getCompilerResult();
	}

	@Test
	public void firstErrorOfMultipleDecides() throws Exception {
		assertEquals(TestType.ERROR_SEMANTIC, resultOf("MultipleBaliException m = new MultipleBaliException();"
				+ "m.addError(new BaliSemanticException()); m.addError(new BaliSyntaxException()); throw m;"));
	}

	@Test
	public void compilerRuntimeExceptionIsRuntimeError() throws Exception {
		assertEquals(TestType.ERROR_RUNTIME, resultOf("throw new IllegalStateException();"));
	}
}
