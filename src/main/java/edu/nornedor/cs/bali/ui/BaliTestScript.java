package edu.nornedor.cs.bali.ui;

import edu.nornedor.cs.bali.compiler.BaliSemanticException;
import edu.nornedor.cs.bali.compiler.BaliSyntaxException;
import edu.nornedor.cs.bali.compiler.CS212Compiler;
import edu.nornedor.cs.bali.compiler.IllegalBaliException;
import edu.nornedor.cs.bali.compiler.MultipleBaliException;
import edu.nornedor.cs.sam.core.AssemblerException;
import edu.nornedor.cs.sam.core.SamAssembler;
import edu.nornedor.cs.sam.core.Sys;
import edu.nornedor.cs.sam.io.SamTokenizer;
import edu.nornedor.cs.sam.io.Tokenizer;
import edu.nornedor.cs.sam.ui.TestScript;
import edu.nornedor.cs.sam.utils.ProgramState;
import edu.nornedor.cs.sam.utils.SamClassLoader;
import edu.nornedor.cs.sam.utils.SamThread;
import edu.nornedor.cs.sam.utils.XMLUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A test script whose tests are Bali programs. Each test is compiled by a BaliCompiler class
 * loaded from disk, and the script can be stored as a zip package.
 */
public class BaliTestScript extends TestScript {

	/**
	 * Points taken off a submission whose compiler printed anything while compiling.
	 */
	protected int illegalIODeduction = 0;

	/**
	 * The most points a grader may give for style.
	 */
	protected int maxStylePoints = 0;

	public int getIllegalIODeduction() {
		return illegalIODeduction;
	}

	public void setIllegalIODeduction(int illegalIODeduction) {
		this.illegalIODeduction = illegalIODeduction;
	}

	public int getMaxStylePoints() {
		return maxStylePoints;
	}

	public void setMaxStylePoints(int maxStylePoints) {
		this.maxStylePoints = maxStylePoints;
	}

	/**
	 * Loads a package (see loadPackage(InputStream)) from a file, which getSourceFile then returns.
	 *
	 * @param toLoad File to load the package from
	 */
	public void loadPackage(File toLoad) throws IOException, TestScriptException {
		InputStream in = new FileInputStream(toLoad);
		try {
			loadPackage(in);
		}
		finally {
			in.close();
		}
		sourceFile = toLoad;
	}

	/**
	 * Load a series of (Bali) test files from a zip file given by an open InputStream.
	 *
	 * @param toLoad InputStream to load test scripts from
	 */
	public void loadPackage(InputStream toLoad) throws IOException, TestScriptException {
		HashMap<String, String> testFiles;
		testFiles = new HashMap<String, String>();
		ZipInputStream zin = new ZipInputStream(toLoad);
		ZipEntry ze;
		boolean xmlFileFound = false;

		try {
			// A package may hold only testscript.xml and entries under tests/, in any order. Any
			// other entry aborts the load. Test files are matched to tests only after every entry
			// has been read.
			while ((ze = zin.getNextEntry()) != null) {
				if (ze.getName().startsWith("tests/")) {
					StringWriter sout = new StringWriter();
					// This reader is left unclosed because closing it would close zin and end the
					// loop. It decodes with the platform default charset.
					InputStreamReader rin = new InputStreamReader(zin);
					char buf[] = new char[256];
					int len;
					while ((len = rin.read(buf, 0, 256)) > 0) {
						sout.write(buf, 0, len);
					}
					sout.close();
					// substring(6) drops the "tests/" prefix, so "tests/a.bali" is keyed as
					// "a.bali". A directory entry is neither stored nor counted.
					if (!ze.isDirectory()) {
						testFiles.put(ze.getName().substring(6), sout.toString());
					}
				}
				else if (ze.getName().equals("testscript.xml")) {
					xmlFileFound = true;
					// The entry is buffered into memory so that load gets a standalone stream
					// holding only this entry.
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					byte buf[] = new byte[256];
					int len;
					while ((len = zin.read(buf, 0, 256)) > 0) {
						bout.write(buf, 0, len);
					}
					bout.close();
					ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
					load(bin);
				}
				else {
					throw new TestScriptException("Illegal entry in package.");
				}
			}
		}
		catch (IOException e) {
			throw new TestScriptException("I/O Error", e);
		}
		if (!xmlFileFound) {
			throw new TestScriptException("No test script in package");
		}
		// The count check and the per-test lookup below together require exactly one file per test
		// and no extra files.
		if (tests.size() != testFiles.size()) {
			throw new TestScriptException("Incorrect number of test files");
		}
		for (Test t : tests) {
			if (!testFiles.containsKey(t.getFileName())) {
				throw new TestScriptException("Missing test: " + t.getFileName());
			}
			((BaliTest) t).setBaliCode(testFiles.get(t.getFileName()));
		}
	}

