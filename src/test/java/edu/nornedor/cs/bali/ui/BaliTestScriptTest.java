/*
 * Checks that a Bali test script survives a round trip through its XML form and through its zip
 * package form, that malformed test elements are refused with exact messages, and that a package
 * must pair each test with exactly one code file. The fixture from script() and the assertions in
 * checkSame serve both round trips, so a value added to the fixture should also be checked there.
 * Load failures are expected as TestScriptException, and their message text is compared word for
 * word.
 */
package edu.nornedor.cs.bali.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest.TestType;
import edu.nornedor.cs.sam.ui.TestScript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class BaliTestScriptTest {
	/**
	 * Builds two tests: a passing one with mixed read entries (a CH object and a plain String), a
	 * float write and a return value, and a semantic-error one with code but no return value. The
	 * second lets checkSame confirm that a missing return value loads back as null.
	 */
	private static BaliTestScript script() {
		BaliTestScript s = new BaliTestScript();
		s.setIllegalIODeduction(4);
		s.setMaxStylePoints(15);
		BaliTest a = new BaliTest("a.bali");
		a.setTestType(TestType.NOERROR);
		a.setPoints(5);
		a.setBaliCode("return read;\n");
		a.addToRead(new TestScript.Test.CH('\n'));
		a.addToRead("two words");
		a.addToWrite(new TestScript.Test.FLOAT(1.5f));
		a.setReturnValue(new TestScript.Test.MA(7));
		BaliTest b = new BaliTest("b.bali");
		b.setTestType(TestType.ERROR_SEMANTIC);
		b.setPoints(2);
		b.setBaliCode("return x;\n");
		s.addTest(a);
		s.addTest(b);
		return s;
	}

	/**
	 * Compares what script() set, apart from the Bali code and the points of b. Test names must
	 * come back in insertion order, a then b.
	 */
	private static void checkSame(BaliTestScript s) {
		assertEquals(4, s.getIllegalIODeduction());
		assertEquals(15, s.getMaxStylePoints());
		assertEquals(Arrays.asList("a.bali", "b.bali"), s.getTestNames());
		BaliTest a = (BaliTest) s.getTest("a.bali");
		assertEquals(TestType.NOERROR, a.getTestType());
		assertEquals(5, a.getPoints());
		// The read list mixes a CH object and a plain String, so loading must restore each element
		// as its own kind for equals to match.
		assertEquals(Arrays.asList(new TestScript.Test.CH('\n'), "two words"), a.getRead());
		assertEquals(Arrays.asList(new TestScript.Test.FLOAT(1.5f)), a.getWrite());
		assertEquals(new TestScript.Test.MA(7), a.getReturnValue());
		BaliTest b = (BaliTest) s.getTest("b.bali");
		assertEquals(TestType.ERROR_SEMANTIC, b.getTestType());
		assertNull(b.getReturnValue());
	}

	@Test
	public void savedScriptLoadsAgainAsXmlAndAsPackage() throws Exception {
		StringWriter xml = new StringWriter();
		script().save(xml);
		BaliTestScript fromXml = new BaliTestScript();
		// The XML is turned back into UTF-8 bytes because load takes a byte stream, while save
		// writes characters.
		fromXml.load(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));
		checkSame(fromXml);

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// A fresh script() is used, so the package save does not depend on anything the XML save
		// left behind.
		script().savePackage(bout);
		BaliTestScript fromPackage = new BaliTestScript();
		fromPackage.loadPackage(new ByteArrayInputStream(bout.toByteArray()));
		checkSame(fromPackage);
		// Only the package form is checked for Bali code; the XML round trip asserts nothing about
		// it.
		assertEquals("return x;\n", ((BaliTest) fromPackage.getTest("b.bali")).getBaliCode());
	}

	/**
	 * Wraps one test element in a testscript root and loads it. The check passes only if a
	 * TestScriptException with exactly this message is thrown; any other exception propagates and
	 * fails the test.
	 */
	private static void refused(String test, String message) throws Exception {
		String xml = "<testscript>" + test + "</testscript>";
		try {
			new BaliTestScript().load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			fail("accepted " + test);
		}
		catch (TestScript.TestScriptException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void badTestsAreRefused() throws Exception {
		// A valid int return element is reused, so each case below breaks exactly one rule.
		String ret = "<io class='return' type='int'>1</io>";
		refused("<test filename='t' points='1'>" + ret + "</test>", "Missing type for test");
		refused("<test filename='t' type='noerror'>" + ret + "</test>", "Missing points for test");
		// A test element with no io children has no return value, and the message ends with the
		// file name, here t.
		refused("<test filename='t' type='noerror' points='1'/>",
				"All test scripts must have a return value specified - t");
		refused("<test filename='t' type='noerror' points='1'><io class='read' type='char'>\\q</io>"
				+ ret + "</test>", "Invalid Escape Expression");
		refused("<test filename='t' type='noerror' points='1'>"
				+ "<io class='return' type='string'>s</io></test>", "String return values are not allowed");
		// stdin is not one of the three io classes that load accepts.
		refused("<test filename='t' type='noerror' points='1'><io class='stdin' type='int'>1</io>"
				+ ret + "</test>", "IO objects must be of class return, read, or write");
	}

	/**
	 * Builds an in-memory zip holding a testscript.xml that names a.bali and b.bali, plus one
	 * tests/ entry per given name, each with the same code.
	 */
	private static byte[] pack(String... files) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bout);
		z.putNextEntry(new ZipEntry("testscript.xml"));
		z.write(("<testscript><test filename='a.bali' type='syntaxerror' points='1'/>"
				+ "<test filename='b.bali' type='syntaxerror' points='1'/></testscript>").getBytes("UTF-8"));
		for (String f : files) {
			z.putNextEntry(new ZipEntry("tests/" + f));
			z.write("return ;".getBytes("UTF-8"));
		}
		z.close();
		return bout.toByteArray();
	}

	@Test
	public void packageNeedsExactlyOneFilePerTest() throws Exception {
		// The cases are one file too few, the right count with c.bali in place of b.bali, and one
		// file too many. The middle case passes the count check and then fails on the missing
		// name.
		String[][] cases = { { "a.bali" }, { "a.bali", "c.bali" }, { "a.bali", "b.bali", "c.bali" } };
		String[] messages = { "Incorrect number of test files", "Missing test: b.bali",
				"Incorrect number of test files" };
		for (int i = 0; i < cases.length; i++) {
			try {
				new BaliTestScript().loadPackage(new ByteArrayInputStream(pack(cases[i])));
				fail("accepted " + Arrays.toString(cases[i]));
			}
			catch (TestScript.TestScriptException e) {
				assertEquals(messages[i], e.getMessage());
			}
		}
	}
}
