/*
 * Keeps one submission's source files, its group of authors and grading data for each test script,
 * and moves them between disk, a jar archive and a temporary compile directory. Files are first
 * recorded with addFile or addFiles, and loadFiles reads their bytes; load instead fills
 * everything from an archive that save wrote. compileFiles writes the loaded bytes into a
 * temporary directory, runs javac on them and checks that a public BaliCompiler class implementing
 * CS212Compiler was produced. The versions map, keyed by test script name, holds results, style
 * grade, illegal I/O override and late penalty. Most per-script methods need that script to have
 * been created first by initializeTestScript or load.
 */
package edu.nornedor.cs.cs212.ams.io;

import com.sun.tools.javac.Main;

import edu.nornedor.cs.bali.compiler.CS212Compiler;
import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTestResult;
import edu.nornedor.cs.cs212.ams.io.GradingPackage.Grade;
import edu.nornedor.cs.sam.utils.ClassFileLoader;
import edu.nornedor.cs.sam.utils.XMLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JProgressBar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Submissions sort by the netID of their first group member; the Author and Group types below keep
 * members ordered by netID.
 */
public class Submission implements Comparable {
	private String shortName;
	private String displayName;
	private Group group = new Group();
	/**
	 * Keys are paths relative to the submission root with '/' separators, such as "pkg/A.java";
	 * values hold the source File and, once loaded, its bytes.
	 */
	private Hashtable<String, SubmissionFile> files = new Hashtable<String, SubmissionFile>();
	/**
	 * load rejects an archive listing more authors than this unless it is told to raise the limit.
	 */
	private int maxGroupSize = 0;
	private boolean filesLoaded = false;
	private boolean filesCompiled = false;
	/**
	 * Starts as this JVM's properties; load replaces it with the archive's copy, or with null when
	 * the archive has none.
	 */
	private Properties sysProperties = System.getProperties();
	
	/**
	 * One entry per test script name; scripts without an entry make the unchecked getters and
	 * setters below throw NullPointerException.
	 */
	private Map<String, TestScriptData> versions = new HashMap<String, TestScriptData>();

	/**
	 * Created on the first compileFiles call and reused, after emptying, on later calls.
	 */
	private File tempFileDir = null;
	private String readme = null;

	public Submission(String shortName, String displayName, int maxGroupSize) {
		this.shortName = shortName;
		this.displayName = displayName;
		this.maxGroupSize = maxGroupSize;
	}

	public void addGroupMember(String name, String netID, String studentID) {
		group.addGroupMember(new Author(name, netID, studentID));
	}

	public void clearGroupMembers() {
		group.removeAllMembers();
	}

	/**
	 * The script must already have an entry; returns null until a style grade is set or loaded.
	 */
	public Grade getStyleGrade(String testScriptName) {
		return versions.get(testScriptName).styleGrade;
	}

	public void setStyleGrade(String testScriptName, Grade gr) {
		versions.get(testScriptName).styleGrade = gr;
	}

	/**
	 * Returns null both for an unknown name and for a known file whose bytes have not been loaded.
	 */
	public byte[] getFileContents(String name) {
		if (files.containsKey(name))
			return files.get(name).contents;
		return null;
	}

	public void setReadme(String text) {
		readme = text;
	}

	public String getReadme() {
		return readme;
	}

	/**
	 * Only the File is recorded here; its bytes stay null until loadFiles. An existing entry with
	 * the same name is replaced.
	 */
	public void addFile(String name, File f) {
		files.put(name, new SubmissionFile(f));
	}
	
	public File getCompilerDir() {
		return tempFileDir;
	}

	/**
	 * The Hashtable's key set is a live view, so removing a name from it also removes that file.
	 */
	public Set<String> getFileNames() {
		return files.keySet();
	}

	public void removeFile(String name) {
		files.remove(name);
	}

	/**
	 * Drops every entry, unlike clearLoadedFiles, which keeps the entries and discards only their
	 * bytes.
	 */
	public void emptyFiles() {
		files.clear();
		filesLoaded = false;
		filesCompiled = false;
	}

	public void clearLoadedFiles() {
		filesLoaded = false;
		filesCompiled = false;
		for (SubmissionFile f : files.values()) {
			f.contents = null;
		}
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * Each entry must have a File, which holds for entries added with addFile but not for those
	 * read by load.
	 */
	public void loadFiles() throws IOException, FileNotFoundException {
		clearLoadedFiles();

		Enumeration<String> fnames = files.keys();
		while (fnames.hasMoreElements()) {
			String s = fnames.nextElement();
			File f = files.get(s).file;
			String contents = "";
			int size = (int) f.length();
			// Empty files get a zero-length array, so later writes of the contents still have an
			// array to write.
			if (size == 0) {
				files.get(s).contents = new byte[0];
				continue;
			}
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(
					f));
			byte[] buf = new byte[(int) f.length()];
			// Uses a single read call; if it returns fewer bytes than the length, the entry keeps
			// the null contents set by clearLoadedFiles and the loop moves on.
			if (in.read(buf, 0, size) != size) {
				in.close();
				continue;
			}
			in.close();
			files.get(s).contents = buf;
		}
		filesLoaded = true;
	}

