package edu.nornedor.cs.sam.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

/**
 * Runs assembled programs on the stand-in stack machine.
 */
public class SysTest {
	private static Sys run(String code, Object... input) throws Exception {
		Sys sys = new Sys();
		sys.setInput(Arrays.asList(input));
		sys.load(SamAssembler.assemble(new StringReader(code)));
		sys.run();
		return sys;
	}

	@Test
	public void runsCallsLoopsReadsAndWrites() throws Exception {
		Sys sys = run("main: PUSHIMM 0 // return value\n"
			+ "PUSHIMM 0\n read\n JSR sum\n ADDSP -1\n STOREABS 0\n"
			+ "PUSHIMMSTR \"sum // n\"\n WRITESTR\n PUSHABS 0\n WRITE\n"
			+ "readch\n writech\n PUSHIMM 1\n MALLOC\n DUP\n PUSHIMM 7\n STOREIND\n PUSHIND\n WRITE\n STOP\n"
			+ "sum:\n LINK\n PUSHIMM 0\n"
			+ "loop: PUSHOFF -2\n ISPOS\n NOT\n JUMPC end\n"
			+ "PUSHOFF 1\n PUSHOFF -2\n ADD\n STOREOFF 1\n PUSHOFF -2\n PUSHIMM 1\n SUB\n STOREOFF -2\n JUMP loop\n"
			+ "end: PUSHOFF 1\n STOREOFF -3\n ADDSP -1\n UNLINK\n RST\n", 4, 'x');
		assertEquals(1, sys.getStackSize());
		assertEquals(Sys.Type.INT, sys.getStackType(0));
		assertEquals(10, sys.getStackInt(0));
		assertEquals(Arrays.asList("sum // n", 10, 'x', 7), sys.getOutput());
		assertEquals(2, sys.getReadCount());
	}

	@Test
	public void undefinedLabelIsAnAssemblerError() throws Exception {
		try {
			SamAssembler.assemble(new StringReader("PUSHIMM 1\nJUMP nowhere\nSTOP\n"));
			fail();
		}
		catch (AssemblerException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("2"));
		}
	}

	@Test(expected = SystemException.class)
	public void divisionByZeroIsAMachineError() throws Exception {
		run("PUSHIMM 1\nPUSHIMM 0\nDIV\nSTOP\n");
	}
}
