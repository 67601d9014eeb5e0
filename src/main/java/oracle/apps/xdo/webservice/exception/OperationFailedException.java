package oracle.apps.xdo.webservice.exception;

/**
*This exception indicates the current operation is failed due to some reasons.
*
*/
public class OperationFailedException extends Exception {


    /**
     * A fixed serial version lets serialized exceptions match across builds as long as the fields
     * stay the same.
     */
    private static final long serialVersionUID = 1L;

    public OperationFailedException() {
        super();
    }

    public OperationFailedException(String pMessage) {
        super(pMessage);
    }

    public OperationFailedException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public OperationFailedException(Throwable pCause) {
        super(pCause);
    }
}