	/**
	 * Runs the checks and steps in order, moving the progress bar through 0, 5, 10, 15, 30, 60,
	 * 70, 85 and 100. Each rejected check prints its reason and returns with filesCompiled still
	 * false. I/O errors propagate, and javac classes missing at run time become a
	 * ClassNotFoundException.
	 */
	public void compileFiles(PrintWriter out, JProgressBar bar)
			throws IOException, ClassNotFoundException {
		filesCompiled = false;
		if (bar != null)
			bar.setValue(0);

		// Maps each stored name to the file written for it; its values become the javac file
		// arguments.
		Hashtable<String, File> tempFiles = new Hashtable<String, File>();

		// check BC.java
		out.print("Checking for BC.java...");
		// Matches only the exact top-level key, so a nested "pkg/BC.java" is not caught here.
		if (files.containsKey("BC.java")) {
			out.println("Found");
			out.println("BC.java is not allowed to be submitted");
			out.println("Please remove it from the list of files");
			out.println("using the previous panel and retry compilation.");
			out.flush();
			return;
		} else {
			out.println("Not Found");
			out.flush();
		}
		if (bar != null)
			bar.setValue(5);

		// check edu.nornedor.cs.*
		out.print("Checking for files in edu.nornedor.cs...");
		boolean badFilesFound = false;
		// The header is printed once, at the first offending name, and each offending name is
		// listed after it.
		Enumeration<String> fnames = files.keys();
		while (fnames.hasMoreElements()) {
			String s = fnames.nextElement();
			if (s.startsWith("edu/nornedor/cs/")) {
				if (!badFilesFound) {
					out.println("Found");
					out
							.println("Files in edu.nornedor.cs.* may not be submitted");
					out.println("Please remove these files from the list of files");
					out.println("using the previous panel and retry compilation.");
					badFilesFound = true;
				}
				out.println(s);
			}
			out.flush();
		}
		if (badFilesFound)
			return;
		else {
			out.println("None Found");
			out.flush();
		}
		if (bar != null)
			bar.setValue(10);
		out.println("");

		// create temporary directory
		if (tempFileDir == null) {
			out.println("Creating temporary directory...");
			out.flush();
			// createTempFile reserves a unique name as a file; that file is deleted and recreated
			// as a directory of the same name.
			tempFileDir = File.createTempFile("cs212", null);
			if (!tempFileDir.delete()) {
				out.println("Could not delete temporary file.");
				out.flush();
				return;
			}
			if (!tempFileDir.mkdir()) {
				out.println("Could not create temporary directory.");
				out.flush();
				return;
			}
			// Files registered later with deleteOnExit are deleted before this directory at exit,
			// because the JVM deletes in reverse order of registration.
			tempFileDir.deleteOnExit();
		} else {
			out.println("Clearing temporary directory...");
			// Reuses the existing directory and removes its previous contents so stale classes
			// cannot be loaded.
			clearCompilerDir();
		}

		out.println("");
		out.flush();
		if (bar != null)
			bar.setValue(15);

		// write files
		out.println("Writing temporary files...");
		out.flush();
		Enumeration<String> fnames1 = files.keys();
		while (fnames1.hasMoreElements()) {
			String s = fnames1.nextElement();
			// The bytes must be non-null, so loadFiles or load has to have run first.
			byte[] code = files.get(s).contents;
			// stored names use '/', convert them to the platform separator
			File f = new File(tempFileDir, s.replace('/', File.separatorChar));
			// The trailing separator keeps a sibling such as "cs2121234x" from passing the prefix
			// test. Names like "../x" that resolve outside the directory throw, but files written
			// earlier in the loop remain.
			if (!f.getCanonicalPath().startsWith(
					tempFileDir.getCanonicalPath() + File.separator))
				throw new IOException("Invalid file name '" + s + "'");
			// Creates the package subdirectories a path such as "pkg/sub/A.java" needs.
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			tempFiles.put(s, f);
			f.deleteOnExit();
			BufferedOutputStream outFile = new BufferedOutputStream(
					new FileOutputStream(f));
			outFile.write(code, 0, code.length);
			outFile.close();
			out.println(s);
			out.flush();
		}

		out.println("");
		out.flush();
		if (bar != null)
			bar.setValue(30);

		// compile files
		out.println("Compiling files...");
		out.flush();
		// Two leading options plus one path for each file; for three files the array holds five
		// strings.
		String[] args = new String[files.size() + 2];
		args[0] = "-sourcepath";
		args[1] = tempFileDir.toString();
		int i = 2;
		Collection<File> tFiles = tempFiles.values();
		for (File tFile : tFiles) {
			args[i] = tFile.toString();
			i++;
		}
		StringWriter compilerOut = new StringWriter();
		try {
			// javac returns non-zero when compilation fails; its messages go to the StringWriter
			// and are copied to out only on failure. This path leaves the temporary directory
			// uncleared.
			if (Main.compile(args, new PrintWriter(compilerOut)) != 0) {
				out.println(compilerOut.toString());
				out.println("File compilation unsuccessful");
				out.flush();
				return;
			}
		} catch (NoClassDefFoundError e) {
			// Raised when the javac classes cannot be found at run time; the directory is emptied
			// and the error is wrapped.
			out.println("Error: Java compiler could not be executed");
			out.flush();
			clearCompilerDir();
			throw new ClassNotFoundException("Compiler Error", e);
		}
		out.println("File compilation complete");
		out.println("");
		out.flush();
		if (bar != null)
			bar.setValue(60);

		// check for bali compiler
		if (!files.containsKey("BaliCompiler.java")) {
			// Requires the top-level key "BaliCompiler.java", so the class is expected in the
			// default package.
			out.println("Error: BaliCompiler class not found");
			out.flush();
			clearCompilerDir();
			return;
		}

		out.println("Loading BaliCompiler Class...");
		out.flush();
		// The loader is built with this class's own loader as its parent.
		ClassFileLoader cl = new ClassFileLoader(getClass().getClassLoader());
		// The compiled class is looked for at the root of the temporary directory, matching the
		// default-package source checked above.
		File baliCompilerFile = new File(tempFileDir, "BaliCompiler.class");
		if (!baliCompilerFile.exists()) {
			out.println("Error");
			out.println("Error: BaliCompiler class not readable");
			out.flush();
			clearCompilerDir();
			return;
		}
		@SuppressWarnings("rawtypes")
		Class baliCompilerClass;
		try {
			// A missing class and a class that refers to unavailable classes are reported
			// separately, and each empties the directory.
			baliCompilerClass = cl.getClass(baliCompilerFile, "BaliCompiler");
		} catch (ClassNotFoundException e) {
			clearCompilerDir();
			out.println("Error");
			out.println("Error: Could not load BaliCompiler Class ("
					+ e.getMessage() + ")");
			out.flush();
			return;
		} catch (NoClassDefFoundError e) {
			clearCompilerDir();
			out.println("Error");
			out
					.println("Error: BaliCompiler class using invalid classes ("
							+ e.getMessage() + ")");
			out.flush();
			return;
		}
		out.println("Success");
		out.println("");
		if (bar != null)
			bar.setValue(70);

		out.print("Checking if BaliCompiler is marked public...");
		out.flush();
		if (!Modifier.isPublic(baliCompilerClass.getModifiers())) {
			out.println("Error");
			out.flush();
			clearCompilerDir();
			return;
		}
		out.println("Success");
		out.flush();
		if (bar != null)
			bar.setValue(85);

		out.print("Checking if BaliCompiler implements CS212Compiler...");
		out.flush();
		@SuppressWarnings("rawtypes")
		Class[] baliCompilerInterfaces = baliCompilerClass.getInterfaces();
		// Reuses i from the argument loop: the scan stops at a match, so i equal to the length
		// means no match. getInterfaces lists only the interfaces the class declares directly.
		for (i = 0; i < baliCompilerInterfaces.length; i++)
			if (baliCompilerInterfaces[i].equals(CS212Compiler.class))
				break;
		if (i >= baliCompilerInterfaces.length) {
			out.println("Error");
			out.flush();
			clearCompilerDir();
			return;
		}
		out.println("Success");
		out.println("");
		out.flush();

		filesCompiled = true;
		out.println("File validation complete");
		out.flush();
		if (bar != null)
			bar.setValue(100);
	}

