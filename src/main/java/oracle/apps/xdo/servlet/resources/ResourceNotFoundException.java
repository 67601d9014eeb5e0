package oracle.apps.xdo.servlet.resources;

import oracle.apps.xdo.servlet.ReportException;

/**
 * This class wraps the exceptions that throwed from
 * the application layer.
 */
public class ResourceNotFoundException extends ReportException {
    /**
     * Constructor.
     */
    public ResourceNotFoundException() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param message The string-form error message.
     */
    public ResourceNotFoundException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param cause The cause throwable.
     */
    public ResourceNotFoundException(Throwable cause) {
        // The original failure is kept as the cause, so callers can still reach the underlying
        // exception and its stack.
        super(cause);
    }
}
