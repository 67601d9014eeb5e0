/*
 * Checked exception the delivery service throws, carrying a message, a wrapped cause, or both.
 */
package oracle.apps.xdo.service.delivery;

public class DeliveryException extends java.lang.Exception {

  public DeliveryException() {
    super();
  }

  public DeliveryException(String pMessage) {
    super(pMessage);
  }

  public DeliveryException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public DeliveryException(Throwable pCause) {
    super(pCause);
  }
}