	/**
	 * Reads one "name:value" line and returns the text after the first colon. For example,
	 * "version:3" with name "version" gives "3", and "version:" gives "". Throws at end of input,
	 * when the line has no colon, or when the part before the colon differs from name.
	 */
	public static String processConfigLine(BufferedReader in, String name)
			throws IOException {
		String line;
		line = in.readLine();
		if (line == null)
			throw new IOException("Could not read line");
		int pos = line.indexOf(':');
		if (pos < 0 || pos >= line.length())
			throw new IOException("Missing :");
		String start = line.substring(0, pos);
		String end = line.substring(pos + 1);
		if (!start.equals(name))
			throw new IOException("Did not match name");
		return end;
	}

	/**
	 * Keeps the stored short name and group size limit, so an archive that differs from either is
	 * rejected.
	 */
	public void load(InputStream in, Collection<String> testScriptNames,
			boolean ignoreGrade) throws IOException {
		load(in, testScriptNames, ignoreGrade, false, false);
	}

	/**
	 * Reads an archive written by save. Test script entries are reset, then created only for the
	 * given names. Entries from the archive are added to the existing files and group without
	 * clearing them first, and any unknown entry name makes the load fail.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void load(InputStream in, Collection<String> testScriptNames,
			boolean ignoreGrade, boolean overwriteShortName,
			boolean overwriteGroupSize) throws IOException {
		JarInputStream jarIn = new JarInputStream(in);
		JarEntry je = null;
		clearTestScripts();
		if (testScriptNames != null) {
			for (String s : testScriptNames) {
				initializeTestScript(s);
			}
		}

		boolean projectFileFound = false;
		boolean sysPropertiesFound = false;

		while ((je = jarIn.getNextJarEntry()) != null) {
			if (je.getName().equals("submission.xml")) {
				projectFileFound = true;

				// Copies the whole entry into memory; read returns -1 at the end of the current
				// jar entry.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				int len;
				byte[] buf = new byte[256];
				while ((len = jarIn.read(buf, 0, 256)) > 0)
					bos.write(buf, 0, len);

				Document doc;
				try {
					// external entities and DTDs are not resolved
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					dbf.setExpandEntityReferences(false);
					doc = dbf.newDocumentBuilder().parse(
									new ByteArrayInputStream(bos.toByteArray()));
				} catch (ParserConfigurationException e) {
					throw new IOException("File Parse Error");
				} catch (IOException e) {
					throw new IOException("File Parse Error");
				} catch (SAXException e) {
					throw new IOException("File Parse Error");
				}

				// Exactly one submission element is required, and its shortname must not be empty.
				NodeList l = doc.getElementsByTagName("submission");
				if (l.getLength() != 1)
					throw new IOException("Invalid File");
				Element rootElem = (Element) l.item(0);
				if (rootElem.getAttribute("shortname").length() == 0)
					throw new IOException("Invalid parameters in grade file");
				// either take over the stored short name or require it to match
				if (overwriteShortName) {
					shortName = rootElem.getAttribute("shortname");
				} else {
					if (!rootElem.getAttribute("shortname").equals(shortName))
						throw new IOException(
								"Invalid Submission. Incorrect assignment name.");
				}

				// Grades are read only when the grades element appears exactly once, grades are
				// not ignored and script names were given. The grade elements are then looked up
				// anywhere under the root.
				l = rootElem.getElementsByTagName("grades");
				if (!ignoreGrade && l.getLength() == 1
						&& testScriptNames != null) {
					Element gradesElem = (Element) l.item(0);
					l = rootElem.getElementsByTagName("grade");
					for (int i = 0; i < l.getLength(); i++) {
						Element gradeElem = (Element) l.item(i);
						Grade grade = new Grade();
						String styleGrade = gradeElem.getAttribute("points");
						gradeElem.getAttribute("grader");
						String tsName = gradeElem
								.getAttribute("testscriptname");

						// Grades for scripts outside testScriptNames are skipped, because only
						// those names have entries.
						if (versions.containsKey(tsName)) {
							NodeList ll = gradeElem.getChildNodes();
							try {
								// A style grade is stored only when points is present and numeric.
								// A non-numeric value is swallowed and leaves the earlier grade,
								// null after the reset, in place. Comments are taken only when the
								// element's sole child is a text node.
								if (styleGrade.length() > 0) {
									grade.setGrade(Integer
											.parseInt(styleGrade));
									if (ll.getLength() == 1
											&& ll.item(0).getNodeType() == Node.TEXT_NODE)
										grade.setComments(ll.item(0)
												.getNodeValue());
									grade.setGrader(gradeElem
											.getAttribute("grader"));
									versions.get(tsName).styleGrade = grade;
								}
							} catch (NumberFormatException e) {
							}
							// A present illegalio attribute sets an override whose value is true
							// only for the exact text "true"; an absent one clears any override.
							IllegalIO iio = new IllegalIO(false, false);
							if (gradeElem.getAttribute("illegalio").length() > 0) {
								iio.illegalIOOverride = true;
								iio.illegalIOValue = gradeElem.getAttribute(
										"illegalio").equals("true");
							}
							versions.get(tsName).illegalIo = iio;

							// A missing or non-numeric latepenalty becomes 0.
							int latePenalty = 0;
							try {
								if (gradeElem.getAttribute("latepenalty")
										.length() > 0)
									latePenalty = Integer.parseInt(gradeElem
											.getAttribute("latepenalty"));
							} catch (NumberFormatException e) {
							}
							versions.get(tsName).latePenalty = latePenalty;
						}
					}
				}

				// Each author needs non-empty name, netid and studentid. Repeated netIDs are
				// dropped by addGroupMember, and the count checked below includes members already
				// present.
				l = rootElem.getElementsByTagName("author");
				for (int i = 0; i < l.getLength(); i++) {
					Element authorElem = (Element) l.item(i);
					if (authorElem.getAttribute("name").length() == 0
							|| authorElem.getAttribute("netid").length() == 0
							|| authorElem.getAttribute("studentid").length() == 0)
						throw new IOException("Invalid author element");
					group.addGroupMember(new Author(authorElem
							.getAttribute("name"), authorElem
							.getAttribute("netid"), authorElem
							.getAttribute("studentid")));
				}
				// a larger group either raises the maximum or is rejected
				if (group.groupMembers.size() > maxGroupSize) {
					// For example, with a limit of 2 and three authors, the load fails unless
					// overwriteGroupSize is set, in which case the limit becomes 3.
					if (overwriteGroupSize) {
						maxGroupSize = group.groupMembers.size();
					} else {
						throw new IOException("Group size greater than max.");
					}
				}
			} else if (je.getName().equals("readme.txt")) {
				readme = readFileString(jarIn);
			} else if (je.getName().endsWith("/")) {
				// directory
				continue;
			} else if (je.getName().startsWith("files/")) {
				// Strips the six-character "files/" prefix, so "files/pkg/A.java" is stored as
				// "pkg/A.java".
				String name = je.getName().substring(6);
				files.put(name, new SubmissionFile(readFileArray(jarIn)));
			} else if (je.getName().startsWith("results/")) {
				// Results are skipped entirely when no script names were given.
				if (testScriptNames == null)
					continue;
				// After the eight-character "results/" prefix, the path up to the next slash names
				// the script; "results/ts1/0.xml" gives "ts1". A missing slash or an empty script
				// name fails the load.
				String name = je.getName().substring(8);
				if (name.indexOf('/') <= 0)
					throw new IOException("Invalid Submission");
				name = name.substring(0, name.indexOf('/'));
				if (!testScriptNames.contains(name))
					continue;
				if (!versions.containsKey(name))
					versions.put(name, new TestScriptData());

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				int len;
				byte[] buf = new byte[256];
				while ((len = jarIn.read(buf, 0, 256)) > 0)
					bos.write(buf, 0, len);
				ByteArrayInputStream bin = new ByteArrayInputStream(bos
						.toByteArray());

				// The result is stored under the test name it carries, not under the entry's file
				// name.
				ObjectInputStream oin = new ObjectInputStream(bin);
				// only a test result and the values it holds may be read back
				oin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
						"edu.nornedor.cs.bali.ui.BaliTestScript$*;edu.nornedor.cs.sam.ui.TestScript$*;java.lang.Enum;!*"));
				BaliTestResult tr;
				try {
					tr = (BaliTestResult) oin.readObject();
				} catch (ClassNotFoundException e) {
					throw new IOException("Invalid test result: "
							+ e.getMessage());
				}
				if (tr.getTestName() == null)
					throw new IOException("Invalid test result");
				putTestResult(name, tr.getTestName(), tr);
			} else if (je.getName().equals("systemconfig.xml")) {
				sysPropertiesFound = true;

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				int len;
				byte[] buf = new byte[256];
				while ((len = jarIn.read(buf, 0, 256)) > 0)
					bos.write(buf, 0, len);

				try {
					// The archive's properties replace the current ones; if no such entry exists,
					// the field is set to null after the loop.
					sysProperties = new Properties();
					sysProperties.loadFromXML(new ByteArrayInputStream(bos
							.toByteArray()));
				} catch (InvalidPropertiesFormatException e) {
					throw new IOException(
							"Could not load system properties file");
				} catch (IOException e) {
					throw new IOException(
							"Could not load system properties file");
				}
			} else {
				throw new IOException("Invalid submission");
			}
		}
		// submission.xml is required, but it is checked only after all entries are read, so files
		// and results may already have been added when this throws.
		if (!projectFileFound)
			throw new IOException("Could not find config file");
		else if (!sysPropertiesFound) {
			sysProperties = null;
		}
		// Marks the files loaded because every files/ entry arrived with its bytes.
		filesLoaded = true;
	}

	/**
	 * Decodes with the platform default charset, the same charset save uses to encode the readme,
	 * and reads to the end of the current jar entry.
	 */
	private String readFileString(InputStream in) throws IOException {
		StringWriter sout = new StringWriter();
		InputStreamReader rin = new InputStreamReader(in);
		int len;
		char[] buf = new char[256];
		while ((len = rin.read(buf, 0, 256)) > 0)
			sout.write(buf, 0, len);
		sout.close();
		return sout.toString();
	}

