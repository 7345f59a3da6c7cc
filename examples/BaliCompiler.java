/*
 * Compiles a token stream by recursive descent into stack-machine instructions appended to one
 * shared StringBuilder. compile reads statements until end of input, and each statement's value
 * comes from expression. expression handles + and -, term handles * and /, and factor handles
 * integers, read and parenthesised expressions, so * and / bind tighter than + and -. All errors
 * are thrown as exceptions carrying the current line number.
 */
import edu.nornedor.cs.bali.compiler.BaliSemanticException;
import edu.nornedor.cs.bali.compiler.BaliSyntaxException;
import edu.nornedor.cs.bali.compiler.CS212Compiler;
import edu.nornedor.cs.bali.compiler.IllegalBaliException;
import edu.nornedor.cs.sam.io.Tokenizer;

/**
 * An example compiler for a tiny language: statements "write E;" and "return E;", where E is made
 * of integers, read, + - * / and parentheses. The result is left at stack address 0.
 */
public class BaliCompiler implements CS212Compiler {
	public String compile(Tokenizer in) throws IllegalBaliException {
		// The initial 0 occupies address 0, which return overwrites. For example, "return 2+3*4;"
		// emits PUSHIMM 2, PUSHIMM 3, PUSHIMM 4, TIMES, ADD, STOREABS 0, STOP.
		StringBuilder code = new StringBuilder("PUSHIMM 0\n");
		while (in.peekAtKind() != Tokenizer.TokenType.EOF) {
			if (in.check("write")) {
				expression(in, code);
				code.append("WRITE\n");
			}
			else if (in.check("return")) {
				expression(in, code);
				code.append("STOREABS 0\nSTOP\n");
			}
			else {
				throw new BaliSyntaxException("Statement expected", in.lineNo());
			}
			if (!in.check(';')) {
				throw new BaliSyntaxException("';' expected", in.lineNo());
			}
		}
		// Without a return statement, address 0 keeps its initial 0.
		return code.append("STOP\n").toString();
	}

	private void expression(Tokenizer in, StringBuilder code) throws IllegalBaliException {
		term(in, code);
		// Looping makes the operators left-associative: "8-3-2" emits SUB after 3 and again after
		// 2, giving (8-3)-2 = 3.
		while (true) {
			if (in.check('+')) {
				term(in, code);
				code.append("ADD\n");
			}
			else if (in.check('-')) {
				term(in, code);
				code.append("SUB\n");
			}
			else {
				return;
			}
		}
	}

	private void term(Tokenizer in, StringBuilder code) throws IllegalBaliException {
		factor(in, code);
		while (true) {
			if (in.check('*')) {
				factor(in, code);
				code.append("TIMES\n");
			}
			else if (in.check('/')) {
				factor(in, code);
				code.append("DIV\n");
			}
			else {
				return;
			}
		}
	}

	private void factor(Tokenizer in, StringBuilder code) throws IllegalBaliException {
		if (in.peekAtKind() == Tokenizer.TokenType.INTEGER) {
			code.append("PUSHIMM " + in.getInt() + "\n");
		}
		else if (in.check("read")) {
			code.append("READ\n");
		}
		else if (in.peekAtKind() == Tokenizer.TokenType.WORD) {
			int line = in.lineNo();
			throw new BaliSemanticException("Unknown name " + in.getWord(), line);
		}
		else if (in.check('(')) {
			expression(in, code);
			if (!in.check(')')) {
				throw new BaliSyntaxException("')' expected", in.lineNo());
			}
		}
		else {
			throw new BaliSyntaxException("Expression expected", in.lineNo());
		}
	}
}
