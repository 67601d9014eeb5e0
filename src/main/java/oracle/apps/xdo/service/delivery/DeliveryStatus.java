package oracle.apps.xdo.service.delivery;

/**
 * Outcome of one delivery: a status code plus optional message.
 */
public interface DeliveryStatus {

  /**
   * Gets the status code
   * @return Status code
   */
  public int getStatus();

  /**
   * Gets the status message, if any. 
   * @return Status message
   */
  public String getMessage();
}