	/**
	 * Reads the rest of the current entry into a new array; an empty entry yields a zero-length
	 * array.
	 */
	private byte[] readFileArray(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		int len;
		byte[] buf = new byte[256];
		while ((len = in.read(buf, 0, 256)) > 0)
			bout.write(buf, 0, len);
		bout.close();
		return bout.toByteArray();
	}

	/**
	 * Writes each file under its stored path without the "files/" prefix. Closing the
	 * ZipOutputStream also closes the caller's stream.
	 */
	public void saveToZipFile(OutputStream out) throws IOException {
		ZipOutputStream zipOut = new ZipOutputStream(out);

		if (!filesLoaded)
			throw new IOException("Files not yet loaded.");

		for (String name : files.keySet()) {
			ZipEntry ze = new ZipEntry(name);
			zipOut.putNextEntry(ze);
			zipOut.write(files.get(name).contents, 0, files.get(name).contents.length);
			zipOut.closeEntry();
		}

		zipOut.close();
	}

	/**
	 * mkdir creates only the last directory level, so the parent of dir must already exist.
	 */
	public void saveToDirectory(File dir) throws IOException {
		if (!dir.exists())
			dir.mkdir();
		if (!dir.isDirectory())
			throw new IOException("Invalid directory passed");

		if (!filesLoaded)
			throw new IOException("Files not yet loaded.");

		for (String name : files.keySet()) {
			File f = new File(dir, name);
			// The same containment test as in compileFiles: a name such as "../x" throws, and
			// files written before it remain.
			if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
				throw new IOException("Invalid file name '" + name + "'");
			if (!f.getParentFile().exists())
				f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(files.get(name).contents, 0, files.get(name).contents.length);
			out.close();
		}
	}

