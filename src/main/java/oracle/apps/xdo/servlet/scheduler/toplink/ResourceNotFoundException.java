package oracle.apps.xdo.servlet.scheduler.toplink;

import oracle.apps.xdo.servlet.scheduler.ProcessingException;

/**
 * Raised when a resource the scheduler store needs (e.g. a schema script) is not found.
 */
public class ResourceNotFoundException extends ProcessingException
{
    public ResourceNotFoundException(String message)
    {
        super(message);
    }
}
