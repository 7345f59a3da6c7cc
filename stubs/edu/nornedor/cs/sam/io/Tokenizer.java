// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.io;

/**
 * Reads source code as a stream of tokens, with one token of look-ahead.
 */
public interface Tokenizer {
	/** The kinds of token. */
	public enum TokenType { INTEGER, FLOAT, WORD, OPERATOR, STRING, CHARACTER, EOF }

	/**
	 * @return TokenType The kind of the next token, without consuming it.
	 */
	public TokenType peekAtKind();

	/**
	 * @return int The next token, an integer, consumed.
	 * @throws TokenizerException If the next token is not an integer.
	 */
	public int getInt();

	/**
	 * @return String The next token, a word, consumed.
	 * @throws TokenizerException If the next token is not a word.
	 */
	public String getWord();

	/**
	 * Consumes the next token if it is the given operator.
	 *
	 * @param op (char) The operator.
	 * @return boolean True if it was.
	 */
	public boolean check(char op);

	/**
	 * Consumes the next token if it is the given word.
	 *
	 * @param word (String) The word.
	 * @return boolean True if it was.
	 */
	public boolean check(String word);

	/**
	 * @return int The line, counted from 1, of the next token.
	 */
	public int lineNo();
} // Tokenizer