	public void save(OutputStream out) throws IOException {
		save(out, true);
	}

	/**
	 * Produces the layout load reads: files/ entries, an optional readme.txt, submission.xml,
	 * results/<script>/<n>.xml and an optional systemconfig.xml. Every file's bytes must be loaded
	 * first.
	 */
	public void save(OutputStream out, boolean saveSysInfo) throws IOException {
		JarOutputStream jarOut = new JarOutputStream(out);

		Enumeration<String> fnames = files.keys();
		while (fnames.hasMoreElements()) {
			String s = fnames.nextElement();
			byte[] code = files.get(s).contents;
			String fileName = "files/" + s;
			ZipEntry ze = new ZipEntry(fileName);
			jarOut.putNextEntry(ze);
			jarOut.write(code, 0, code.length);
			jarOut.closeEntry();
		}
		if (readme != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			OutputStreamWriter dataWriter = new OutputStreamWriter(data);
			dataWriter.write(readme, 0, readme.length());
			dataWriter.close();
			data.close();
			String fileName = "readme.txt";
			ZipEntry ze = new ZipEntry(fileName);
			jarOut.putNextEntry(ze);
			jarOut.write(data.toByteArray(), 0, data.toByteArray().length);
			jarOut.closeEntry();
		}

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		Document xmlDoc;
		try {
			xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException("Error with Java XML");
		}
		Element rootElem = xmlDoc.createElement("submission");
		rootElem.setAttribute("shortname", shortName);
		xmlDoc.appendChild(rootElem);
		Element gradesElem = xmlDoc.createElement("grades");
		rootElem.appendChild(gradesElem);

		// Every script gets a grade element with latepenalty and testscriptname. Points, grader
		// and comments are written only when a style grade is set.
		for (String s : versions.keySet()) {
			Element gradeElem = xmlDoc.createElement("grade");
			if (versions.get(s).styleGrade != null) {
				gradeElem.setAttribute("points", Integer.toString(versions
						.get(s).styleGrade.getGrade()));
				gradeElem.setAttribute("grader", versions.get(s).styleGrade
						.getGrader());
				gradeElem.appendChild(xmlDoc.createTextNode(versions.get(s).styleGrade
						.getComments()));
			}
			if (versions.get(s).illegalIo.illegalIOOverride) {
				gradeElem.setAttribute("illegalio", Boolean
						.toString(versions.get(s).illegalIo.illegalIOValue));
			}
			gradeElem.setAttribute("latepenalty", Integer
					.toString(versions.get(s).latePenalty));
			gradeElem.setAttribute("testscriptname", s);
			gradesElem.appendChild(gradeElem);
		}

		for (int i = 0; i < group.groupMembers.size(); i++) {
			Element authorElem = xmlDoc.createElement("author");
			authorElem.setAttribute("name", group.groupMembers.get(i).name);
			authorElem.setAttribute("netid", group.groupMembers.get(i).netID);
			authorElem.setAttribute("studentid",
					group.groupMembers.get(i).studentID);
			rootElem.appendChild(authorElem);
		}

		XMLUtils
				.writeXML(xmlDoc, new PrintWriter(new OutputStreamWriter(data)));
		data.close();

		ZipEntry ze = new ZipEntry("submission.xml");
		jarOut.putNextEntry(ze);
		jarOut.write(data.toByteArray(), 0, data.toByteArray().length);
		jarOut.closeEntry();

		// results
		for (String name : versions.keySet()) {
			// Numbers the results of each script from 0. The entries are Java serialized objects
			// despite the .xml suffix, and load keys them by the test name inside them.
			int t = 0;
			Iterator<BaliTestResult> i = versions.get(name).testResults.values().iterator();
			while (i.hasNext()) {
				BaliTestResult tr = i.next();
				data = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(data);
				oos.writeObject(tr);
				oos.close();
				data.close();

				ze = new ZipEntry("results/" + name + "/" + t + ".xml");
				jarOut.putNextEntry(ze);
				jarOut.write(data.toByteArray(), 0, data.toByteArray().length);
				jarOut.closeEntry();
				t++;
			}
		}
		
		// With saveSysInfo false or no properties, no systemconfig.xml is written, and a later
		// load then sets the properties to null.
		if (saveSysInfo && sysProperties != null) {
			data = new ByteArrayOutputStream();
			storePropertiesToXML(sysProperties, data, shortName);
			data.close();
			ze = new ZipEntry("systemconfig.xml");
			jarOut.putNextEntry(ze);
			jarOut.write(data.toByteArray(), 0, data.toByteArray().length);
			jarOut.closeEntry();
		}
		// writes the archive's directory; the caller's stream stays open
		jarOut.finish();
	}

