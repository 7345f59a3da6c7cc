package edu.nornedor.cs.bali.compiler;

import edu.nornedor.cs.sam.io.Tokenizer;

/**
 * This interface is for "code generation" Bali compilers.  That is, a Bali compiler that generates
 * SAM code will implement this interface.
 */
public interface CS212CGCompiler extends CS212Compiler {
	/**
	 * Compiles Bali code from the given tokenizer into an MASM program.
	 *
	 * @param in (Tokenizer) The tokenizer containing the Bali source code to compile.
	 * @return String An MASM program equivalent to the Bali program represented by the tokenizer.
	 * @throws IllegalBaliException If the Bali program could not be compiled into MASM syntax.
	 */
	public String toBali(Tokenizer in) throws IllegalBaliException;

} // CS212CGCompiler
