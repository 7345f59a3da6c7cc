package edu.nornedor.cs.cs212.ams.io;

import com.sun.tools.javac.Main;

import edu.nornedor.cs.sam.utils.ClassFileLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JProgressBar;

/**
 * This class represents student submissions.  A submission contains a group of
 * users, the contents of README, and all of the unprocessed files in the 
 * submission.
 * <p>
 * Most of the details of the Submission class are trivial and the developer
 * is directed to the code.  Unimportant details (getters and setters) have
 * been excluded from the documentation.
 *
 */
public class Submission {
	private String shortName;
	private String displayName;
	private ArrayList<Author> groupMembers = new ArrayList<Author>();
	/**
	 * fileNames maps each binding name to its source file. fileContents holds the loaded bytes
	 * under the same name, and tempFiles holds the copy written under tempFileDir.
	 */
	private Hashtable<String, File> fileNames = new Hashtable<String, File>();
	private Hashtable<String, byte[]> fileContents =
		new Hashtable<String, byte[]>();
	private Hashtable<String, File> tempFiles = new Hashtable<String, File>();
	private int maxGroupSize = 0;
	private boolean filesLoaded = false;
	private boolean filesCompiled = false;
	private File tempFileDir = null;
	private String readme = null;

	/**
	 * @param shortName Machine friendly name
	 * @param displayName Name to describe this group to the users
	 * @param maxGroupSize Max number of users in the group
	 */
	public Submission(String shortName, String displayName, int maxGroupSize) {
		this.shortName = shortName;
		this.displayName = displayName;
		this.maxGroupSize = maxGroupSize;
	}

	public void addGroupMember(String name, String netID, String studentID) {
		groupMembers.add(new Author(name, netID, studentID));
	}

	public void clearGroupMembers() {
		groupMembers.clear();
	}

	public List<Author> getGroupMembers() {
		return groupMembers;
	}

	/**
	 * @param text Text of readme
	 */
	public void setReadme(String text) {
		readme = text;
	}

	/**
	 * @return Text of readme
	 */
	public String getReadme() {
		return readme;
	}

	/**
	 * Maps a filename to a file (which will contain Java code) to be loaded 
	 * when loadFiles() is called.
	 * @param name Name to map the file to
	 * @param f The file to map
	 */
	public void addFile(String name, File f) {
		fileNames.put(name, f);
	}

	/**
	 * @return The set of file name bindings
	 */
	public Set<String> getFileNames() {
		return fileNames.keySet();
	}

	/**
	 * @param name The file name binding to remove
	 */
	public void removeFile(String name) {
		// The loaded bytes are dropped together with the binding, so later save and compile calls
		// no longer include the file.
		fileNames.remove(name);
		fileContents.remove(name);
	}

	/**
	 * Removes all file bindings
	 */
	public void emptyFiles() {
		fileNames.clear();
		clearLoadedFiles();
	}

	/**
	 * Removes all file contents and compiled files (but keeps bindings to 
	 * existing files)
	 */
	public void clearLoadedFiles() {
		filesLoaded = false;
		filesCompiled = false;
		fileContents.clear();
		tempFiles.clear();
	}

