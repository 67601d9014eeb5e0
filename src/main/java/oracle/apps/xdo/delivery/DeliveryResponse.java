package oracle.apps.xdo.delivery;

/**
 * The outcome of one submitted request. The codes are those of service.delivery.DeliveryService.
 */
public class DeliveryResponse
{
  private int mStatus;
  private String mMessage;

  DeliveryResponse(int status, String message)
  {
    mStatus = status;
    mMessage = message;
  }

  public int getStatus()
  {
    return mStatus;
  }

  public String getStatusMessage()
  {
    return mMessage;
  }
}
