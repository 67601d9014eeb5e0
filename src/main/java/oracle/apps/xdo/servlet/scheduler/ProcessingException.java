package oracle.apps.xdo.servlet.scheduler;

/**
 * Raised when a scheduled job, its output or the scheduler store can not be processed.
 */
public class ProcessingException extends Exception
{
    public ProcessingException()
    {
        super();
    }

    public ProcessingException(String message)
    {
        super(message);
    }

    public ProcessingException(Throwable cause)
    {
        super(cause);
    }

    public ProcessingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
