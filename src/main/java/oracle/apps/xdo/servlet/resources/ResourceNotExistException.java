package oracle.apps.xdo.servlet.resources;

import java.io.IOException;

/**
 * This exception indicates something in reference to resources went wrong.
 */
public class ResourceNotExistException
    extends IOException
{
    /**
    * Constructor
    */
    public ResourceNotExistException()
    {
        // Being an IOException, it can be thrown from any method that already declares
        // IOException.
        super();
    }

    /**
    * Constructor
    *
    * @param message The string-form error message
    */
    public ResourceNotExistException(String message)
    {
        super(message);
    }
}
