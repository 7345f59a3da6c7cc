// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns assembly code into a Program: one instruction a line, labels "name:" (alone or before an
 * instruction), "//" comments, operands int, float, 'c', "string" or a label.
 */
public class SamAssembler {
	private static final Pattern LINE = Pattern.compile(
		"\\s*((?:[A-Za-z_]\\w*\\s*:\\s*)*)(?:([A-Za-z]+)\\s*(\"[^\"]*\"|'(?:[^'\\\\]|\\\\.)'|[^\\s/\"']+)?)?\\s*(//.*)?");

	/**
	 * @param in (Reader) The assembly code.
	 * @return Program The assembled program.
	 * @throws AssemblerException If a line cannot be read or a label is not defined.
	 * @throws IOException If reading fails.
	 */
	public static Program assemble(Reader in) throws AssemblerException, IOException {
		BufferedReader r = new BufferedReader(in);
		List<Program.Op> ops = new ArrayList<Program.Op>();
		List<Object> args = new ArrayList<Object>();
		List<String> text = new ArrayList<String>();
		List<Integer> lines = new ArrayList<Integer>();
		Map<String, Integer> labels = new HashMap<String, Integer>();
		String s;
		for (int no = 1; (s = r.readLine()) != null; no++) {
			Matcher m = LINE.matcher(s);
			if (!m.matches())
				throw new AssemblerException("Line " + no + ": cannot read \"" + s.trim() + "\"");
			for (String label : m.group(1).split("\\s*:\\s*"))
				if (!label.isEmpty() && labels.put(label, ops.size()) != null)
					throw new AssemblerException("Line " + no + ": label " + label + " defined twice");
			if (m.group(2) == null)
				continue;
			Program.Op op;
			try {
				op = Program.Op.valueOf(m.group(2).toUpperCase());
			}
			catch (IllegalArgumentException e) {
				throw new AssemblerException("Line " + no + ": unknown instruction " + m.group(2));
			}
			String operand = m.group(3);
			if ((op.arg == ' ') != (operand == null))
				throw new AssemblerException("Line " + no + ": " + (operand == null ? "missing" : "unexpected")
					+ " operand for " + op);
			Object value = null;
			try {
				if (op.arg == 'I' || op.arg == 'L' && operand.matches("-?\\d+"))
					value = Integer.valueOf(operand);
				else if (op.arg == 'F')
					value = Float.valueOf(operand);
				else if (op.arg == 'L')
					value = operand;
				else if (op.arg == 'C' && operand.charAt(0) == '\'')
					value = unescape(operand).charAt(0);
				else if (op.arg == 'S' && operand.charAt(0) == '"')
					value = unescape(operand);
			}
			catch (NumberFormatException e) {
			}
			if (op.arg != ' ' && value == null)
				throw new AssemblerException("Line " + no + ": bad operand " + operand + " for " + op);
			ops.add(op);
			args.add(value);
			text.add(operand == null ? op.name() : op + " " + operand);
			lines.add(no);
		}
		for (int i = 0; i < ops.size(); i++)
			if (args.get(i) instanceof String && ops.get(i).arg == 'L') {
				Integer pa = labels.get(args.get(i));
				if (pa == null)
					throw new AssemblerException("Line " + lines.get(i) + ": undefined label " + args.get(i));
				args.set(i, pa);
			}
		return new Program(ops, args, text);
	}

	/**
	 * @param quoted (String) A quoted string or character, which may hold \n, \t and \\ escapes.
	 * @return String The text between the quotes.
	 */
	private static String unescape(String quoted) {
		return quoted.substring(1, quoted.length() - 1).replace("\\n", "\n").replace("\\t", "\t")
			.replaceAll("\\\\(.)", "$1");
	}
} // SamAssembler