	/**
	 * Saves Bali test scripts in a zip file containing testscript.xml (the test script) and
	 * tests/(test file) for each test.
	 *
	 * @param out (OutputStream) Output Stream to save to.
	 */
	public void savePackage(OutputStream out) throws TestScriptException {
		ZipOutputStream zout = new ZipOutputStream(out);
		// print writes into whichever entry is currently open, so each print sits between
		// putNextEntry and closeEntry. PrintStream does not throw on write errors, so only entry
		// and close failures reach the catch blocks.
		PrintStream printer = new PrintStream(zout);
		ZipEntry ze;
		try {
			ze = new ZipEntry("testscript.xml");
			StringWriter swrite = new StringWriter();
			// The XML is rendered to a string before the entry is opened, so a failure there
			// leaves the zip without a half-written entry.
			this.save(swrite);
			swrite.close();
			zout.putNextEntry(ze);
			printer.print(swrite.toString());
			zout.closeEntry();
		}
		catch (IOException e) {
			throw new TestScriptException("Error writing test script", e);
		}
		for (Test t : tests) {
			BaliTest bt = (BaliTest) t;
			// This uses the same tests/ prefix that loadPackage strips, so a saved package
			// reloads.
			ze = new ZipEntry("tests/" + bt.getFileName());
			try {
				zout.putNextEntry(ze);
				// A test whose code was never set is written as the text null.
				printer.print(bt.getBaliCode());
				zout.closeEntry();
			}
			catch (IOException e) {
				throw new TestScriptException("Could not write test file", e);
			}
		}
		try {
			// Closing printer also closes zout and the caller's stream.
			printer.close();
			zout.close();
		}
		catch (IOException e) {
			throw new TestScriptException("Error closing file", e);
		}
	}

	/**
	 * Reads the illegal I/O deduction and the style points kept on the testscript element; a
	 * missing attribute leaves 0.
	 */
	@Override
	protected void processScript(Element root) throws TestScriptException {
		try {
			illegalIODeduction = root.hasAttribute("illegaliodeduction") ? Integer.parseInt(root
					.getAttribute("illegaliodeduction")) : 0;
			maxStylePoints = root.hasAttribute("stylepoints") ? Integer.parseInt(root
					.getAttribute("stylepoints")) : 0;
		}
		catch (NumberFormatException e) {
			throw new TestScriptException("Invalid format for script options");
		}
	}

