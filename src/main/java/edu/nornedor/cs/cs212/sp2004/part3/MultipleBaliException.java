package edu.nornedor.cs.cs212.sp2004.part3;

import edu.nornedor.cs.bali.compiler.IllegalBaliException;

import java.util.Vector;

/**
 * <p>"Holder" exception for multiple syntax or semantic errors during
 * compilation.</p>
 */
public class MultipleBaliException extends IllegalBaliException {
    
    private String message;
    /**
     * Holds references rather than copies, and getErrors hands out this same Vector.
     */
    private Vector errors;

    
    /**
     * Makes a MultipleBaliException with empty list of contained exceptions.
     **/
    public MultipleBaliException() {        
        // The implicit super() leaves the inherited line at -1, so getLine reports no line for the
        // holder.
        message = "Multiple Bali Errors";    
        errors = new Vector();
    }        

    /**
     * Adds e to the list of contained exception. A reference to
     * e, rather than a copy, is added.
     * @param e the IllegalBaliException to add.
     **/
    public void addError(IllegalBaliException e) {
        errors.add(e);
    }

    /**
     * Returns the number of contained exceptions.
     **/
    public int countErrors() { 
        return errors.size();
    }

    /**
     * Returns the vector of contained IllegalBaliExceptions. You should 
     * not modify this as it is not a copy.
     **/
    public Vector getErrors() {
        return errors;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        String s = message + "\n\n";
        for (int i = 0; i < errors.size(); i++) {
            // The cast holds because addError is the only way elements are added. Errors are
            // numbered from 1 in the order they were added.
            s = s + "Error " + (i+1) + ":\n" + 
                ((IllegalBaliException) errors.get(i)).toString() + "\n\n";
        }
        return s;
    }    
}
