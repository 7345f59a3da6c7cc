// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack machine: a typed stack, a heap, PC, SP and FBR. Stack addresses count from 0; heap
 * addresses start at HEAP.
 */
public class Sys {
	/** The kinds of value a cell can hold. */
	public enum Type { INT, FLOAT, CH, MA, PA }

	/** The first heap address; the stack may not grow this far. */
	static final int HEAP = 1 << 20;

	/** One memory cell; a FLOAT keeps its bits in v. */
	private static final class Cell {
		final Type t;
		final int v;

		Cell(Type t, int v) {
			this.t = t;
			this.v = v;
		}

		float f() {
			return Float.intBitsToFloat(v);
		}
	}

	private Program prog;
	private final List<Cell> stack = new ArrayList<Cell>(), heap = new ArrayList<Cell>();
	private List<?> input = new ArrayList<Object>();
	private final List<Object> output = new ArrayList<Object>();
	private int pc, fbr, reads;
	private boolean stopped;

	/**
	 * Resets the machine and sets the program to run.
	 *
	 * @param p (Program) The program.
	 */
	public void load(Program p) {
		prog = p;
		stack.clear();
		heap.clear();
		output.clear();
		pc = fbr = reads = 0;
		stopped = false;
	}

	/**
	 * @param values (List) What READ (Integer), READF (Float), READCH (Character) and READSTR
	 *        (String) take, in order.
	 */
	public void setInput(List<?> values) {
		input = values;
	}

	/**
	 * @return List The values written, in order.
	 */
	public List<Object> getOutput() {
		return output;
	}

	/**
	 * @return int How many input values the run consumed.
	 */
	public int getReadCount() {
		return reads;
	}

	/**
	 * Steps until STOP.
	 *
	 * @throws SystemException On a machine error.
	 */
	public void run() throws SystemException {
		while (step())
			;
	}

	/**
	 * @return int SP, the number of cells on the stack.
	 */
	public int getStackSize() {
		return stack.size();
	}

	/**
	 * @param addr (int) A stack address.
	 * @return Type The type of the cell there.
	 */
	public Type getStackType(int addr) {
		return stack.get(addr).t;
	}

	/**
	 * @param addr (int) A stack address.
	 * @return int The INT, MA or PA there, or the code of the CH.
	 */
	public int getStackInt(int addr) {
		return stack.get(addr).v;
	}

	/**
	 * @param addr (int) A stack address.
	 * @return float The FLOAT there.
	 */
	public float getStackFloat(int addr) {
		return stack.get(addr).f();
	}

	/**
	 * Executes one instruction.
	 *
	 * @return boolean False once STOP has been executed.
	 * @throws SystemException On a machine error.
	 */
	public boolean step() throws SystemException {
		if (stopped)
			return false;
		if (pc < 0 || pc >= prog.size())
			throw new SystemException("Program address " + pc + " is outside the program");
		Program.Op op = prog.ops[pc];
		int arg = prog.args[pc] instanceof Integer ? (Integer) prog.args[pc] : 0;
		pc++;
		Cell a, b;
		switch (op) {
		case PUSHIMM: push(Type.INT, arg); break;
		case PUSHIMMF: push(Type.FLOAT, Float.floatToIntBits((Float) prog.args[pc - 1])); break;
		case PUSHIMMCH: push(Type.CH, (Character) prog.args[pc - 1]); break;
		case PUSHIMMMA: push(Type.MA, arg); break;
		case PUSHIMMPA: push(Type.PA, arg); break;
		case PUSHIMMSTR: push(Type.MA, string((String) prog.args[pc - 1])); break;
		case DUP: a = pop(); push(a); push(a); break;
		case SWAP: a = pop(); b = pop(); push(a); push(b); break;
		case ADD: case SUB: case TIMES: case DIV: case MOD: case LESS: case GREATER: case EQUAL:
			b = pop();
			a = pop();
			if ((a.t == Type.FLOAT) != (b.t == Type.FLOAT))
				throw new SystemException(op + " of " + a.t + " and " + b.t);
			if ((op == Program.Op.DIV || op == Program.Op.MOD) && (b.t == Type.FLOAT ? b.f() == 0 : b.v == 0))
				throw new SystemException("Division by zero");
			if (a.t == Type.FLOAT)
				push(floatOp(op, a.f(), b.f()));
			else
				push(intOp(op, a, b));
			break;
		case AND: b = pop(); a = pop(); push(Type.INT, a.v != 0 && b.v != 0 ? 1 : 0); break;
		case OR: b = pop(); a = pop(); push(Type.INT, a.v != 0 || b.v != 0 ? 1 : 0); break;
		case NOT: case ISNIL: push(Type.INT, pop().v == 0 ? 1 : 0); break;
		case ISPOS: a = pop(); push(Type.INT, (a.t == Type.FLOAT ? a.f() > 0 : a.v > 0) ? 1 : 0); break;
		case ISNEG: a = pop(); push(Type.INT, (a.t == Type.FLOAT ? a.f() < 0 : a.v < 0) ? 1 : 0); break;
		case JUMP: pc = arg; break;
		case JUMPC: if (pop().v != 0) pc = arg; break;
		case JUMPIND: case RST: pc = pop().v; break;
		case JSR: push(Type.PA, pc); pc = arg; break;
		case JSRIND: a = pop(); push(Type.PA, pc); pc = a.v; break;
		case PUSHOFF: push(get(fbr + arg)); break;
		case STOREOFF: set(fbr + arg, pop()); break;
		case PUSHABS: push(get(arg)); break;
		case STOREABS: set(arg, pop()); break;
		case PUSHIND: push(get(pop().v)); break;
		case STOREIND: a = pop(); set(pop().v, a); break;
		case ADDSP: sp(stack.size() + arg); break;
		case PUSHSP: push(Type.MA, stack.size()); break;
		case POPSP: sp(pop().v); break;
		case PUSHFBR: push(Type.MA, fbr); break;
		case POPFBR: case UNLINK: fbr = pop().v; break;
		case LINK: push(Type.MA, fbr); fbr = stack.size() - 1; break;
		case MALLOC:
			a = pop();
			if (a.v < 0)
				throw new SystemException("MALLOC of " + a.v + " cells");
			push(Type.MA, HEAP + heap.size());
			for (int i = 0; i < a.v; i++)
				heap.add(new Cell(Type.INT, 0));
			break;
		case READ: push(Type.INT, (Integer) read(Integer.class)); break;
		case READF: push(Type.FLOAT, Float.floatToIntBits((Float) read(Float.class))); break;
		case READCH: push(Type.CH, (Character) read(Character.class)); break;
		case READSTR: push(Type.MA, string((String) read(String.class))); break;
		case WRITE: output.add(pop().v); break;
		case WRITEF: output.add(pop().f()); break;
		case WRITECH: output.add((char) pop().v); break;
		case WRITESTR:
			StringBuilder sb = new StringBuilder();
			for (int addr = pop().v; (a = get(addr)).v != 0; addr++)
				sb.append((char) a.v);
			output.add(sb.toString());
			break;
		case STOP: stopped = true; break;
		}
		return !stopped;
	}

