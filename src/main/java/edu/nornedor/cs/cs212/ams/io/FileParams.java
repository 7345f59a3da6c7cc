package edu.nornedor.cs.cs212.ams.io;

/**
 * FileParams stores various constants for file IO operations
 * 
 */
public class FileParams {
	/**
	 * Submission Extension is "jar"
	 */
	public final static String SUBMISSION_EXTENSION = "jar";

	/**
	 * Submission Description is "CS212 Submission (*.jar)"
	 */
	public final static String SUBMISSION_DESCRIPTION = "CS212 Submission (*."
			+ SUBMISSION_EXTENSION + ")";

	/**
	 * Assignment Extension is "asn"
	 */
	public final static String ASSIGNMENT_EXTENSION = "asn";

	/**
	 * Assignment Description is "CS212 Assignment (*.asn)"
	 */
	public final static String ASSIGNMENT_DESCRIPTION = "CS212 Assignment (*."
			+ ASSIGNMENT_EXTENSION + ")";

	/**
	 * Bali Extension is "bali"
	 */
	public final static String BALI_EXTENSION = "bali";

	/**
	 * Bali Description is "Bali Source Files (*.bali)"
	 */
	public final static String BALI_DESCRIPTION = "Bali Source Files (*."
			+ BALI_EXTENSION + ")";

	/**
	 * Java Source Extension is "java"
	 */
	public final static String JAVA_EXTENSION = "java";

	/**
	 * Java Source Description is "Java Source Files (*.java)"
	 */
	public final static String JAVA_DESCRIPTION = "Java Source Files (*."
			+ JAVA_EXTENSION + ")";

	/**
	 * Bali Test Package Extension is "btp"
	 */
	public final static String BALITESTPACKAGE_EXTENSION = "btp";

	/**
	 * Bali Test Package Description is "Bali Test Packages (*.btp)"
	 */
	public final static String BALITESTPACKAGE_DESCRIPTION = "Bali Test Packages (*."
		+ BALITESTPACKAGE_EXTENSION + ")";
}
