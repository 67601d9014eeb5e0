package oracle.apps.xdo.service.server;

import org.apache.axis.AxisFault;

/**
 * The fault of the XMLPService operations and of its request handler.
 */
public class XMLPServiceException extends AxisFault
{
  private static final long serialVersionUID = 1L;

  public XMLPServiceException(String message)
  {
    super(message);
  }

  public XMLPServiceException(Throwable cause, String localizedMessage, String message)
  {
    super(localizedMessage != null ? localizedMessage : message, cause);
  }
}
