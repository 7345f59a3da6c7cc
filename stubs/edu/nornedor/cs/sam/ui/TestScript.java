// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.ui;

import edu.nornedor.cs.sam.core.Program;
import edu.nornedor.cs.sam.core.Sys;
import edu.nornedor.cs.sam.core.SystemException;
import edu.nornedor.cs.sam.utils.ProgramState;
import edu.nornedor.cs.sam.utils.SamThread;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A named list of tests, each a program run on the machine and checked against the return value
 * and I/O it should give. Kept as XML: a testscript element holding one test element per test.
 */
public abstract class TestScript {
	/**
	 * The tests, in order.
	 */
	protected List<Test> tests = new ArrayList<Test>();

	/**
	 * The file this script was loaded from, or null.
	 */
	protected File sourceFile = null;

	/**
	 * @return The tests, in order (the list itself)
	 */
	public List<Test> getTests() {
		return tests;
	}

	/**
	 * @param name (String) File name of a test
	 * @return The test with that file name, or null
	 */
	public Test getTest(String name) {
		for (Test t : tests) {
			if (t.getFileName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Adds a test at the end.
	 *
	 * @param t (Test) The test
	 * @return False, adding nothing, when a test of that file name is already there
	 */
	public boolean addTest(Test t) {
		if (getTest(t.getFileName()) != null) {
			return false;
		}
		t.setScriptFile(this);
		tests.add(t);
		return true;
	}

	/**
	 * @param index (int) Position of the test to remove
	 */
	public void deleteTest(int index) {
		tests.remove(index);
	}

	/**
	 * @return The file names of the tests, in order
	 */
	public List<String> getTestNames() {
		List<String> names = new ArrayList<String>();
		for (Test t : tests) {
			names.add(t.getFileName());
		}
		return names;
	}

	/**
	 * @return The file this script was loaded from, or null
	 */
	public File getSourceFile() {
		return sourceFile;
	}

	/**
	 * Replaces the tests with those of the XML script read from in. The root element is handed to
	 * processScript, then each test element to processTest.
	 *
	 * @param in (InputStream) The XML script
	 * @throws TestScriptException If the XML cannot be read, is not a test script or holds a bad
	 *         test
	 */
	public void load(InputStream in) throws TestScriptException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		}
		catch (ParserConfigurationException e) {
			throw new TestScriptException("Error with Java XML", e);
		}
		catch (SAXException e) {
			throw new TestScriptException("Invalid XML in test script", e);
		}
		catch (IOException e) {
			throw new TestScriptException("I/O Error", e);
		}
		Element root = doc.getDocumentElement();
		if (!root.getTagName().equals("testscript")) {
			throw new TestScriptException("Not a test script");
		}
		tests.clear();
		processScript(root);
		NodeList l = root.getElementsByTagName("test");
		for (int i = 0; i < l.getLength(); i++) {
			Test t = processTest((Element) l.item(i));
			if (!addTest(t)) {
				throw new TestScriptException("Duplicate test: " + t.getFileName());
			}
		}
	}

	/**
	 * Reads what a script keeps on its root element; this one keeps nothing there.
	 *
	 * @param root (Element) The testscript element
	 * @throws TestScriptException If the element holds bad values
	 */
	protected void processScript(Element root) throws TestScriptException {
	}

	/**
	 * @param e (Element) A test element
	 * @return The test it describes
	 * @throws TestScriptException If the element does not describe a valid test
	 */
	protected abstract Test processTest(Element e) throws TestScriptException;

	/**
	 * Saves the script as XML.
	 *
	 * @param toSave (File) File to write
	 * @throws TestScriptException If it cannot be written
	 */
	public abstract void save(File toSave) throws TestScriptException;

	/**
	 * Adds one io element per value to parent, in order.
	 */
	protected void addIOType(Document doc, Element parent, String ioClass, List<Object> values) {
		for (Object o : values) {
			addIO(doc, parent, ioClass, o);
		}
	}

	/**
	 * Adds an io element of the given class (return, read or write) holding value, with the type
	 * (int, ma, pa, float, char or string) of its class. A null value adds nothing. The characters
	 * newline, tab, return and backslash are written as escapes.
	 */
	protected void addIO(Document doc, Element parent, String ioClass, Object value) {
		if (value == null) {
			return;
		}
		String type;
		String text = value.toString();
		if (value instanceof Test.MA) {
			type = "ma";
		}
		else if (value instanceof Test.PA) {
			type = "pa";
		}
		else if (value instanceof Test.INT) {
			type = "int";
		}
		else if (value instanceof Test.FLOAT) {
			type = "float";
		}
		else if (value instanceof Test.CH) {
			type = "char";
			text = text.replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t")
					.replace("\r", "\\r");
		}
		else {
			type = "string";
		}
		Element io = doc.createElement("io");
		io.setAttribute("class", ioClass);
		io.setAttribute("type", type);
		io.appendChild(doc.createTextNode(text));
		parent.appendChild(io);
	}

	/**
	 * Thrown when a script or one of its tests cannot be loaded, saved or run.
	 */
	public static class TestScriptException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * @param message What went wrong
		 */
		public TestScriptException(String message) {
			super(message);
		}

		/**
		 * @param message What went wrong
		 * @param cause The exception that caused it
		 */
		public TestScriptException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * One test: a program, the values it reads, and the return value and writes it should give.
	 * After run, the actual return value, whether the stack was cleared and whether the I/O went
	 * as expected can be read.
	 */
	public static abstract class Test {
		/** Status returned by run when the test passed. */
		public static final int PASSED = 1;

		/** Status returned by run when the test ran to STOP but failed. */
		public static final int FAILED = 3;

		/** Status returned by run when the machine reported an error. */
		public static final int MACHINE_ERROR = 4;

		private String fileName;

		private TestScript scriptFile = null;

		private Object returnValue = null;

		private List<Object> read = new ArrayList<Object>();

		private List<Object> write = new ArrayList<Object>();

		/**
		 * The assembled program, set by assemble.
		 */
		protected Program code = null;

		/**
		 * The value at stack address 0 when the last run stopped, or null.
		 */
		protected Object actualReturnValue = null;

		/**
		 * True if the last run stopped with only the return value on the stack.
		 */
		protected boolean stackCleared = false;

		/**
		 * True if the last run read every value given and wrote exactly the expected values.
		 */
		protected boolean ioSuccessful = false;

		/**
		 * The machine's error message if the last run ended in one, otherwise null.
		 */
		protected String runError = null;

		/**
		 * @param fileName (String) Name of the test
		 */
		public Test(String fileName) {
			this.fileName = fileName;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setScriptFile(TestScript scriptFile) {
			this.scriptFile = scriptFile;
		}

		/**
		 * @return The expected return value (INT, MA, PA, FLOAT or CH), or null
		 */
		public Object getReturnValue() {
			return returnValue;
		}

		public void setReturnValue(Object returnValue) {
			this.returnValue = returnValue;
		}

		/**
		 * @param o (Object) A value the program reads (INT, MA, PA, FLOAT, CH or String)
		 */
		public void addToRead(Object o) {
			read.add(o);
		}

		public List<Object> getRead() {
			return read;
		}

		/**
		 * @param o (Object) A value the program should write (INT, FLOAT, CH or String)
		 */
		public void addToWrite(Object o) {
			write.add(o);
		}

		public List<Object> getWrite() {
			return write;
		}

		public Object getActualReturnValue() {
			return actualReturnValue;
		}

		public boolean isStackCleared() {
			return stackCleared;
		}

		public boolean isIOSuccessful() {
			return ioSuccessful;
		}

		public String getRunError() {
			return runError;
		}

		/**
		 * Sets code to the assembled program of this test.
		 *
		 * @throws TestScriptException If the program cannot be assembled
		 */
		public abstract void assemble() throws TestScriptException;

		/**
		 * Called after each step of a run; keeps nothing here.
		 *
		 * @param step (ProgramState) What the step looked like
		 */
		public void addStep(ProgramState step) {
		}

		/**
		 * Assembles the program and runs it on sys, giving it the read values, until it stops, the
		 * machine reports an error or thread asks for an interrupt. Records the results.
		 *
		 * @param sys (Sys) The machine
		 * @param thread (TestThread) The thread running the test, or null
		 * @return PASSED, FAILED or MACHINE_ERROR (also on an interrupt)
		 * @throws TestScriptException If the program cannot be assembled
		 */
		public int run(Sys sys, TestThread thread) throws TestScriptException {
			actualReturnValue = null;
			stackCleared = false;
			ioSuccessful = false;
			runError = null;
			assemble();
			sys.load(code);
			List<Object> input = new ArrayList<Object>();
			for (Object o : read) {
				input.add(toMachine(o));
			}
			sys.setInput(input);
			try {
				int steps = 0;
				while (sys.step()) {
					addStep(new ProgramState(steps++, sys.getStackSize()));
					if ((thread != null) && thread.interruptRequested()) {
						runError = "Interrupted";
						return MACHINE_ERROR;
					}
				}
			}
			catch (SystemException e) {
				runError = e.getMessage();
				return MACHINE_ERROR;
			}
			if (sys.getStackSize() > 0) {
				switch (sys.getStackType(0)) {
					case INT:
						actualReturnValue = new INT(sys.getStackInt(0));
						break;
					case MA:
						actualReturnValue = new MA(sys.getStackInt(0));
						break;
					case PA:
						actualReturnValue = new PA(sys.getStackInt(0));
						break;
					case FLOAT:
						actualReturnValue = new FLOAT(sys.getStackFloat(0));
						break;
					case CH:
						actualReturnValue = new CH((char) sys.getStackInt(0));
						break;
				}
			}
			stackCleared = (sys.getStackSize() == 1);
			List<Object> output = new ArrayList<Object>();
			for (Object o : sys.getOutput()) {
				output.add(fromMachine(o));
			}
			ioSuccessful = (sys.getReadCount() == read.size()) && output.equals(write);
			return error() ? FAILED : PASSED;
		}

		/**
		 * @return False only if the last run returned the expected value, cleared the stack and did
		 *         exactly the expected reads and writes
		 */
		public boolean error() {
			boolean returned = (returnValue == null) ? (actualReturnValue == null)
					: returnValue.equals(actualReturnValue);
			return !(returned && stackCleared && ioSuccessful);
		}

		private static Object toMachine(Object o) {
			if (o instanceof INT) {
				return Integer.valueOf(((INT) o).getValue());
			}
			if (o instanceof FLOAT) {
				return Float.valueOf(((FLOAT) o).getValue());
			}
			if (o instanceof CH) {
				return Character.valueOf(((CH) o).getValue());
			}
			return o;
		}

		private static Object fromMachine(Object o) {
			if (o instanceof Integer) {
				return new INT((Integer) o);
			}
			if (o instanceof Float) {
				return new FLOAT((Float) o);
			}
			if (o instanceof Character) {
				return new CH((Character) o);
			}
			return o;
		}

		/**
		 * An integer value.
		 */
		public static class INT implements Serializable {
			private static final long serialVersionUID = 1L;

			private final int value;

			public INT(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}

			@Override
			public boolean equals(Object o) {
				return (o != null) && (o.getClass() == getClass()) && (((INT) o).value == value);
			}

			@Override
			public int hashCode() {
				return value;
			}

			@Override
			public String toString() {
				return Integer.toString(value);
			}
		}

		/**
		 * A memory address.
		 */
		public static class MA extends INT {
			private static final long serialVersionUID = 1L;

			public MA(int value) {
				super(value);
			}
		}

		/**
		 * A program address.
		 */
		public static class PA extends INT {
			private static final long serialVersionUID = 1L;

			public PA(int value) {
				super(value);
			}
		}

		/**
		 * A floating point value.
		 */
		public static class FLOAT implements Serializable {
			private static final long serialVersionUID = 1L;

			private final float value;

			public FLOAT(float value) {
				this.value = value;
			}

			public float getValue() {
				return value;
			}

			@Override
			public boolean equals(Object o) {
				return (o instanceof FLOAT) && (Float.compare(((FLOAT) o).value, value) == 0);
			}

			@Override
			public int hashCode() {
				return Float.hashCode(value);
			}

			@Override
			public String toString() {
				return Float.toString(value);
			}
		}

		/**
		 * A character.
		 */
		public static class CH implements Serializable {
			private static final long serialVersionUID = 1L;

			private final char value;

			public CH(char value) {
				this.value = value;
			}

			public char getValue() {
				return value;
			}

			@Override
			public boolean equals(Object o) {
				return (o instanceof CH) && (((CH) o).value == value);
			}

			@Override
			public int hashCode() {
				return value;
			}

			@Override
			public String toString() {
				return Character.toString(value);
			}
		}
	}

	/**
	 * A thread that runs a list of tests on one machine.
	 */
	public static abstract class TestThread extends SamThread {
		/**
		 * The machine the tests run on.
		 */
		protected Sys sys;

		/**
		 * The tests to run.
		 */
		protected List<? extends Test> tests;

		/**
		 * @param parent (ThreadParent) Receiver of this thread's events
		 * @param sys (Sys) The machine
		 * @param tests (List) The tests to run
		 */
		public TestThread(ThreadParent parent, Sys sys, List<? extends Test> tests) {
			super(parent);
			this.sys = sys;
			this.tests = tests;
		}
	}
}
