/* Stand-in for outside code that can't be had: the persistence library's plain value holder (the related object is read eagerly by the stand-in). */
package oracle.toplink.indirection;

public class ValueHolder implements ValueHolderInterface
{
  private Object value;

  public ValueHolder()
  {
  }

  public Object getValue()
  {
    return value;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }
}
