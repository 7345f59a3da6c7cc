// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.io;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits source code into integers, floats (digits.digits), words (a letter, then letters, digits and
 * _), "strings", 'c' characters and one-character operators, skipping white space and // comments.
 */
public class SamTokenizer implements Tokenizer {
	private static final Pattern TOKEN = Pattern.compile(
		"(\\s+|//[^\\n]*)|(\\d+\\.\\d+)|(\\d+)|([A-Za-z]\\w*)|(\"[^\"]*\")|('.')|(.)", Pattern.DOTALL);
	private static final TokenType[] KINDS = { null, TokenType.FLOAT, TokenType.INTEGER, TokenType.WORD,
		TokenType.STRING, TokenType.CHARACTER, TokenType.OPERATOR };

	private final List<TokenType> kinds = new ArrayList<TokenType>();
	private final List<String> texts = new ArrayList<String>();
	private final List<Integer> lines = new ArrayList<Integer>();
	private int next;

	/**
	 * Reads all the source and splits it into tokens.
	 *
	 * @param r (Reader) The source.
	 * @throws IOException If reading fails.
	 */
	public SamTokenizer(Reader r) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		for (int n; (n = r.read(buf)) > 0;)
			sb.append(buf, 0, n);
		Matcher m = TOKEN.matcher(sb);
		int line = 1;
		while (m.find()) {
			for (int g = 2; g <= 7; g++)
				if (m.group(g) != null) {
					kinds.add(KINDS[g - 1]);
					texts.add(m.group(g));
					lines.add(line);
				}
			for (int i = m.start(); i < m.end(); i++)
				if (sb.charAt(i) == '\n')
					line++;
		}
		kinds.add(TokenType.EOF);
		texts.add("");
		lines.add(line);
	}

	public TokenType peekAtKind() {
		return kinds.get(next);
	}

	public int getInt() {
		try {
			return Integer.parseInt(take(TokenType.INTEGER));
		}
		catch (NumberFormatException e) {
			throw new TokenizerException("Line " + lines.get(next - 1) + ": integer too large");
		}
	}

	public String getWord() {
		return take(TokenType.WORD);
	}

	public boolean check(char op) {
		return check(TokenType.OPERATOR, String.valueOf(op));
	}

	public boolean check(String word) {
		return check(TokenType.WORD, word);
	}

	public int lineNo() {
		return lines.get(next);
	}

	private boolean check(TokenType kind, String text) {
		if (kinds.get(next) != kind || !texts.get(next).equals(text))
			return false;
		next++;
		return true;
	}

	private String take(TokenType kind) {
		if (kinds.get(next) != kind)
			throw new TokenizerException("Line " + lineNo() + ": expected " + kind + " but found "
				+ kinds.get(next) + " " + texts.get(next));
		return texts.get(next++);
	}
} // SamTokenizer
