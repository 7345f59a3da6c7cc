package edu.nornedor.cs.cs212.ams.io;

import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.sam.ui.TestScript;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * A named set of test scripts kept in one assignment file (FileParams.ASSIGNMENT_EXTENSION). The
 * file is a zip holding one entry per script, named after the script, that holds the script's test
 * package.
 */
public class Assignment {
	/** The file this assignment is kept in */
	private File file;

	/** The test scripts by name, in the order they were added */
	private Map<String, BaliTestScript> testScripts = new LinkedHashMap<String, BaliTestScript>();

	/**
	 * Creates an assignment kept in the given file, reading the file when it exists.
	 * 
	 * @param file
	 *            The assignment file
	 * @throws IOException
	 *             If the file cannot be read or holds a bad test package
	 */
	public Assignment(File file) throws IOException {
		this.file = file;
		if (!file.exists())
			return;
		ZipInputStream in = new ZipInputStream(new FileInputStream(file));
		try {
			ZipEntry ze;
			while ((ze = in.getNextEntry()) != null) {
				// Each package is buffered, because loading it reads its own zip stream to the end.
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				byte[] buf = new byte[256];
				int len;
				while ((len = in.read(buf, 0, 256)) > 0)
					bout.write(buf, 0, len);
				BaliTestScript ts = new BaliTestScript();
				ts.loadPackage(new ByteArrayInputStream(bout.toByteArray()));
				testScripts.put(ze.getName(), ts);
			}
		} catch (TestScript.TestScriptException e) {
			throw new IOException("Invalid test package in assignment: " + e.getMessage());
		} finally {
			in.close();
		}
	}

	/** @return The test scripts by name (the map itself) */
	public Map<String, BaliTestScript> getTestScripts() {
		return testScripts;
	}

	/** @return The test script of that name, or null */
	public BaliTestScript getTestScript(String name) {
		return testScripts.get(name);
	}

	/**
	 * Adds a test script.
	 * 
	 * @return False, adding nothing, for an empty name or one already taken
	 */
	public boolean addTestScript(String name, BaliTestScript script) {
		if (name.length() == 0 || testScripts.containsKey(name))
			return false;
		testScripts.put(name, script);
		return true;
	}

	/** Removes the test script of that name */
	public void removeTestScript(String name) {
		testScripts.remove(name);
	}

	/** Clears the compile and run results held by the tests of the named script */
	public void invalidateTestResults(String name) {
		BaliTestScript ts = testScripts.get(name);
		if (ts == null)
			return;
		for (TestScript.Test t : ts.getTests())
			((BaliTestScript.BaliTest) t).resetState();
	}

	/**
	 * Writes every test script to the assignment file.
	 * 
	 * @throws IOException
	 *             If the file cannot be written
	 */
	public void save() throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		try {
			for (Map.Entry<String, BaliTestScript> e : testScripts.entrySet()) {
				// savePackage closes the stream it is given, so each package is written to memory
				// first.
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				e.getValue().savePackage(bout);
				out.putNextEntry(new ZipEntry(e.getKey()));
				out.write(bout.toByteArray());
				out.closeEntry();
			}
		} catch (TestScript.TestScriptException e) {
			throw new IOException("Could not write test script: " + e.getMessage());
		} finally {
			out.close();
		}
	}
}
