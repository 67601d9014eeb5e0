package oracle.apps.xdo.servlet.scheduler.toplink;

import oracle.apps.xdo.servlet.scheduler.ProcessingException;

/**
  * An exception thrown when a session is invalid.
 */
public class InvalidSessionException extends ProcessingException
{
     /**
      * Default Constructor.
      */
    public InvalidSessionException()
    {
        super();
    }

     /**
      * Constructor with a String argument.
      */
    public InvalidSessionException(String message)
    {
        super(message);
    }

     /**
      * Constructor with a String and Throwable object arguments.
      */
    public InvalidSessionException(String message, Throwable cause)
    {
        // Passing the cause keeps the original failure's stack trace when it is wrapped. Because
        // this is a ProcessingException subtype, handlers for that type also catch it.
        super(message, cause);
    }

     /**
      * Constructor with a Throwable object argument.
      */
    public InvalidSessionException(Throwable cause)
    {
        super(cause);
    }
}