	/**
	 * Deletes the directory's contents but keeps the directory itself for reuse; does nothing
	 * before the first compile.
	 */
	public void clearCompilerDir() throws IOException {
		System.gc();
		if (tempFileDir != null)
			clearCompilerDir(tempFileDir);
	}

	/**
	 * Subdirectories are emptied first so that the full listing's delete can remove them. The
	 * first file that cannot be deleted stops the walk with an exception.
	 */
	private void clearCompilerDir(File dir) throws IOException {
		File[] dirs = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		File[] files = dir.listFiles();
		for (int i = 0; i < dirs.length; i++)
			clearCompilerDir(dirs[i]);
		for (int i = 0; i < files.length; i++)
			if (!files[i].delete())
				throw new IOException("Could not delete temp file '"
						+ files[i].toString() + "'");
	}

	/**
	 * A null name clears the results of every script; the grades, overrides and penalties are
	 * kept.
	 */
	public void invalidateTestResults(String name) {
		for (String s : versions.keySet()) {
			if (name == null || s.equals(name))
				versions.get(s).testResults.clear();
		}
	}

	/**
	 * Adds gradedPointValue for each stored result whose name matches a test in the script;
	 * results with no matching test count nothing.
	 */
	public int getTestScore(String name, BaliTestScript ts) {
		if (!versions.containsKey(name))
			throw new IllegalArgumentException("Invalid test name");
		Iterator<String> i = versions.get(name).testResults.keySet().iterator();
		int score = 0;
		while (i.hasNext()) {
			String trname = i.next();
			BaliTestResult tr = versions.get(name).testResults.get(trname);
			BaliTest t = (BaliTest) ts.getTest(trname);
			if (t != null && tr != null)
				score += t.gradedPointValue(tr);
		}
		return score;
	}

	/**
	 * Replaces any existing data for that name, discarding its results, grade, override and
	 * penalty.
	 */
	public void initializeTestScript(String name) {
		versions.put(name, new TestScriptData());
	}

	public void clearTestScripts() {
		versions.clear();
	}

	/**
	 * A result with the same test name replaces the earlier one.
	 */
	public void putTestResult(String name, String trName, BaliTestResult tr) {
		if (!versions.containsKey(name))
			throw new IllegalArgumentException("No such testscript");
		versions.get(name).testResults.put(trName, tr);
	}

	public void removeTestResult(String name, String trName) {
		if (!versions.containsKey(name))
			return;
		versions.get(name).testResults.remove(trName);
	}

	public void removeTestScript(String name) {
		versions.remove(name);
	}

	/**
	 * An override wins; otherwise the answer is true if any stored result reports illegal I/O, and
	 * false when there are no results.
	 */
	public boolean hasIllegalIO(String name) {
		if (!versions.containsKey(name))
			throw new IllegalArgumentException("No such testscript");
		if (versions.get(name).illegalIo.illegalIOOverride)
			return versions.get(name).illegalIo.illegalIOValue;
		else {
			Iterator<String> i = versions.get(name).testResults.keySet().iterator();
			while (i.hasNext()) {
				String trname = i.next();
				BaliTestResult tr = versions.get(name).testResults.get(trname);
				if (tr.getIllegalIO())
					return true;
			}
			return false;
		}
	}

	/**
	 * Unlike hasIllegalIO, this and the next two methods do no name check; an unknown script
	 * throws NullPointerException.
	 */
	public boolean isIllegalIOOverridden(String name) {
		return versions.get(name).illegalIo.illegalIOOverride;
	}

	public void overrideIllegalIO(String name, boolean value) {
		versions.get(name).illegalIo = new IllegalIO(true, value);
	}

	public void clearIllegalIOOverride(String name) {
		versions.get(name).illegalIo = new IllegalIO(false, false);
	}

	public BaliTestResult getTestResult(String name, String trName) {
		if (!versions.containsKey(name))
			throw new IllegalArgumentException("No such testscript");
		return versions.get(name).testResults.get(trName);
	}

	public boolean hasTestResults(String name) {
		if (!versions.containsKey(name))
			return false;
		if (versions.get(name).testResults.size() > 0)
			return true;
		return false;
	}

	public boolean areFilesLoaded() {
		return filesLoaded;
	}

	public boolean areFilesCompiled() {
		// Checks the class file again, so emptying or deleting the directory resets the flag. With
		// no temporary directory yet, the File constructor takes the name relative to the working
		// directory.
		File baliCompilerFile = new File(tempFileDir, "BaliCompiler.class");
		if (!baliCompilerFile.exists())
			filesCompiled = false;
		return filesCompiled;
	}

	public int getMaxAuthors() {
		return maxGroupSize;
	}

	public String getName() {
		return shortName;
	}

	public void setName(String n) {
		shortName = n;
	}

	public String getDescription() {
		return displayName;
	}

	public void setDescription(String d) {
		displayName = d;
	}

	/**
	 * Equality and order use only the netID; name and studentID take no part in either.
	 */
	public static class Author implements Comparable {
		private String name;
		private String netID;
		private String studentID;

