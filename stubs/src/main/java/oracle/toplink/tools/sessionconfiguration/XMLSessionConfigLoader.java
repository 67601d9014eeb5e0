/* Stand-in for outside code that can't be had: the persistence library's loader of a sessions XML, named as a resource of the class loader given to SessionManager.getSession. */
package oracle.toplink.tools.sessionconfiguration;

public class XMLSessionConfigLoader
{
  private final String resourceName;

  public XMLSessionConfigLoader(String resourceName)
  {
    this.resourceName = resourceName;
  }

  public String getResourceName()
  {
    return resourceName;
  }
}
