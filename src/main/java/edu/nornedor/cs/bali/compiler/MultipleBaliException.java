package edu.nornedor.cs.bali.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * This exception class is used when multiple errors have been detected in the compilation process
 * of a single Bali program. It is used so that a user can be presented with more than one error at
 * a time.
 */
public class MultipleBaliException extends IllegalBaliException {
	/**
	 * The error message associated with this error (prepended to all contained error messages)
	 */
	private String message;

	/**
	 * A list of the errors that this exception contains
	 */
	private List<IllegalBaliException> errors;

	/**
	 * Creates a MultipleBaliException Object.
	 */
	public MultipleBaliException() {
		super();
		// getMessage returns only this fixed header. The contained errors appear only in toString.
		message = "Multiple Bali Errors\n\n";
		errors = new ArrayList<IllegalBaliException>();
	} // ()

	/**
	 * Adds an IllegalBaliException to this exception. In this way, this exception can report
	 * multiple errors
	 *
	 * @param e The error to add to this MultipleBaliException
	 */
	public void addError(IllegalBaliException e) {
		// No null check is made here. A null entry would make toString throw NullPointerException.
		errors.add(e);
	} // addError(IllegalBaliException)

	/**
	 * Returns how many errors this MultipleBaliException holds
	 *
	 * @return How many errors this MultipleBaliException currently holds
	 */
	public int countErrors() {
		return errors.size();
	} // countErrors()

	/**
	 * Returns the list of errors in this MultipleBaliException
	 *
	 * @return The Errors in this MultipleBaliException in the order they were added
	 */
	public List<IllegalBaliException> getErrors() {
		// Returns the live list, so changes made through it also change countErrors and toString.
		return errors;
	} // getErrors()

	/**
	 * Returns the error message associated with this error.
	 *
	 * @return Error message of this MultipleBaliException
	 */
	@Override
	public String getMessage() {
		return message;
	} // getMessage()

	/**
	 * Prints out error information for this error in a readable format.
	 *
	 * @return An error message to be presented to the user
	 */
	@Override
	public String toString() {
		String toReturn = message;

		for (int i = 0; i < errors.size(); i++) {
			// Numbering starts at 1. For example, two errors give "Error 1:" and "Error 2:", and
			// each is followed by a blank line.
			toReturn += "Error " + (i + 1) + ":\n" + errors.get(i).toString() + "\n\n";
		}
		return toReturn;
	} // toString()
} // MultipleBaliException
