/*
 * Checks how a Submission gathers, compiles, saves and reloads student files. compileFiles writes
 * its verdict to the given writer and leaves areFilesCompiled false for a forbidden file, a
 * missing BaliCompiler class or one that does not implement CS212Compiler. It throws IOException
 * for a file name that climbs out of the folder, and saveToDirectory does the same. addFiles skips
 * forbidden files and returns a warning for each. The save test writes a submission to bytes,
 * loads it back and compares each part, then checks that a wrong assignment name and a corrupted
 * results entry are refused.
 */
package edu.nornedor.cs.cs212.ams.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTestResult;
import edu.nornedor.cs.cs212.ams.io.GradingPackage.Grade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubmissionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String EXAMPLE = "examples/BaliCompiler.java";

	/** Writes name=source pairs under a new folder. */
	File folder(String... files) throws IOException {
		File dir = tmp.newFolder();
		// Arguments must come in pairs, a name followed by its contents.
		for (int i = 0; i < files.length; i += 2) {
			File f = new File(dir, files[i]);
			// Parent folders are created so that nested names such as edu/nornedor/cs/X.java can
			// be written.
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), files[i + 1].getBytes());
		}
		return dir;
	}

	/** Adds the folder's files under their own names, compiles them and returns the output. */
	static String compile(Submission s, File dir, String... names) throws Exception {
		for (String n : names)
			s.addFile(n, new File(dir, n));
		s.loadFiles();
		StringWriter out = new StringWriter();
		s.compileFiles(new PrintWriter(out), null);
		return out.toString();
	}

	static String example() throws IOException {
		return new String(Files.readAllBytes(new File(EXAMPLE).toPath()));
	}

	@Test
	public void compileFilesRefusesBadSubmissions() throws Exception {
		String impl = "public class BaliCompiler { }";
		File dir = folder("BaliCompiler.java", example(), "BC.java", "class BC {}",
				"edu/nornedor/cs/X.java", "package edu.nornedor.cs; class X {}",
				"Other.java", "public class Other {}", "plain/BaliCompiler.java", impl);
		// Cases: BaliCompiler with the forbidden BC.java, BaliCompiler with a file in the
		// edu.nornedor.cs package, and no BaliCompiler at all. Each expected phrase must appear in
		// the output.
		String[][] cases = { { "BaliCompiler.java", "BC.java" },
				{ "BaliCompiler.java", "edu/nornedor/cs/X.java" }, { "Other.java" } };
		String[] says = { "BC.java is not allowed", "edu/nornedor/cs/X.java",
				"BaliCompiler class not found" };
		for (int i = 0; i < cases.length; i++) {
			Submission s = new Submission("part3", "Part 3", 2);
			String out = compile(s, dir, cases[i]);
			assertTrue(out, out.contains(says[i]));
			assertFalse(s.areFilesCompiled());
		}
		// a good compile followed by a refused one
		Submission g = new Submission("part3", "Part 3", 2);
		compile(g, dir, "BaliCompiler.java");
		assertTrue(g.areFilesCompiled());
		g.addFile("BC.java", new File(dir, "BC.java"));
		g.compileFiles(new PrintWriter(new StringWriter()), null);
		assertFalse(g.areFilesCompiled());
		// a BaliCompiler that does not implement CS212Compiler
		Submission s = new Submission("part3", "Part 3", 2);
		// Added under the name BaliCompiler.java, but its contents declare a class that implements
		// nothing, so the interface check fails.
		s.addFile("BaliCompiler.java", new File(dir, "plain/BaliCompiler.java"));
		s.loadFiles();
		StringWriter out = new StringWriter();
		s.compileFiles(new PrintWriter(out), null);
		assertTrue(out.toString(), out.toString().endsWith("implements CS212Compiler...Error\n"));
		assertFalse(s.areFilesCompiled());
		// a file name that leaves the temporary folder
		s.addFile("../Escape.java", new File(dir, "Other.java"));
		s.loadFiles();
		try {
			s.compileFiles(new PrintWriter(new StringWriter()), null);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("../Escape.java"));
		}
		try {
			s.saveToDirectory(tmp.newFolder());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("../Escape.java"));
		}
	}

	@Test
	public void addFilesLeavesOutForbiddenFilesWithWarnings() throws Exception {
		// Contents are empty; which files are kept depends on name and folder. BC.java and
		// anything under edu/nornedor/cs are skipped with one warning each, while A.java and the
		// nested p/B.java are kept under their relative paths.
		File dir = folder("A.java", "", "BC.java", "", "p/B.java", "",
				"edu/nornedor/cs/x/C.java", "");
		Submission s = new Submission("part3", "Part 3", 2);
		String warnings = Submission.addFiles(dir, s);
		assertEquals("BC.java found and not added\n"
				+ "Files in edu.nornedor.cs package found and not added\n", warnings);
		assertEquals(new HashSet<String>(Arrays.asList("A.java", "p/B.java")), s.getFileNames());
	}

	@Test
	public void savedSubmissionLoadsAgain() throws Exception {
		File dir = folder("BaliCompiler.java", "class BaliCompiler {}");
		Submission s = new Submission("part3", "Part 3", 2);
		// Bob is added before Alice, yet after loading the first member is ab12, so the group does
		// not come back in insertion order.
		s.addGroupMember("Bob", "cd34", "456");
		s.addGroupMember("Alice", "ab12", "123");
		s.setReadme("Read\nme");
		s.addFile("BaliCompiler.java", new File(dir, "BaliCompiler.java"));
		s.loadFiles();
		s.initializeTestScript("default");
		BaliTest t = new BaliTest("a.bali");
		s.putTestResult("default", "a.bali", new BaliTestResult(t, BaliTest.TestType.ERROR_INTERRUPT));
		Grade g = new Grade();
		g.setGrade(7);
		g.setGrader("gr");
		g.setComments("neat");
		s.setStyleGrade("default", g);
		s.setLatePenalty("default", 3);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		s.save(bytes);

		Submission l = new Submission("part3", "Part 3", 2);
		// Loads into a new Submission with the same assignment name and asks for the default
		// script's results.
		l.load(new ByteArrayInputStream(bytes.toByteArray()), Arrays.asList("default"), false);
		assertEquals(s.getGroup(), l.getGroup());
		assertEquals("ab12", l.getGroup().getGroupMembers().get(0).getNetID());
		assertEquals("Read\nme", l.getReadme());
		assertEquals("class BaliCompiler {}", new String(l.getFileContents("BaliCompiler.java")));
		assertEquals(BaliTest.TestType.ERROR_INTERRUPT,
				l.getTestResult("default", "a.bali").getCompilerResult());
		assertEquals(7, l.getStyleGrade("default").getGrade());
		assertEquals("neat", l.getStyleGrade("default").getComments());
		assertEquals(3, l.getLatePenalty("default"));
		// A Submission for assignment other refuses bytes saved by part3, and the message says the
		// assignment name is wrong.
		try {
			new Submission("other", "Other", 2).load(
					new ByteArrayInputStream(bytes.toByteArray()), null, true);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("Incorrect assignment name"));
		}
		// a results entry holding something other than a test result is refused
		ByteArrayOutputStream other = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(other);
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		for (ZipEntry e; (e = zin.getNextEntry()) != null;) {
			z.putNextEntry(new ZipEntry(e.getName()));
			if (e.getName().startsWith("results/")) {
				ObjectOutputStream o = new ObjectOutputStream(z);
				o.writeObject(new ArrayList<String>());
				o.flush();
			} else
				z.write(zin.readAllBytes());
		}
		z.close();
		try {
			new Submission("part3", "Part 3", 2).load(
					new ByteArrayInputStream(other.toByteArray()), Arrays.asList("default"), false);
			fail();
		} catch (IOException e) {
		}
	}
}
