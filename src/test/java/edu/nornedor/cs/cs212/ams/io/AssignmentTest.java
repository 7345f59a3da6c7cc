/*
 * Checks an assignment's named test scripts: adding is refused for an empty or duplicate name,
 * removal drops a name, invalidating results clears what a test's compile left behind, and a saved
 * assignment reloads with each script's settings and tests. The assignment file does not exist yet
 * when the Assignment is constructed, and the assignment starts with no scripts.
 */
package edu.nornedor.cs.cs212.ams.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.nornedor.cs.bali.CompilerFolders;
import edu.nornedor.cs.bali.ui.BaliTestScript;
import edu.nornedor.cs.bali.ui.BaliTestScript.BaliTest;
import edu.nornedor.cs.cs212.ams.ui.MultiTesterTest;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssignmentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedScriptsReadBackAndNamesAreChecked() throws Exception {
		File file = new File(tmp.getRoot(), "a.asn");
		Assignment a = new Assignment(file);
		assertTrue(a.getTestScripts().isEmpty());

		BaliTestScript ts = new BaliTestScript();
		ts.loadPackage(MultiTesterTest.btp(tmp.newFile("p.btp")));
		ts.setMaxStylePoints(7);
		ts.setIllegalIODeduction(4);
		// An empty name is refused. A second add under part 3 is refused even with a different
		// script, so the first one stays.
		assertFalse(a.addTestScript("", ts));
		assertTrue(a.addTestScript("part 3", ts));
		assertFalse(a.addTestScript("part 3", new BaliTestScript()));
		assertTrue(a.addTestScript("spare", new BaliTestScript()));
		a.removeTestScript("spare");
		assertNull(a.getTestScript("spare"));

		// results held by the script's tests are cleared
		BaliTest arith = (BaliTest) ts.getTest("arith.bali");
		// Compiles arith.bali against a compiler built in a fresh folder, so there is a compiler
		// result and generated code to clear.
		arith.compile(CompilerFolders.compile(tmp.newFolder(), null));
		assertEquals(BaliTest.TestType.NOERROR, arith.getCompilerResult());
		a.invalidateTestResults("part 3");
		assertNull(arith.getCompilerResult());
		assertNull(arith.getGeneratedCode());

		// Saved after invalidation, so the reload below checks only the script's settings and
		// tests.
		a.save();
		Assignment back = new Assignment(file);
		// The key set as a list shows that spare is gone and that part 3 is the only name left.
		assertEquals(Arrays.asList("part 3"), Arrays.asList(back.getTestScripts().keySet().toArray()));
		BaliTestScript read = back.getTestScript("part 3");
		assertEquals(7, read.getMaxStylePoints());
		assertEquals(4, read.getIllegalIODeduction());
		assertEquals(ts.getTestNames(), read.getTestNames());
		BaliTest readArith = (BaliTest) read.getTest("arith.bali");
		assertNotNull(readArith.getReturnValue());
		assertEquals(arith.getBaliCode(), readArith.getBaliCode());
		assertEquals(5, readArith.getPoints());
	}
}
