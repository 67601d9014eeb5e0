package oracle.apps.xdo.servlet.resources;

import java.io.IOException;

/**
 * An exception thrown when an operation on a resource fails.
 */
public class OperationFailedException extends IOException
{
  public OperationFailedException()
  {
    super();
  }

  public OperationFailedException(String s)
  {
    super(s);
  }
}
