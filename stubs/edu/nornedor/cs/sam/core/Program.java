// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.core;

import java.util.List;

/**
 * An assembled program: a list of instructions, each an opcode and at most one operand.
 */
public class Program {
	/**
	 * The instruction set. The letter names the operand: I int, F float, C char, S string, L label
	 * (or int) standing for a program address, blank for none.
	 */
	enum Op {
		PUSHIMM('I'), PUSHIMMF('F'), PUSHIMMCH('C'), PUSHIMMMA('I'), PUSHIMMPA('L'), PUSHIMMSTR('S'),
		DUP, SWAP, ADD, SUB, TIMES, DIV, MOD, LESS, GREATER, EQUAL, AND, OR, NOT, ISNIL, ISPOS, ISNEG,
		JUMP('L'), JUMPC('L'), JUMPIND, JSR('L'), JSRIND, RST, PUSHOFF('I'), STOREOFF('I'),
		PUSHABS('I'), STOREABS('I'), PUSHIND, STOREIND, ADDSP('I'), PUSHSP, POPSP, PUSHFBR, POPFBR,
		LINK, UNLINK, MALLOC, READ, READF, READCH, READSTR, WRITE, WRITEF, WRITECH, WRITESTR, STOP;

		final char arg;

		Op() {
			this(' ');
		}

		Op(char arg) {
			this.arg = arg;
		}
	}

	final Op[] ops;
	final Object[] args;
	private final String[] text;

	Program(List<Op> ops, List<Object> args, List<String> text) {
		this.ops = ops.toArray(new Op[0]);
		this.args = args.toArray();
		this.text = text.toArray(new String[0]);
	}

	/**
	 * @return int The number of instructions.
	 */
	public int size() {
		return ops.length;
	}

	/**
	 * @param i (int) A program address.
	 * @return String The instruction's text, e.g. "PUSHIMM 5".
	 */
	public String getInstruction(int i) {
		return text[i];
	}
} // Program
