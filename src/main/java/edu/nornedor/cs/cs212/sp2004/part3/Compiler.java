package edu.nornedor.cs.cs212.sp2004.part3;

import edu.nornedor.cs.bali.compiler.IllegalBaliException;
import edu.nornedor.cs.sam.io.SamTokenizer;

/**
 * <p>Interface for compilers that read source from a tokenizer and
 * produce the compiled program as a string.</p> 
 */
public interface Compiler {
    
    /**
     * Compile the program read from the tokenizer.
     * @param source A tokenizer for the source.
     * @return A string containing the compiled program
     * @throws IllegalBaliException if one or more syntax or semantic
     * problems are found
     **/
    public String compile(SamTokenizer source) throws IllegalBaliException;
}
