// Stand-in for the stack machine library (SaM), written for this project from its callers.
package edu.nornedor.cs.sam.core;

/**
 * Thrown when the machine meets an error while running a program.
 */
public class SystemException extends Exception {
	/**
	 * @param message (String) What went wrong.
	 */
	public SystemException(String message) {
		super(message);
	}
} // SystemException
