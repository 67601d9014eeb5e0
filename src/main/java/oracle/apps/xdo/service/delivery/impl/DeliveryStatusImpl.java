/*
 * Mutable holder behind DeliveryStatus: the service creates one per call, sets the code and
 * message from the delivery response, and returns it.
 */
package oracle.apps.xdo.service.delivery.impl;

import oracle.apps.xdo.service.delivery.DeliveryService;
import oracle.apps.xdo.service.delivery.DeliveryStatus;

public class DeliveryStatusImpl implements DeliveryStatus {

  /**
   * Holds STATUS_NOT_DELIVERED until setStatus is called.
   */
  private int mStatus = DeliveryService.STATUS_NOT_DELIVERED;
  private String mMessage;

  public int getStatus() {
      return mStatus;
    }

    public String getMessage() {
          return mMessage;
        }

        public void setStatus(int pStatus) {
              mStatus = pStatus;
            }

            public void setMessage(String pMessage) {
                  mMessage = pMessage;
                }
  }
