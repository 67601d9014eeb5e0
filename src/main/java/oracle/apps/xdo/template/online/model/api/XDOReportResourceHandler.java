package oracle.apps.xdo.template.online.model.api;

import java.io.InputStream;

/**
 * can be used to get resources from outside.
 *
 */
public abstract class XDOReportResourceHandler
{
  /**
   * Returns the stream for a key. How keys map to resources is up to each subclass.
   */
  public abstract InputStream getResource(String key);
}
