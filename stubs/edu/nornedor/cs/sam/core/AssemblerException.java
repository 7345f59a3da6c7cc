// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.core;

/**
 * Thrown when assembly code cannot be turned into a program.
 */
public class AssemblerException extends Exception {
	/**
	 * @param message (String) What is wrong, with the line number.
	 */
	public AssemblerException(String message) {
		super(message);
	}
} // AssemblerException
