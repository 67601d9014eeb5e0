/* Stand-in for outside code that can't be had: the web-service client library's factory of message values. */
package oracle.webservices.mdds.adt;

public class DataTreeFactory
{
  public static DataTreeFactory newInstance()
  {
    return new DataTreeFactory();
  }

  public MessageNode createMessageNode()
  {
    return new MessageNode();
  }

  public ComplexNode createComplexNode()
  {
    return new ComplexNode();
  }

  public ArrayNode createArrayNode(int length)
  {
    return new ArrayNode(length);
  }
}
