/* Stand-in for outside code that can't be had: the web-service client library's simple XML Schema value. */
package oracle.webservices.mdds;

/**
 * A simple value; its type is one of "string", "integer", "boolean", "decimal" and "dateTime".
 */
public class AtomicPrototype extends Prototype
{
  private final String mType;

  public AtomicPrototype(String type)
  {
    mType = type;
  }

  public String getType()
  {
    return mType;
  }
}
