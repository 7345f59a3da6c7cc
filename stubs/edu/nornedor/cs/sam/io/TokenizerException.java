// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.io;

/**
 * Thrown when the next token is not of the kind asked for.
 */
public class TokenizerException extends RuntimeException {
	/**
	 * @param message (String) What was expected and what was found.
	 */
	public TokenizerException(String message) {
		super(message);
	}
} // TokenizerException
