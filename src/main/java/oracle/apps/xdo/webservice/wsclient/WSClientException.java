/*
 * Checked exception with four constructors, each passing the optional message and cause to
 * Exception unchanged.
 */
package oracle.apps.xdo.webservice.wsclient;

/**
 * Generic exception of the web service client.
 *
 */
public class WSClientException extends Exception {

    public WSClientException() {
        super();
    }

    public WSClientException(String pMessage) {
        super(pMessage);
    }

    public WSClientException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public WSClientException(Throwable pCause) {
        super(pCause);
    }

    /**
     * An explicit value keeps the serialized form stable across builds.
     */
    private static final long serialVersionUID = 1L;
}