	private static Cell floatOp(Program.Op op, float x, float y) {
		switch (op) {
		case ADD: return new Cell(Type.FLOAT, Float.floatToIntBits(x + y));
		case SUB: return new Cell(Type.FLOAT, Float.floatToIntBits(x - y));
		case TIMES: return new Cell(Type.FLOAT, Float.floatToIntBits(x * y));
		case DIV: return new Cell(Type.FLOAT, Float.floatToIntBits(x / y));
		case MOD: return new Cell(Type.FLOAT, Float.floatToIntBits(x % y));
		case LESS: return new Cell(Type.INT, x < y ? 1 : 0);
		case GREATER: return new Cell(Type.INT, x > y ? 1 : 0);
		default: return new Cell(Type.INT, x == y ? 1 : 0);
		}
	}

	/** Integer arithmetic; an address plus or minus an offset stays an address. */
	private static Cell intOp(Program.Op op, Cell a, Cell b) {
		Type t = a.t == Type.MA || a.t == Type.PA ? a.t : b.t == Type.MA || b.t == Type.PA ? b.t : Type.INT;
		int x = a.v, y = b.v;
		switch (op) {
		case ADD: return new Cell(t, x + y);
		case SUB: return new Cell(a.t == b.t ? Type.INT : t, x - y);
		case TIMES: return new Cell(Type.INT, x * y);
		case DIV: return new Cell(Type.INT, x / y);
		case MOD: return new Cell(Type.INT, x % y);
		case LESS: return new Cell(Type.INT, x < y ? 1 : 0);
		case GREATER: return new Cell(Type.INT, x > y ? 1 : 0);
		default: return new Cell(Type.INT, x == y ? 1 : 0);
		}
	}

	private void push(Type t, int v) throws SystemException {
		push(new Cell(t, v));
	}

	private void push(Cell c) throws SystemException {
		if (stack.size() >= HEAP)
			throw new SystemException("Stack overflow");
		stack.add(c);
	}

	private Cell pop() throws SystemException {
		if (stack.isEmpty())
			throw new SystemException("Pop from an empty stack");
		return stack.remove(stack.size() - 1);
	}

	/** Sets SP, filling new cells with INT 0. */
	private void sp(int n) throws SystemException {
		if (n < 0 || n >= HEAP)
			throw new SystemException("Stack pointer set to " + n);
		while (stack.size() > n)
			stack.remove(stack.size() - 1);
		while (stack.size() < n)
			stack.add(new Cell(Type.INT, 0));
	}

	private List<Cell> area(int addr) throws SystemException {
		List<Cell> m = addr >= HEAP ? heap : stack;
		int i = addr >= HEAP ? addr - HEAP : addr;
		if (i < 0 || i >= m.size())
			throw new SystemException("Bad memory address " + addr);
		return m;
	}

	private Cell get(int addr) throws SystemException {
		return area(addr).get(addr >= HEAP ? addr - HEAP : addr);
	}

	private void set(int addr, Cell c) throws SystemException {
		area(addr).set(addr >= HEAP ? addr - HEAP : addr, c);
	}

	/** Puts the string's characters, 0-terminated, in the heap; returns its address. */
	private int string(String s) {
		int addr = HEAP + heap.size();
		for (char c : s.toCharArray())
			heap.add(new Cell(Type.CH, c));
		heap.add(new Cell(Type.CH, 0));
		return addr;
	}

	/** Takes the next input value, which must be of class c. */
	private Object read(Class<?> c) throws SystemException {
		if (reads >= input.size())
			throw new SystemException("Read past the end of the input");
		Object v = input.get(reads);
		if (!c.isInstance(v))
			throw new SystemException("Read wanted " + c.getSimpleName() + " but the input holds " + v);
		reads++;
		return v;
	}
} // Sys
