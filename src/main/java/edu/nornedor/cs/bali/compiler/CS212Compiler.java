package edu.nornedor.cs.bali.compiler;

import edu.nornedor.cs.sam.io.Tokenizer;

/**
 * This interface is how the Bali UI interacts with various Bali-to-MASM compilers. This provides a
 * standardized way to ensure that a variety of compilers can work with the Bali UI.
 */
public interface CS212Compiler {
	/**
	 * Compiles Bali code from the given tokenizer into an MASM program.
	 *
	 * @param in (Tokenizer) The tokenizer containing the Bali source code to compile.
	 * @return String An MASM program equivalent to the Bali program represented by the tokenizer.
	 * @throws IllegalBaliException If the Bali program could not be compiled into MASM syntax.
	 */
	public String compile(Tokenizer in) throws IllegalBaliException;

} // CS212Compiler
