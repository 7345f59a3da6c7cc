package edu.nornedor.cs.bali.compiler;

/**
 * <p>An exception that may be thrown during semantic analysis.</p> 
 */
public class BaliSemanticException extends IllegalBaliException {
    
    /**
     * These fields hide the private ones in IllegalBaliException, whose no-argument constructor
     * still runs, so getMessage, getLine and toString are overridden to report these values
     * instead.
     */
    private String message;
    private int line;
    
    /**
     * Makes a BaliSemanticException with the default message.
     **/
    public BaliSemanticException() {
        message = "Unspecified Semantic Error";
        line = -1;
    }        

    /**
     * Makes a BaliSemanticException with exception message s.
     * @param s the message string of this BaliSemanticException.
     **/
    public BaliSemanticException(String s) {
        message = s;
        line = -1;
    }    

    /**
     * Makes a BaliSemanticException indicating the associated error
     * at line num with the default message.
     * @param num the line number of this error.
     **/
    public BaliSemanticException(int num) {
        message = "Unspecified Semantic Error";
        line = num;
    }            

    /**
     * Makes a BaliSemanticException indicating the associated error
     * at line num with message s.
     * @param s the message string of this BaliSemanticException.
     * @param num the line number of this error.
     **/    
    public BaliSemanticException(String s, int num) {
        message = s;
        line = num;
    }

    public String getMessage() {
        return message;
    }

    public int getLine() {
        return line;
    }

    public String toString() {
        // A line of -1 means no line is known. For example, message "x" at line 7 gives "x: line
        // 7", and at line -1 it gives "x".
        return ((line > -1) ? (message + ": line " + line) : message);
    }    
}