	/**
	 * Processes a single test referenced by a given element. This element must be formatted properly
	 * for a BaliTest or and exception will be thrown.
	 *
	 * @param e (Element) Element containing a test as input.
	 */
	@Override
	protected Test processTest(Element e) throws TestScriptException {
		String fileName = e.getAttribute("filename");
		if (fileName == null) {
			throw new TestScriptException("Invalid filename for test");
		}
		BaliTest t = new BaliTest(fileName);
		t.setScriptFile(this);
		String type = e.getAttribute("type");
		// DOM returns an empty string for a missing attribute, so the length check is what rejects
		// it.
		if ((type == null) || (type.length() == 0)) {
			throw new TestScriptException("Missing type for test");
		}
		BaliTest.TestType testType;
		if (type.equals("noerror")) {
			testType = BaliTest.TestType.NOERROR;
		}
		else if (type.equals("syntaxerror")) {
			testType = BaliTest.TestType.ERROR_SYNTAX;
		}
		else if (type.equals("semanticerror")) {
			testType = BaliTest.TestType.ERROR_SEMANTIC;
		}
		else {
			throw new TestScriptException("Invalid type for test");
		}
		t.testType = testType;

		String pointsS = e.getAttribute("points");
		if ((pointsS == null) || (pointsS.length() == 0)) {
			throw new TestScriptException("Missing points for test");
		}
		int points;
		try {
			// Any int is accepted, including zero and negative values.
			points = Integer.parseInt(pointsS);
		}
		catch (NumberFormatException e1) {
			throw new TestScriptException("Invalid format for points");
		}
		t.points = points;

		// This matches io elements at any depth, in document order. That order becomes the order
		// of the read and write values.
		NodeList l = e.getElementsByTagName("io");
		for (int i = 0; i < l.getLength(); i++) {
			Element io = (Element) l.item(i);
			String classParam = io.getAttribute("class");
			String typeParam = io.getAttribute("type");

			if ((classParam == null) || (typeParam == null)) {
				throw new TestScriptException("Each io object must have a class and type");
			}
			NodeList list = io.getChildNodes();
			// The element must have exactly one child, and it must be a text node. An empty
			// element, mixed comments, or a CDATA section is rejected.
			if ((list.getLength() > 1) || (list.item(0) == null)
					|| (list.item(0).getNodeType() != Node.TEXT_NODE)) {
				throw new TestScriptException("Each IO object must have a value");
			}
			Text data = (Text) list.item(0);
			String dataString = data.getData();
			Object dataObject;
			if (typeParam.equals("int")) {
				try {
					// int, ma and pa all parse as int and differ only in their wrapper class.
					dataObject = new Test.INT(Integer.parseInt(dataString));
				}
				catch (NumberFormatException e1) {
					throw new TestScriptException("Error parsing integer data");
				}
			}
			else if (typeParam.equals("ma")) {
				try {
					dataObject = new Test.MA(Integer.parseInt(dataString));
				}
				catch (NumberFormatException e1) {
					throw new TestScriptException("Error parsing integer data");
				}
			}
			else if (typeParam.equals("pa")) {
				try {
					dataObject = new Test.PA(Integer.parseInt(dataString));
				}
				catch (NumberFormatException e1) {
					throw new TestScriptException("Error parsing integer data");
				}
			}
			else if (typeParam.equals("float")) {
				try {
					dataObject = new Test.FLOAT(Float.parseFloat(dataString));
				}
				catch (NumberFormatException e1) {
					throw new TestScriptException("Error parsing float data");
				}
			}
			else if (typeParam.equals("char")) {
				// A character is either one literal character or a two-character backslash escape.
				if ((dataString == null)
						|| ((dataString.length() != 1) && (dataString.length() != 2))) {
					throw new TestScriptException("One-letter String required for " + "Characters");
				}
				if ((dataString.length() == 2) && (dataString.charAt(0) != '\\')) {
					throw new TestScriptException("Two character Character "
							+ "strings must be escape sequences");
				}
				if (dataString.length() == 2) {
					/*
					 * Parse escape Sequence
					 */
					switch (dataString.charAt(1)) {
						case 'n':
							dataObject = new Test.CH('\n');
							break;
						case 't':
							dataObject = new Test.CH('\t');
							break;
						case '\\':
							dataObject = new Test.CH('\\');
							break;
						case 'r':
							dataObject = new Test.CH('\r');
							break;
						default:
							throw new TestScriptException("Invalid Escape Expression");
					}
				}
				else {
					dataObject = new Test.CH(dataString.charAt(0));
				}
			}
			else if (typeParam.equals("string")) {
				// Strings are kept exactly as written, with no escape processing.
				dataObject = dataString;
			}
			else {
				throw new TestScriptException("IO objects must be of type int, "
						+ "char, or float");
			}
			// This relies on getReturnValue staying null until the first return value is set.
			if (classParam.equals("return") && (t.getReturnValue() != null)) {
				throw new TestScriptException("Only one return value per test " + "allowed");
			}
			// Strings may be read or written but never returned.
			if (classParam.equals("return") && typeParam.equals("string")) {
				throw new TestScriptException("String return values are not allowed");
			}
			if (classParam.equals("return")) {
				t.setReturnValue(dataObject);
			}
			else if (classParam.equals("read")) {
				t.addToRead(dataObject);
			}
			else if (classParam.equals("write")) {
				t.addToWrite(dataObject);
			}
			else {
				throw new TestScriptException("IO objects must be of class return," + " read, or write");
			}
		}
		// This is checked after all io elements are read. Only NOERROR tests must declare a return
		// value; error tests may omit it.
		if ((t.getReturnValue() == null) && (t.testType == BaliTest.TestType.NOERROR)) {
			throw new TestScriptException("All test scripts must have a return " + "value specified -"
					+ " " + t.getFileName());
		}
		return t;
	}

