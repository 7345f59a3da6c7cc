package edu.nornedor.cs.bali.compiler;

import edu.nornedor.cs.sam.io.Tokenizer;

public interface CS212OptimizedCompiler extends CS212Compiler {
	public interface OptimizationParameters {
		// no methods because this is simply used as a marker class here
	} // OptimizationParameters
	
	/**
	 * Compiles the same way as compile but also takes p. OptimizationParameters declares no
	 * methods.
	 */
	public String optimizedCompile(Tokenizer in, OptimizationParameters p) 
		throws IllegalBaliException;	
} // CS212OptimizedCompiler
