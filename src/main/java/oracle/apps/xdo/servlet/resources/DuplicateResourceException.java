package oracle.apps.xdo.servlet.resources;

import java.io.IOException;

/**
 * DuplicateResource Exception class <BR>
 * This will be thrown when atempted to
 * write a resource under an existing resource name
 * Note that this exception should not be thrown
 * when the existing resource name is same as the resource to be written.
 */
public class DuplicateResourceException extends IOException
{
  /**
   * Being an IOException, it reaches callers that already catch IOException from resource writes.
   */
  public DuplicateResourceException()
  {
    super();
  }

  public DuplicateResourceException( String msg )
  {
    super( msg );
  }
}
