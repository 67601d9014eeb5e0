/* Stand-in for outside code that can't be had: the web-service client library's repeated element (maxOccurs above 1). */
package oracle.webservices.mdds;

public class ArrayPrototype extends Prototype
{
  private final Prototype mItem;

  public ArrayPrototype(Prototype item)
  {
    mItem = item;
  }

  public Prototype getPrototype()
  {
    return mItem;
  }
}
