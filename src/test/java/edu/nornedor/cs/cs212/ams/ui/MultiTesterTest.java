/*
 * Provides fixtures shared with the other ui tests, btp zipping examples/package into a test
 * package and ams saving a one-member submission, and checks MultiTester run as a separate
 * headless process over a folder. The three submissions differ only in their compiler source, so
 * the expected scores.csv shows a correct compiler, one with wrong output and one that hangs.
 */
package edu.nornedor.cs.cs212.ams.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import edu.nornedor.cs.cs212.ams.io.Submission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiTesterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Zips examples/package into the test package f. */
	public static File btp(File f) throws IOException {
		File pkg = new File("examples/package");
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		z.putNextEntry(new ZipEntry("testscript.xml"));
		z.write(Files.readAllBytes(new File(pkg, "testscript.xml").toPath()));
		for (File t : new File(pkg, "tests").listFiles()) {
			// The "tests/" prefix keeps the folder layout of examples/package inside the archive.
			z.putNextEntry(new ZipEntry("tests/" + t.getName()));
			z.write(Files.readAllBytes(t.toPath()));
		}
		z.close();
		return f;
	}

	/** Saves, as f, a submission by netid of the given name/source pairs, with a readme. */
	public static File ams(File f, String netid, String... files) throws IOException {
		f.getParentFile().mkdirs();
		Submission s = new Submission("part3", "Part 3", 2);
		s.addGroupMember("Student", netid, "1234");
		// files holds name/source pairs, so i steps by two and the count must be even.
		for (int i = 0; i < files.length; i += 2) {
			// Each source goes to its own temp file because addFile takes a File; deleteOnExit
			// removes them when the JVM ends.
			File src = File.createTempFile("src", ".java");
			src.deleteOnExit();
			Files.write(src.toPath(), files[i + 1].getBytes());
			s.addFile(files[i], src);
		}
		// The files are read in before saving; SubmissionViewerPanelTest shows export refusing a
		// submission whose files were never loaded.
		s.loadFiles();
		s.setReadme("Readme of " + netid);
		FileOutputStream out = new FileOutputStream(f);
		s.save(out);
		out.close();
		return f;
	}

	@Test
	public void scoresEverySubmissionOnEveryTest() throws Exception {
		File dir = tmp.newFolder("subs");
		String pkg = btp(new File(dir, "p.btp")).toString();
		String example = new String(Files.readAllBytes(new File("examples/BaliCompiler.java").toPath()));
		// Placed in a subfolder, yet its good1_ line is expected below, so MultiTester searches
		// below dir.
		ams(new File(dir, "a/good.ams"), "good1", "BaliCompiler.java", example);
		// adds where it should subtract: the no-error test fails, the error tests still pass
		ams(new File(dir, "bad.ams"), "bad1", "BaliCompiler.java",
				example.replace("code.append(\"ADD\\n\")", "code.append(\"SUB\\n\")"));
		// never ends compiling a test that reads: that test scores 0 after its ten seconds
		ams(new File(dir, "slow.ams"), "slow1", "BaliCompiler.java",
				example.replace("code.append(\"READ\\n\");", "while (true) { }"));

		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
				MultiTester.class.getName(), dir.getPath());
		pb.directory(tmp.getRoot());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		// The two-minute cap covers the slow submission's timeout; if it passes, the child is
		// killed and the test fails.
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			fail("MultiTester did not end");
		}
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());

		List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "scores.csv").toPath());
		assertEquals(out, 4, lines.size());
		// Each test column is named by the package path, "!" and the test file name.
		assertEquals("Submission," + pkg + "!arith.bali," + pkg + "!syntax.bali," + pkg
				+ "!unknown.bali", lines.get(0));
		// Lines are compared as a set since their order is not fixed; the wrong compiler loses
		// arith.bali's 5 points but keeps 3 and 2.
		assertEquals(new HashSet<String>(Arrays.asList("good1_,5,3,2", "bad1_,0,3,2", "slow1_,0,3,2")),
				new HashSet<String>(lines.subList(1, 4)));
	}
}
