package edu.nornedor.cs.bali.compiler;

import edu.nornedor.cs.sam.io.Tokenizer;

import javax.swing.tree.TreeNode;

/**
 * This interface is for "tree generation" Bali compilers. That is, a Bali compiler that is able to
 * parse Bali code and generate a minimal parse tree will implement this interface.
 */
public interface CS212TreeCompiler extends CS212Compiler {
    /**
     * Compiles Bali code from the given tokenizer into a tree.
     *
     * @param in (Tokenizer) The tokenizer containing the Bali source code to compile.
     * @return TreeNode A tree equivalent to the Bali program represented by the tokenizer.
     * @throws IllegalBaliException If the Bali program could not be turned into tree mode.
     */
    public TreeNode generateTree(Tokenizer in) throws IllegalBaliException;

    /**
     * Displays the tree that is generated from the given tokenizer.
     *
     * @param in (Tokenizer) The tokenizer containing the Bali source code to compile
     * @throws IllegalBaliException If the Bali program cannot generate a tree
     */
    public void viewTree(Tokenizer in) throws IllegalBaliException;
}
