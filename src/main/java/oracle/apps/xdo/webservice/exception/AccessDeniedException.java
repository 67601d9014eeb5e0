package oracle.apps.xdo.webservice.exception;

/**
* This exception indicates that the client has no permission to perform current operation.
*
*/
public class AccessDeniedException extends Exception {

    /**
     * Kept fixed so serialized instances stay readable across builds. Change it only when the
     * class changes in a way that breaks its serialized form.
     */
    private static final long serialVersionUID = 1L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String pMessage) {
        super(pMessage);
    }

    public AccessDeniedException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public AccessDeniedException(Throwable pCause) {
        super(pCause);
    }
}