		public Author(String name, String netID, String studentID) {
			this.name = name;
			this.netID = netID;
			this.studentID = studentID;
		}

		public String getName() {
			return name;
		}

		public String getNetID() {
			return netID;
		}

		public String getStudentID() {
			return studentID;
		}

		public boolean equals(Object o) {
			if (!(o instanceof Author))
				return false;
			Author a = (Author) o;
			return netID.equals(a.netID);
		}

		public int compareTo(Object o) {
			Author a = (Author) o;
			return netID.compareTo(a.netID);
		}
	}

	/**
	 * Members stay sorted by netID, and no two members share a netID.
	 */
	public static class Group {
		private ArrayList<Author> groupMembers = new ArrayList<Author>();

		public List<Author> getGroupMembers() {
			return groupMembers;
		}

		/**
		 * Returns false and leaves the list unchanged for a duplicate netID; otherwise appends and
		 * re-sorts the list.
		 */
		public boolean addGroupMember(Author member) {
			for (Author a : groupMembers)
				if (member.equals(a))
					return false;
			groupMembers.add(member);
			Collections.sort(groupMembers);
			return true;
		}

		public void removeAllMembers() {
			groupMembers.clear();
		}

		/**
		 * Two groups are equal when their sorted netID lists match element by element.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof Group))
				return false;
			Group g = (Group) o;
			if (g.groupMembers.size() != groupMembers.size())
				return false;
			Author[] loc = new Author[groupMembers.size()];
			Author[] oth = new Author[g.groupMembers.size()];
			loc = groupMembers.toArray(loc);
			oth = g.groupMembers.toArray(oth);
			Arrays.sort(loc);
			Arrays.sort(oth);
			for (int i = 0; i < loc.length; i++)
				if (!loc[i].equals(oth[i]))
					return false;
			return true;
		}

		/**
		 * Joins the netIDs with ", ", for example "ab1, cd2", and gives the empty string for an
		 * empty group.
		 */
		public String toString() {
			String toRet = "";
			for (int i = 0; i < groupMembers.size(); i++) {
				toRet += groupMembers.get(i).getNetID();
				if (i != groupMembers.size() - 1)
					toRet += ", ";
			}
			return toRet;
		}

	}

	public int getLatePenalty(String name) {
		return versions.get(name).latePenalty;
	}

	public void setLatePenalty(String name, int latePenalty) {
		versions.get(name).latePenalty = latePenalty;
	}

	// for sorting
	public int compareTo(Object o) {
		Submission s = (Submission) o;
		// a submission with no group members yet sorts first
		if (group.groupMembers.isEmpty() || s.group.groupMembers.isEmpty())
			return group.groupMembers.size() - s.group.groupMembers.size();
		// Members are sorted, so this compares the lowest netIDs. The size difference above, such
		// as 0 - 2 = -2, puts an empty group first.
		return group.groupMembers.get(0)
				.compareTo(s.group.groupMembers.get(0));
	}

	/**
	 * Adds the script's illegal I/O deduction and any positive late penalty. For example, a
	 * deduction of 10 and a penalty of 5 give 15, while a negative penalty adds nothing.
	 */
	public int getDeductions(String name, BaliTestScript ts) {
		int deductions = 0;
		if (hasIllegalIO(name))
			deductions += ts.getIllegalIODeduction();
		if (versions.get(name).latePenalty > 0)
			deductions += versions.get(name).latePenalty;
		return deductions;
	}

	/**
	 * Each flag switches one section of the report. Scores not requested count as 0 in the total.
	 */
	public String getTextResults(String name, BaliTestScript ts,
			boolean saveTestCaseGrade, boolean saveStyleGrade,
			boolean saveDeductions, boolean saveTestReports,
			boolean saveStyleComments) {
		StringWriter outS = new StringWriter();
		PrintWriter out = new PrintWriter(outS);

		int testScore = saveTestCaseGrade ? getTestScore(name, ts) : 0;
		// Only a positive style grade counts; a missing, zero or negative grade gives 0.
		int styleScore = (saveStyleGrade && versions.get(name).styleGrade != null &&
			versions.get(name).styleGrade.getGrade() > 0) ? versions.get(name).styleGrade.getGrade() : 0;
		int deductions = saveDeductions ? getDeductions(name, ts) : 0;
		out.println("CS212 Grading Results:");
		out.println("---------------------");
		if (saveTestCaseGrade)
			out.println("Test Score:  " + testScore);
		if (saveStyleGrade)
			out.println("Style Score: " + styleScore);
		if (saveDeductions)
			out.println("Deductions:  -" + deductions);
		// For example, a test score of 40, a style score of 8 and deductions of 5 print a total of
		// 43.
		if (saveTestCaseGrade || saveStyleGrade || saveDeductions)
			out.println("Total Score: "
					+ (testScore + styleScore - deductions));
		
		if (saveDeductions && deductions > 0) {
			out.println("");
			out.println("Deductions:");
			if (hasIllegalIO(name))
				out.println("Illegal I/O: -" + ts.getIllegalIODeduction()
						+ " points");
			if (versions.get(name).latePenalty > 0)
				out.println("Late Penalty: -" + versions.get(name).latePenalty + " points");
		}
		if (saveStyleComments) {
			out.println("");
			out.println("Style Grader: "
					+ ((versions.get(name).styleGrade != null) ? versions.get(name).styleGrade
							.getGrader()
							: ""));
			out.println("Style Comments:");
			if (versions.get(name).styleGrade != null)
				out.println(versions.get(name).styleGrade.getComments());
			else
				out.println("");
		}
		if (saveTestReports) {
			out.println("");
			out.println("Test Score Results:");
			Iterator i = ts.getTests().iterator();
			while (i.hasNext()) {
				BaliTest t = (BaliTest) i.next();
				// Results are looked up by the test's file name; tests with no result or no
				// compiler result are left out of the list.
				BaliTestResult tr = versions.get(name).testResults.get(t.getFileName());
				if (tr == null || tr.getCompilerResult() == null)
					continue;
				out.print(t.getFileName() + ": ");
				// When both the expected and actual outcome are NOERROR, each failure adds its
				// letter. A return value of 7 with the stack not cleared prints "Failed (R{7}S)".
				if (t.getTestType() == BaliTest.TestType.NOERROR
						&& tr.getCompilerResult() == BaliTest.TestType.NOERROR) {
					String errorString = "";
					if (!t.getReturnValue().equals(tr.getReturnValue()))
						errorString += "R{" + tr.getReturnValue() + "}";
					if (!tr.isStackCleared())
						errorString += "S";
					if (!tr.isIOSuccessful())
						errorString += "I";
					if (errorString.length() > 0)
						out.println("Failed (" + errorString + ")");
					else
						out.println("Passed");
				} else {
					// Otherwise the test passes only when the compiler reported the same error
					// type the test expects; if not, the actual code name is printed.
					if (t.getTestType() == tr.getCompilerResult()
							&& t.getTestType() != BaliTest.TestType.NOERROR)
						out.println("Passed");
					else
						out.println("Failed (T{"
								+ tr.getCompilerResult().codeName() + "})");
				}
			}
			out.println("");
			out.println("Test Score Error Key:");
			out
					.println("If a test failed, the following key provides the reasons for the failure:");
			out
					.println("R{x}: Return value was x, not the expected value");
			out.println("S:    Not all elements were removed from the stack");
			out
					.println("I:    Not all I/O operations were carried out successfully");
			out
					.println("T{x}: The test returned x from compilation, not the expected value");
		}

		return outS.toString();
	}

