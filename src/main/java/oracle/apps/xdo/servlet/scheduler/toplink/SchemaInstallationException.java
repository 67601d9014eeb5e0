package oracle.apps.xdo.servlet.scheduler.toplink;

import oracle.apps.xdo.servlet.scheduler.ProcessingException;

/**
  * An exception thrown when you have issue installing the scheduler schema.
 */
public class SchemaInstallationException extends ProcessingException
{
     /**
      * Default Constructor.
      */
    public SchemaInstallationException()
    {
        super();
    }

     /**
      * Constructor with a String argument.
      */
    public SchemaInstallationException(String message)
    {
        super(message);
    }

     /**
      * Constructor with a String and Throwable object arguments.
      */
    public SchemaInstallationException(String message, Throwable cause)
    {
        // Passing the cause keeps the underlying database or script failure attached. Because this
        // is a ProcessingException subtype, handlers for that type also catch it.
        super(message, cause);
    }

     /**
      * Constructor with a Throwable object argument.
      */
    public SchemaInstallationException(Throwable cause)
    {
        super(cause);
    }
}
