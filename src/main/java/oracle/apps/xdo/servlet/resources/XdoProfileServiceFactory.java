/*
 * Hands out profile services bound to one static resource provider, which setResourceProvider must
 * set before getInstance is called.
 */
package oracle.apps.xdo.servlet.resources;

public final class XdoProfileServiceFactory
{
  private static ResourceProvider s_ResourceProvider = null;

  public static void setResourceProvider(ResourceProvider resourceProvider)
  {
    s_ResourceProvider = resourceProvider;
  }
  
  public static XdoProfileService getInstance()
  {
    if (s_ResourceProvider == null)
    {
      throw new IllegalStateException("ResourceService is null");
    }
    // Each call builds a fresh instance with its own profile state.
    XdoProfileServiceImpl impl = new XdoProfileServiceImpl(s_ResourceProvider);
    return impl;
  }
}