	/**
	 * Builds a properties element with an optional comment and one entry per key, the layout that
	 * loadFromXML reads back in load. A key that is not a String throws ClassCastException at the
	 * cast.
	 */
	public static void storePropertiesToXML(Properties p, OutputStream out,
			String comment) throws IOException {
		Document xmlDoc;
		try {
			xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException("Error with Java XML");
		}
		Element rootElem = xmlDoc.createElement("properties");
		rootElem.setAttribute("version", "1.0");
		xmlDoc.appendChild(rootElem);

		if (comment != null) {
			Element commentElem = xmlDoc.createElement("comment");
			commentElem.appendChild(xmlDoc.createTextNode(comment));
			rootElem.appendChild(commentElem);
		}
		
		Set keys = p.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			Element entry = (Element) rootElem.appendChild(xmlDoc.createElement("entry"));
			entry.setAttribute("key", key);
			entry.appendChild(xmlDoc.createTextNode(p.getProperty(key)));
		}
		XMLUtils.writeXML(xmlDoc, new PrintWriter(new OutputStreamWriter(out)), "properties", "http://java.sun.com/dtd/properties.dtd");
	}

	/**
	 * Adds every .java file under dir, named by its '/'-separated path relative to dir. Returns
	 * null when nothing was skipped, otherwise one line per skipped item.
	 */
	public static String addFiles(File dir, Submission sub) {
		return addFiles(dir, null, sub);
	}

	private static String addFiles(File dir, String basePath, Submission sub) {
		String error = "";
		File[] javaFiles = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.getName().toLowerCase().endsWith(".java");
			}
		});
		File[] dirs = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});
		// A directory that cannot be read lists as null and adds nothing.
		if (javaFiles == null || dirs == null)
			return null;

		for (int i = 0; i < javaFiles.length; i++) {
			String name;
			// BC.java is skipped at any depth here, while compileFiles checks only the top level.
			if (javaFiles[i].getName().equals("BC.java")) {
				error += "BC.java found and not added\n";
				continue;
			}
			if (basePath == null)
				name = javaFiles[i].getName();
			else
				name = basePath + "/" + javaFiles[i].getName();
			sub.addFile(name, javaFiles[i]);
		}
		for (int i = 0; i < dirs.length; i++) {
			String path;
			if (basePath == null)
				path = dirs[i].getName();
			else
				path = basePath + "/" + dirs[i].getName();

			// The appended slash lets a path equal to the reserved prefix without its final slash
			// match, so that whole directory tree is skipped.
			if ((path + "/").startsWith("edu/nornedor/cs/")) {
				error += "Files in edu.nornedor.cs package found and not added\n";
				continue;
			}
			// Recurses with the longer relative path and collects the nested messages into this
			// level's result.
			String subError = addFiles(dirs[i], path, sub);
			if (subError != null)
				error += subError;
		}
		if (error.length() == 0)
			return null;
		else
			return error;
	}

	/**
	 * Per-script state: results keyed by test name, a style grade that is null until set, the
	 * illegal I/O override and a late penalty.
	 */
	private static class TestScriptData {
		public Map<String, BaliTestResult> testResults = new HashMap<String, BaliTestResult>();
		public Grade styleGrade = null;
		public IllegalIO illegalIo = new IllegalIO();
		public int latePenalty = 0;

		public TestScriptData() {
		}
	}

	/**
	 * When illegalIOOverride is false, illegalIOValue is ignored and hasIllegalIO computes the
	 * answer from the results.
	 */
	private static class IllegalIO {
		private boolean illegalIOOverride = false;
		private boolean illegalIOValue = false;

		private IllegalIO() {
		}

		private IllegalIO(boolean override, boolean value) {
			illegalIOOverride = override;
			illegalIOValue = value;
		}
	}

	/**
	 * Entries added from disk carry a File and get contents from loadFiles; entries read from an
	 * archive carry only contents.
	 */
	private static class SubmissionFile {
		public File file = null;
		public byte[] contents = null;

		public SubmissionFile() {
		}

		public SubmissionFile(File f) {
			file = f;
		}

		public SubmissionFile(byte[] c) {
			contents = c;
		}

		public SubmissionFile(File f, byte[] c) {
			file = f;
			contents = c;
		}
	}
}