	/**
	 * Save test script to given Writer (just writes a .xml file)
	 *
	 * @param out Output stream to save to
	 */
	public void save(Writer out) throws TestScriptException {
		Document xmlDoc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			xmlDoc = builder.newDocument();
		}
		catch (ParserConfigurationException e) {
			throw new TestScriptException("Error with Java XML");
		}
		Element rootElem = xmlDoc.createElement("testscript");
		rootElem.setAttribute("version", "1.0");
		rootElem.setAttribute("illegaliodeduction", Integer.toString(illegalIODeduction));
		rootElem.setAttribute("stylepoints", Integer.toString(maxStylePoints));
		xmlDoc.appendChild(rootElem);
		for (int i = 0; i < tests.size(); i++) {
			BaliTest t = (BaliTest) tests.get(i);
			Element testElem = xmlDoc.createElement("test");
			testElem.setAttribute("filename", t.getFileName());
			// Only the three types with code names can be written here. Those are exactly the
			// strings processTest accepts, so saved scripts reload.
			testElem.setAttribute("type", t.getTestType().codeName());
			testElem.setAttribute("points", Integer.toString(t.getPoints()));
			addIOType(xmlDoc, testElem, "read", t.getRead());
			addIOType(xmlDoc, testElem, "write", t.getWrite());
			addIO(xmlDoc, testElem, "return", t.getReturnValue());
			rootElem.appendChild(testElem);
		}
		XMLUtils.writeXML(xmlDoc, new PrintWriter(new BufferedWriter(out)));
	}

	/**
	 * Save test script to a file (just writes a .xml file)
	 *
	 * @param toSave File to save script to
	 * @throws TestScriptException If the file cannot be opened or the XML cannot be generated
	 */
	@Override
	public void save(File toSave) throws TestScriptException {
		FileWriter out;
		try {
			out = new FileWriter(toSave);
		}
		catch (IOException e) {
			throw new TestScriptException("Error writing XML file");
		}
		this.save(out);
	}

	/**
	 * The BaliTest class is a subclass of Test that has BaliCode and points associated with it
	 */
	public static class BaliTest extends Test {
		/**
		 * This enum is used to specify the type of something, such as the type of a test.
		 */
		public static enum TestType {
			/**
			 * NOERROR, ERROR_SYNTAX and ERROR_SEMANTIC can be test types read from a script. The
			 * four types with a null code name arise only as compiler results.
			 */
			NOERROR("noerror", "No Error"), ERROR_SYNTAX("syntaxerror",
			                                             "Syntax Error"), ERROR_SEMANTIC("semanticerror",
			                                                                             "Semantic Error"), ERROR_COMPILE(
					null, "Compilation Error"), ERROR_MULTIPLE(null, "Multiple Errors Reported"), ERROR_RUNTIME(
					null, "Runtime Error"), ERROR_INTERRUPT(null, "Interrupted");

			private final String codeName;
			private final String prettyName;

			private TestType(String codeName, String prettyName) {
				this.codeName = codeName;
				this.prettyName = prettyName;
			} // TestType(String, String)

			/**
			 * This method returns the code specific name of the TestType.
			 *
			 * @return The internal name used in coding.
			 */
			public String codeName() {
				return codeName;
			} // codeName()

			/**
			 * This method returns the human readable name of the TestType associated with the TestType
			 *
			 * @return The pretty name printed for the user.
			 */
			@Override
			public String toString() {
				// This is the display name. Use codeName when writing a script.
				return prettyName;
			} // toString()
		} // enum TestType

		/**
		 * The type of this test.
		 */
		protected TestType testType;

		/**
		 * The number of points this test is worth.
		 */
		protected int points;

		/**
		 * The Bali code of the test
		 */
		protected String baliCode;

		/**
		 * The error thrown by the compiler executed on this test
		 */
		protected Throwable error;

		/**
		 * This is the TestType reported by the compiler when this test is compiled.
		 */
		protected TestType compilerResult;

		/**
		 * The MASM code generated by this test
		 */
		protected String generatedCode;

		/**
		 * Creates a BaliTest object named fileName
		 *
		 * @param fileName Name of the test
		 */
		public BaliTest(String fileName) {
			super(fileName);
			testType = null;
			baliCode = null;
			points = 0;
			error = null;
			compilerResult = null;
			generatedCode = null;
		}

		/**
		 * Sets the Bali code associated with this test to the code supplied.
		 *
		 * @param baliCode Code to assign to baliCode field
		 */
		public void setBaliCode(String baliCode) {
			this.baliCode = baliCode;
		}

		/**
		 * Returns the Bali source code associated with this test.
		 *
		 * @return Bali source code associated with this test
		 */
		public String getBaliCode() {
			return baliCode;
		}

		/**
		 * Loads Bali code from the file whose name is given by fileName field in Test class.
		 *
		 * @throws IOException If there is an error reading in from the file.
		 */
		public void loadBaliCode() throws IOException {
			loadBaliCode(new FileReader(getFileName()));
		}

		/**
		 * This is the same as loadBaliCode() but the Reader is provided instead of being read in from a
		 * file by this object
		 *
		 * @param unbufIn (Reader) The reader being used to read in the Bali code
		 * @throws IOException If there is a problem reading in the code from the Reader
		 */
		public void loadBaliCode(Reader unbufIn) throws IOException {
			BufferedReader in = new BufferedReader(unbufIn);
			StringWriter stringOut = new StringWriter();
			char buf[] = new char[256];
			// If reading fails partway, baliCode is left as an empty string rather than its
			// earlier value.
			baliCode = "";
			int len;
			try {
				while ((len = in.read(buf, 0, 256)) > 0) {
					stringOut.write(buf, 0, len);
				}
				stringOut.close();
				baliCode = stringOut.toString();
			}
			finally {
				// This closes the caller's Reader, whether or not the read succeeds.
				in.close();
			}
		}

		/**
		 * Returns true if the compiler result differs from the expected test type, or, for NOERROR
		 * tests, if the program run reported an error. Overridden since Bali tests use different
		 * criteria to determine whether a test was successful.
		 *
		 * @return True if the test failed, otherwise false.
		 */
		@Override
		public boolean error() {
			// A NOERROR test passes only when the compiler also reports NOERROR and the program
			// run reports no error. An error test passes when the compiler reports the same error
			// kind, and no run is checked. For example, a syntaxerror test passes when compile
			// throws BaliSyntaxException.
			if (testType == TestType.NOERROR) {
				if (testType != compilerResult) {
					return true;
				}
				else {
					return super.error();
				}
			}
			else {
				if (testType != compilerResult) {
					return true;
				}
				else {
					return false;
				}
			}
		}

		/**
		 * No step information is saved for Bali Tests, so this method does nothing
		 */
		@Override
		public void addStep(ProgramState step) {
		}

		/**
		 * Compiles the Bali program into MASM code, storing the result into generatedCode.
		 *
		 * @param compilerLocation (File) The location of the compiler that will be used to compile the
		 *        Bali program.
		 * @throws TestScriptException If there is a problem loading, accessing, or running the compiler.
		 */
		public void compile(File compilerLocation) throws TestScriptException {
			// Results of an earlier compile and run would otherwise decide this one.
			resetState();
			try {
				// Tokenizes the stored source, so setBaliCode or loadBaliCode must come first.
				Tokenizer in = new SamTokenizer(new StringReader(baliCode));

				// A new loader is built on every call, with this class's loader as parent.
				ClassLoader cl = new SamClassLoader(compilerLocation, this.getClass().getClassLoader());

				CS212Compiler c;
				try {
					// The compiler must be a class named BaliCompiler in the default package. It
					// needs a public no-argument constructor and must implement CS212Compiler.
					c = (CS212Compiler) cl.loadClass("BaliCompiler").newInstance();
					try {
						generatedCode = c.compile(in);
					}
					catch (Throwable err) {
						error = err;
					}
				}
				catch (InstantiationException err) {
					throw new TestScriptException("Could not instantiate compiler", err);
				}
				catch (IllegalAccessException err) {
					throw new TestScriptException("Could not instantiate compiler", err);
				}
				catch (ClassNotFoundException err) {
					throw new TestScriptException("Could not instantiate compiler", err);
				}

				// RuntimeException is tested before the IllegalBaliException branch.
				if (error instanceof RuntimeException) {
					compilerResult = TestType.ERROR_RUNTIME;
				}
				else if (error instanceof IllegalBaliException) {
					if (error instanceof BaliSyntaxException) {
						compilerResult = TestType.ERROR_SYNTAX;
					}
					else if (error instanceof BaliSemanticException) {
						compilerResult = TestType.ERROR_SEMANTIC;
					}
					else if (error instanceof MultipleBaliException) {
						MultipleBaliException me = (MultipleBaliException) error;
						// Only the first contained error decides the result. For example,
						// [semantic, syntax] gives ERROR_SEMANTIC. An empty list, or a first error
						// of another kind, leaves compilerResult null.
						if (me.countErrors() > 0) {
							IllegalBaliException be = me.getErrors().get(0);
							if (be instanceof BaliSyntaxException) {
								compilerResult = TestType.ERROR_SYNTAX;
							}
							else if (be instanceof BaliSemanticException) {
								compilerResult = TestType.ERROR_SEMANTIC;
							}
						}
					}
				}
				else if ((error == null) && (generatedCode != null)) {
					compilerResult = TestType.NOERROR;
				}
				else {
					compilerResult = TestType.ERROR_COMPILE;
				}
			}
			catch (IOException e) {
				throw new TestScriptException("I/O Error", e);
			}
		}

		/**
		 * This method takes the generatedCode and assembles it, storing it in the code field.
		 *
		 * @throws TestScriptException If there is a problem assembling the generated code.
		 */
		@Override
		public void assemble() throws TestScriptException {
			try {
				// Assembles the output of the last compile, so it is only meaningful after compile
				// has produced code.
				code = SamAssembler.assemble(new BufferedReader(new StringReader(generatedCode)));
			}
			catch (FileNotFoundException e) {
				throw new TestScriptException("Could not find test (" + getFileName() + ")");
			}
			catch (AssemblerException e) {
				throw new TestScriptException("Assembler reported error with test " + getFileName());
			}
			catch (IOException e) {
				throw new TestScriptException("I/O Error while reading test");
			}
		}

		/**
		 * Returns number of points this test is worth.
		 *
		 * @return Number of points this test is worth.
		 */
		public int getPoints() {
			return points;
		}

		/**
		 * Sets the points associated with this test
		 *
		 * @param points The number of points to be assigned to this test
		 */
		public void setPoints(int points) {
			this.points = points;
		}

		/**
		 * This method returns the TestType of how the compiler compiled this file
		 *
		 * @return How the Bali compiler interpreted the test
		 */
		public TestType getCompilerResult() {
			return compilerResult;
		}

		/**
		 * This method returns the Throwable that occurred (if there was one), NULL otherwise.
		 *
		 * @return The error that occurred during compilation
		 */
		public Throwable getError() {
			return error;
		}

		/**
		 * This method returns the generatedCode (assuming a compilation that doesn't fail)
		 *
		 * @return The MASM generated by this test
		 */
		public String getGeneratedCode() {
			return generatedCode;
		}

		/**
		 * Returns the type of the test currently being looked at.
		 *
		 * @return The type of the test as a TestType.
		 */
		public TestType getTestType() {
			return testType;
		}

		/**
		 * Sets the type of this test
		 *
		 * @param testType The TestType to be assigned to this test
		 */
		public void setTestType(TestType testType) {
			this.testType = testType;
		}

		/**
		 * Runs the generated code on sys when the last compile gave NOERROR and code; otherwise runs
		 * nothing. Code that does not assemble gives ERROR_COMPILE, a run that ends in a machine
		 * error ERROR_RUNTIME, and a run stopped by thread ERROR_INTERRUPT.
		 *
		 * @return The run's status, or PASSED or FAILED for a test that is not run
		 */
		@Override
		public int run(Sys sys, TestThread thread) throws TestScriptException {
			if ((compilerResult != TestType.NOERROR) || (generatedCode == null)) {
				return error() ? FAILED : PASSED;
			}
			int status;
			try {
				status = super.run(sys, thread);
			}
			catch (TestScriptException e) {
				error = e;
				compilerResult = TestType.ERROR_COMPILE;
				return FAILED;
			}
			if (status == MACHINE_ERROR) {
				compilerResult = ((thread != null) && thread.interruptRequested()) ? TestType.ERROR_INTERRUPT
						: TestType.ERROR_RUNTIME;
			}
			return status;
		}

		/**
		 * Forgets the results of the last compile and run.
		 */
		public void resetState() {
			error = null;
			compilerResult = null;
			generatedCode = null;
			code = null;
			actualReturnValue = null;
			stackCleared = false;
			ioSuccessful = false;
			runError = null;
		}

		/**
		 * Returns the points this test earns from its own last compile and run.
		 *
		 * @return As gradedPointValue(BaliTestResult), -1 if the test was not compiled
		 */
		public int gradedPointValue() {
			return gradedPointValue((compilerResult == null) ? null : new BaliTestResult(this, false));
		}

		/**
		 * Returns the points a result earns on this test: all of them if it passes, 0 if it fails.
		 * A no-error test passes when the result compiled without error, returned the expected
		 * value, cleared the stack and did the expected I/O; an error test passes when the compiler
		 * reported its type of error.
		 *
		 * @param tr The result, or null
		 * @return The points, or -1 when there is no result or it was never compiled
		 */
		public int gradedPointValue(BaliTestResult tr) {
			if ((tr == null) || (tr.getCompilerResult() == null)) {
				return -1;
			}
			if (testType != TestType.NOERROR) {
				return (tr.getCompilerResult() == testType) ? points : 0;
			}
			boolean passed = (tr.getCompilerResult() == TestType.NOERROR)
					&& (getReturnValue() != null) && getReturnValue().equals(tr.getReturnValue())
					&& tr.isStackCleared() && tr.isIOSuccessful();
			return passed ? points : 0;
		}

		/**
		 * Returns a readable report of a result on this test.
		 *
		 * @param tr The result, or null
		 * @return The report
		 */
		public String getTextResults(BaliTestResult tr) {
			StringWriter sw = new StringWriter();
			PrintWriter out = new PrintWriter(sw);
			out.println("Test: " + getFileName());
			out.println("Expected: " + testType);
			if ((tr == null) || (tr.getCompilerResult() == null)) {
				out.println("Not run");
				out.flush();
				return sw.toString();
			}
			out.println("Compiler result: " + tr.getCompilerResult());
			if (tr.getError() != null) {
				out.println("Error: " + tr.getError());
			}
			if (testType == TestType.NOERROR) {
				out.println("Expected return value: " + getReturnValue());
				out.println("Returned value: " + tr.getReturnValue());
				out.println("Stack cleared: " + (tr.isStackCleared() ? "Yes" : "No"));
				out.println("I/O successful: " + (tr.isIOSuccessful() ? "Yes" : "No"));
			}
			out.println("Illegal I/O: " + (tr.getIllegalIO() ? "Yes" : "No"));
			out.println("Points: " + gradedPointValue(tr) + " of " + points);
			if (tr.getGeneratedCode() != null) {
				out.println();
				out.println("Generated code:");
				out.println(tr.getGeneratedCode());
			}
			out.flush();
			return sw.toString();
		}
	}

	/**
	 * What one compile and run of a BaliTest gave, kept apart from the test so it can be stored.
	 */
	public static class BaliTestResult implements Serializable {
		private static final long serialVersionUID = 1L;

		private String testName;

		private BaliTest.TestType compilerResult;

		private Object returnValue = null;

		private boolean stackCleared = false;

		private boolean ioSuccessful = false;

		private boolean illegalIO = false;

		private String generatedCode = null;

		private String error = null;

		/**
		 * Takes the results of the test's last compile and, if it ran, run.
		 *
		 * @param test The test
		 * @param illegalIO True if the compiler printed anything while compiling
		 */
		public BaliTestResult(BaliTest test, boolean illegalIO) {
			testName = test.getFileName();
			compilerResult = test.getCompilerResult();
			returnValue = test.getActualReturnValue();
			stackCleared = test.isStackCleared();
			ioSuccessful = test.isIOSuccessful();
			this.illegalIO = illegalIO;
			generatedCode = test.getGeneratedCode();
			error = (test.getError() != null) ? test.getError().toString() : test.getRunError();
		}

		/**
		 * A result that never ran to an end, such as ERROR_INTERRUPT.
		 *
		 * @param test The test
		 * @param compilerResult What to report as the compiler result
		 */
		public BaliTestResult(BaliTest test, BaliTest.TestType compilerResult) {
			testName = test.getFileName();
			this.compilerResult = compilerResult;
		}

		public String getTestName() {
			return testName;
		}

		public BaliTest.TestType getCompilerResult() {
			return compilerResult;
		}

		/**
		 * @return The value the run returned, or null
		 */
		public Object getReturnValue() {
			return returnValue;
		}

		public boolean isStackCleared() {
			return stackCleared;
		}

		public boolean isIOSuccessful() {
			return ioSuccessful;
		}

		public boolean getIllegalIO() {
			return illegalIO;
		}

		public String getGeneratedCode() {
			return generatedCode;
		}

		/**
		 * @return The compiler's or the machine's error, or null
		 */
		public String getError() {
			return error;
		}
	}

	/**
	 * Subclass of TestThread that is able to run Bali tests.
	 */
	public static class BaliTestThread extends TestThread {
		/**
		 * Create a TestThread to run Bali tests
		 *
		 * @param parent (ThreadParent) Parent thread of this one
		 * @param sys (Sys) Sam virtual machine
		 * @param tests (List<? extends Test>) Tests to run
		 */
		public BaliTestThread(SamThread.ThreadParent parent, Sys sys, List<? extends Test> tests) {
			super(parent, sys, tests);
		}

		/**
		 * Runs every BaliTest one at a time using the run method of the test. Since the compilation
		 * must load a new class file, it is best to perform this in a separate thread (which is the
		 * purpose of this class).
		 */
		@Override
		public void execute() throws TestScriptException {
			SamThread.ThreadParent parent = getParent();
			for (int i = 0; i < tests.size(); i++) {
				// Interrupts are checked only between tests, so a running test always finishes
				// first. Event codes are 0 for interrupted and 2 for all done, with each test's
				// own status reported in between.
				if (interruptRequested()) {
					// event code 0: interrupted
					parent.threadEvent(0, null);
					return;
				}
				BaliTest test = (BaliTest) tests.get(i);
				// can throw TestScriptException:
				int status = test.run(sys, this);
				parent.threadEvent(status, null);
			}
			// event code 2: all tests completed
			parent.threadEvent(2, null);
		}
	}
}
