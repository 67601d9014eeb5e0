/* Stand-in for outside code that can't be had: the web-service client library's value of a repeated element. */
package oracle.webservices.mdds.adt;

public class ArrayNode
{
  private Object[] mValues;

  public ArrayNode(int length)
  {
    mValues = new Object[length];
  }

  public void setValues(Object[] values)
  {
    mValues = values;
  }

  public Object[] getValues()
  {
    return mValues;
  }
}