	/**
	 * Loads the existing file bindings into memory.
	 * @throws IOException on errors reading from file
	 * @throws FileNotFoundException if the file does not exist
	 */
	public void loadFiles() throws IOException, FileNotFoundException {
		// Reloading resets the loaded and compiled state first, so old bytes never mix with new
		// ones.
		clearLoadedFiles();

		Enumeration<String> fnames = fileNames.keys();
		while (fnames.hasMoreElements()) {
			String s = fnames.nextElement();
			File f = fileNames.get(s);
			String contents = "";
			int size = (int)f.length();
			// An empty file gets no fileContents entry, so fileContents can hold fewer names than
			// fileNames.
			if (size == 0)
				continue;
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(f));
			byte[] buf = new byte[(int)f.length()];
			// A single read shorter than the file length drops that file instead of keeping
			// partial contents.
			if (in.read(buf, 0, size) != size) {
				in.close();
				continue;
			}
			in.close();
			fileContents.put(s, buf);
		}
		filesLoaded = true;
	}

	/**
	 * Compiles all of the submission contents.  Errors are printed to out
	 * and the progress bar shows the progress of the compilation.
	 * 
	 * @param out Where to print progress and error messages
	 * @param bar Bar showing step by step progress
	 * @throws IOException If an error occurs writing or clearing the
	 * temporary files
	 * @throws ClassNotFoundException If the java compiler cannot be found
	 */
	public void compileFiles(PrintWriter out, JProgressBar bar)
	throws IOException, ClassNotFoundException {
		if (bar != null)
			bar.setValue(0);

		// The directory is created once and reused. Later calls only empty it.
		if (tempFileDir == null) {
			out.println("Creating temporary directory...");
			out.flush();
			// createTempFile reserves a unique name. Deleting the file and making a directory
			// under that name gives a fresh directory.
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
			// deleteOnExit removes entries in reverse order of registration. The directory is
			// registered before its files, so it is removed after them.
			tempFileDir.deleteOnExit();
		}
		else {
			out.println("Clearing temporary directory...");
			clearCompilerDir();
		}
		out.println("");
		out.flush();
		if (bar != null)
			bar.setValue(15);

		out.println("Writing temporary files...");
		out.flush();

		Enumeration<String> fnames = fileContents.keys();
		while (fnames.hasMoreElements()) {
			String s = fnames.nextElement();
			byte[] code = fileContents.get(s);

			File f = new File(tempFileDir, s);
			// The trailing separator keeps a sibling such as "cs2121234x" from passing the prefix
			// test. Names like "../x" that resolve outside the directory throw, but files written
			// earlier in the loop remain.
			if (!f.getCanonicalPath().startsWith(
					tempFileDir.getCanonicalPath() + File.separator))
				throw new IOException("Invalid file name '" + s + "'");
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
		out.println("Compiling files...");
		out.flush();

		// Two option slots plus one per written file. For example, three loaded files give five
		// arguments.
		String[] args = new String[fileContents.size() + 2];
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
			// Compiler messages are captured and printed only on failure. Every early return in
			// this method leaves filesCompiled false.
			if (Main.compile(args, new PrintWriter(compilerOut)) !=0) {
				out.println(compilerOut.toString());
				out.println("File compilation unsuccessful");
				out.flush();
				return;
			}
		}
		catch (NoClassDefFoundError e) {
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

		// Checks the binding name, not the compiled output. The source must have been added as
		// exactly "BaliCompiler.java".
		if (!fileNames.containsKey("BaliCompiler.java")) {
			out.println("Error: BaliCompiler class not found");
			out.flush();
			clearCompilerDir();
			return;
		}

		out.println("Loading BaliCompiler Class...");
		out.flush();
		ClassFileLoader cl = new ClassFileLoader(getClass().getClassLoader());


		// The class file is expected at the root of the directory, so BaliCompiler must be in the
		// default package.
		File baliCompilerFile = new File(tempFileDir, "BaliCompiler.class");
		if (!baliCompilerFile.exists()) {
			out.println("Error");
			out.println("Error: BaliCompiler class not readable");
			out.flush();
			clearCompilerDir();
			return;
		}
		Class baliCompilerClass;
		try {
			baliCompilerClass = cl.getClass(baliCompilerFile, "BaliCompiler");
		} catch (ClassNotFoundException e) {
			clearCompilerDir();
			out.println("Error");
			out.println("Error: Could not load BaliCompiler Class ("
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

		Class[] baliCompilerInterfaces = baliCompilerClass.getInterfaces();
		// Leaves i at the index of the match, or at the array length if there is none. Only
		// interfaces declared directly on BaliCompiler are searched.
		for (i = 0; i < baliCompilerInterfaces.length && !baliCompilerInterfaces[i].getName().equals("edu.nornedor.cs.bali.compiler.CS212Compiler");i++) {}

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
	 * Loads a submission from an input stream
	 * @param in Where to read to
	 * @throws IOException if an error occurs loading the file
	 */
	public void load(InputStream in) throws IOException {
		JarInputStream jarIn = new JarInputStream(in);
		JarEntry je = null;

		boolean projectFileFound = false;
		boolean sysconfFound = false;

		// Only these four entry kinds are accepted, in any order. Nothing is cleared first, so
		// members and files read before an error stay in this object.
		while ((je = jarIn.getNextJarEntry()) != null) {
			if (je.getName().equals("project.conf")) {
				projectFileFound = true;
				// JarInputStream signals end of stream at the end of each entry, so this reader
				// sees only project.conf.
				BufferedReader buf = new BufferedReader(
						new InputStreamReader(jarIn));
				String sN = processConfigLine(buf, "ShortName");
				if (!sN.equals(shortName))
					throw new IOException("Invalid Submission. "
							+ "Incorrect assignment name.");
				String gM = processConfigLine(buf, "GroupSize");
				int group;
				try {
					group = Integer.parseInt(gM);
				} catch (NumberFormatException e) {
					throw new IOException("Invalid group size.");
				}
				// A zero or negative size reads no members.
				if (group > maxGroupSize) {
					throw new IOException("Group size greater than max.");
				}
				// Members must appear as four lines each, numbered 1 to group in order. This is
				// the layout save writes.
				for (int i = 0 ; i < group; i++) {
					String numb = processConfigLine(buf, "MemberNumber");
					if (!numb.equals(Integer.toString(i + 1)))
						throw new IOException("Invalid member number.");
					String name = processConfigLine(buf, "MemberName");
					String netID = processConfigLine(buf, "MemberNetID");
					String studentID = processConfigLine(buf,
							"MemberStudentID");
					groupMembers.add(new Author(name, netID, studentID));
				}
			}
			else if (je.getName().equals("readme.txt")) {
				readme = readFileString(jarIn);
			}
			else if (je.getName().startsWith("files/")) {
				// Strips the six characters of "files/". For example, "files/BaliCompiler.java"
				// becomes "BaliCompiler.java".
				String name = je.getName().substring(6);
				fileContents.put(name, readFileArray(jarIn));
			}
			else if (je.getName().equals("systemconfig.xml")) {
				sysconfFound = true;
			}
			else {
				// Invalid submission, throw a big 'ol error
				throw new IOException("Invalid submission");
			}
		}

		// Checked after the loop, so the required entries may appear anywhere in the archive.
		if (!sysconfFound)
			throw new IOException("Could not find system config");
		if (!projectFileFound)
			throw new IOException("Could not find config file");
	}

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

	private byte[] readFileArray(InputStream in) throws IOException {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		int len;
		while ((len = in.read(buf, 0, 256)) > 0)
			bout.write(buf, 0, len);
		bout.close();
		return bout.toByteArray();
	}

	/**
	 * Parses a line of a config file
	 * @param in The reader from which to read
	 * @param name The expected name field of the line
	 * @return The content of the line
	 * @throws IOException If there are any errors reading the line or if
	 * the name does not match
	 */
	public static String processConfigLine(BufferedReader in, String name)
	throws IOException {
		String line = in.readLine();
		if (line == null)
			throw new IOException("Could not read line");
		// Splits at the first colon, so the value may contain more colons. For example,
		// "MemberName:a:b" gives the value "a:b", and "GroupSize:" gives "".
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
	 * Saves the file to a stream
	 * @param out Where to save to
	 * @throws IOException if errors occur
	 */
	public void save(OutputStream out) throws IOException {
		// Only loaded contents are written, so files must be loaded first to be saved.
		JarOutputStream jarOut = new JarOutputStream(out);

		Enumeration<String> fnames = fileContents.keys();
		while (fnames.hasMoreElements()) {
			String s = fnames.nextElement();
			byte[] code = fileContents.get(s);
			String fileName = "files/" + s;
			ZipEntry ze = new ZipEntry(fileName);
			jarOut.putNextEntry(ze);
			jarOut.write(code, 0, code.length);
			jarOut.closeEntry();
		}

		if (readme != null) {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			// Uses the platform default charset, as readFileString does when reading it back.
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
		PrintStream dataPrinter = new PrintStream(data);
		dataPrinter.println("ShortName:" + shortName);
		// Written from the current member count, which load checks against maxGroupSize.
		dataPrinter.println("GroupSize:" + groupMembers.size());
		for (int i = 0; i < groupMembers.size(); i++) {
			dataPrinter.println("MemberNumber:" + (i+1));
			dataPrinter.println("MemberName:" + groupMembers.get(i).name);
			dataPrinter.println("MemberNetID:" + groupMembers.get(i).netID);
			dataPrinter.println("MemberStudentID:" +
					groupMembers.get(i).studentID);
		}
		dataPrinter.close();
		data.close();

		ZipEntry ze = new ZipEntry("project.conf");
		jarOut.putNextEntry(ze);
		jarOut.write(data.toByteArray(), 0, data.toByteArray().length);
		jarOut.closeEntry();

		data = new ByteArrayOutputStream();
		// load only checks that this entry exists and never reads its contents.
		System.getProperties().storeToXML(data, shortName);
		data.close();
		ze = new ZipEntry("systemconfig.xml");
		jarOut.putNextEntry(ze);
		jarOut.write(data.toByteArray(), 0, data.toByteArray().length);
		jarOut.closeEntry();
	}

	/**
	 * Clears all of the files from the compiler directory created during the
	 * compilation process
	 * @throws IOException If any of the files cannot be removed
	 */
	public void clearCompilerDir() throws IOException {
		System.gc();
		clearCompilerDir(tempFileDir);
	}

	private void clearCompilerDir(File dir) throws IOException {
		// Subdirectories are emptied first so that the later pass can delete them. The directory
		// itself is kept, and the first entry that cannot be deleted throws.
		File[] dirs = dir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		});

		File[] files = dir.listFiles();

		for (int i = 0; i < dirs.length; i++) {
			clearCompilerDir(dirs[i]);
		}

		for (int i = 0; i < files.length; i++)
			if (!files[i].delete())
				throw new IOException("Could not delete temp file '"
						+ files[i].toString() + "'");
	}

	public File getCompilerDir() {
		return tempFileDir;
	}

	/**
	 * A simple struct containing the information on a given member of
	 * a group
	 */
	public static class Author {
		private String name;
		private String netID;
		private String studentID;

		/**
		 * @param name Full name of member
		 * @param netID Cornell Net ID
		 * @param studentID UID
		 */
		public Author(String name, String netID, String studentID) {
			this.name = name;
			this.netID = netID;
			this.studentID = studentID;
		}

		/**
		 * @return Full name of this member
		 */
		public String getName() {
			return name;
		}

		/**
		 * @return Full Cornell Net ID of this member
		 */
		public String getNetID() {
			return netID;
		}

		/**
		 * @return UID of this member
		 */
		public String getStudentID() {
			return studentID;
		}
	}

	/**
	 * @return True if the files have been loaded with loadFiles
	 */
	public boolean areFilesLoaded() {
		return filesLoaded;
	}

	/**
	 * @return True if the files have been compiled with compileFiles
	 */
	public boolean areFilesCompiled() {
		return filesCompiled;
	}

	/**
	 * @return Maximum group size this submission handles
	 */
	public int getMaxAuthors() {
		return maxGroupSize;
	}

	/**
	 * @return Machine friendly name of this submission
	 */
	public String getName() {
		return shortName;
	}

	/**
	 * @return Display name of this submission
	 */
	public String getDescription() {
		return displayName;
	}
}
