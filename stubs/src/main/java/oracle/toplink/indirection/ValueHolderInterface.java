/* Stand-in for outside code that can't be had: the persistence library's value holder, as the scheduler's persistent classes use it. */
package oracle.toplink.indirection;

/** Holds the object at the other end of a one-to-one relation. */
public interface ValueHolderInterface
{
  Object getValue();

  void setValue(Object value);
}
