/*
 * Runs SubmissionApp's console mode ("-cl src") in a separate headless JVM, feeds answers through
 * its standard input, and checks both the printed messages and the .ams file it writes. The file
 * is then read back through Submission.load, so the test ties the console dialogue to the saved
 * group member, readme and file list.
 */
package edu.nornedor.cs.cs212.ams.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.cs212.ams.io.Submission;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubmissionAppTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void consoleModeWritesASubmissionThatLoads() throws Exception {
		File dir = tmp.newFolder("src");
		Files.copy(new File("examples/BaliCompiler.java").toPath(),
				new File(dir, "BaliCompiler.java").toPath());
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-Djava.util.prefs.userRoot=" + tmp.getRoot(),
				"-cp", System.getProperty("java.class.path"),
				SubmissionApp.class.getName(), "-cl", "src");
		// The child works in the temporary folder, so the relative "src" argument and the
		// "sub.ams" answer both resolve there.
		pb.directory(tmp.getRoot());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		OutputStream in = p.getOutputStream();
		// yes, a group of 5 (refused), 1, a refused net ID, a readme, no debug info
		in.write("\n5\n1\nAlice\nAB12\nab12\n123\nRead\nme\n.\nn\nsub.ams\n".getBytes());
		// Closing the stream gives the child end of input, so it cannot wait for answers that
		// never come.
		in.close();
		// Reading all output before waitFor drains the pipe so the child cannot stall on a full
		// buffer; the text also serves as each assertion's failure message.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("File validation complete"));
		assertTrue(out, out.contains("You must enter a valid number of authors."));
		assertTrue(out, out.contains("Invalid Net ID."));

		Submission s = new Submission("part3", "Part 3", 3);
		s.load(new FileInputStream(new File(tmp.getRoot(), "sub.ams")), null, true);
		assertEquals("ab12", s.getGroup().getGroupMembers().get(0).getNetID());
		assertEquals(1, s.getGroup().getGroupMembers().size());
		assertEquals("Read\nme", s.getReadme());
		assertEquals(new HashSet<String>(Arrays.asList("BaliCompiler.java")), s.getFileNames());
		// a complete archive, with its directory
		assertEquals(3, new ZipFile(new File(tmp.getRoot(), "sub.ams")).size());
	}
}
