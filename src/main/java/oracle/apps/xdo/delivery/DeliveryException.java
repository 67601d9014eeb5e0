package oracle.apps.xdo.delivery;

/**
 * Thrown when a delivery request cannot be built or sent.
 */
public class DeliveryException extends Exception
{
  public DeliveryException(String msg)
  {
    super(msg);
  }

  public DeliveryException(Throwable t)
  {
    super(t);
  }

  public DeliveryException(String msg, Throwable t)
  {
    super(msg, t);
  }
}
