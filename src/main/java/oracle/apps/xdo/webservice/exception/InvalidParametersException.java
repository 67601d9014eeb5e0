/*
 * Checked exception whose four constructors forward an optional message and cause straight to
 * Exception, so callers must catch or declare it.
 */
package oracle.apps.xdo.webservice.exception;

/**
 * This exception indicates current operation is failed due to invalid parameters. 
 *
 */
public class InvalidParametersException extends Exception {
    /**
     * Fixed explicitly so the serialized form keeps matching while the class stays unchanged.
     */
    private static final long serialVersionUID = 1L;

    public InvalidParametersException() {
        super();
    }

    public InvalidParametersException(String pMessage) {
        super(pMessage);
    }
    
    public InvalidParametersException(String pMessage,Throwable pCause) {
        super(pMessage,pCause);
    }
    
    public InvalidParametersException(Throwable pCause) {
        super(pCause);
    }
}
