package edu.nornedor.cs.bali.compiler;

/**
 * <p>Abstract superclass of exceptions thrown by the compiler.</p> 
 */
public abstract class IllegalBaliException extends Exception {
    
    private String message;
    /**
     * -1 marks an unknown line, and every constructor that takes no line number sets it.
     */
    private int line;
    
    /**
     * Makes a IllegalBaliException with the default message.
     **/
    public IllegalBaliException() {
        message = "Unspecified Error";
        line = -1;
    }        

    /**
     * Makes a IllegalBaliException with exception message s.
     * @param s the message string of this IllegalBaliException.
     **/
    public IllegalBaliException(String s) {
        message = s;
        line = -1;
    }    

    /**
     * Makes a IllegalBaliException indicating the associated error
     * at line num with the default message.
     * @param num the line number of this error.
     **/
    public IllegalBaliException(int num) {
        message = "Unspecified Error";
        line = num;
    }        

    /**
     * Makes a IllegalBaliException indicating the associated error
     * at line num with message s.
     * @param s the message string of this IllegalBaliException.
     * @param num the line number of this error.
     **/    
    public IllegalBaliException(String s, int num) {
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
        // Subclasses that keep their own fields override this method, because this version reads
        // only the private fields set here.
        return((line > -1) ? (message + ": line " + line) : message);
    }
}
