package edu.nornedor.cs.bali.compiler;

/**
 * <p>An exception that may be thrown during parsing.</p> 
 */
public class BaliSyntaxException extends IllegalBaliException {
    
    /**
     * These fields hide the private ones in IllegalBaliException, so the accessors below must be
     * overridden to return these values rather than the superclass defaults.
     */
    private String message;
    private int line;
    
    /**
     * Makes a BaliSyntaxException with the default message.
     **/
    public BaliSyntaxException() {
        message = "Unspecified Syntax Error";
        line = -1;
    }        

    /**
     * Makes a BaliSyntaxException with exception message s.
     * @param s the message string of this BaliSyntaxException.
     **/
    public BaliSyntaxException(String s) {
        message = s;
        line = -1;
    }    

    /**
     * Makes a BaliSyntaxException indicating the associated error
     * at line num with the default message.
     * @param num the line number of this error.
     **/
    public BaliSyntaxException(int num) {
        message = "Unspecified Syntax Error";
        line = num;
    }        

    /**
     * Makes a BaliSyntaxException indicating the associated error
     * at line num with message s.
     * @param s the message string of this BaliSyntaxException.
     * @param num the line number of this error.
     **/    
    public BaliSyntaxException(String s, int num) {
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
        // Line 0 and above are appended. For example, "x" at line 3 gives "x: line 3", and at -1
        // it gives "x".
        return((line > -1) ? (message + ": line " + line) : message);
    }    
}
