/*
 * TopLink-mapped record of one subscription to a scheduled job: creation and update timestamps,
 * where and how to notify, the subscriber and the subscription id. The owning XmlpSchedJob is not
 * held directly but through a TopLink indirection holder, so both of its accessors go through that
 * holder while all other fields are plain get/set pairs.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import java.sql.Timestamp;

import oracle.toplink.indirection.ValueHolder;
import oracle.toplink.indirection.ValueHolderInterface;

public class XmlpSchedSubscription
{
  /**
   * Starts as an empty ValueHolder, so getXmlpSchedJob returns null before any job is set instead
   * of failing on a null holder.
   */
  private ValueHolderInterface xmlpSchedJob =
    new ValueHolder();
  private java.sql.Timestamp created;
  private java.sql.Timestamp lastUpdated;
  private java.lang.String notificationDestination;
  private Character notificationType;
  private String subscriber;
  private Long subscriptionId;
  
  public java.sql.Timestamp getCreated()
  {
	  return this.created;
  }

  public java.sql.Timestamp getLastUpdated()
  {
	  return this.lastUpdated;
  }

  public java.lang.String getNotificationDestination()
  {
	  return this.notificationDestination;
  }

  public Character getNotificationType()
  {
	  return this.notificationType;
  }

  public String getSubscriber()
  {
	  return this.subscriber;
  }

  public Long getSubscriptionId()
  {
	  return this.subscriptionId;
  }

  public XmlpSchedJob getXmlpSchedJob()
  {
	  // Unwraps the holder; the cast fails with ClassCastException if the holder was given
	  // anything other than an XmlpSchedJob.
	  return (XmlpSchedJob)this.xmlpSchedJob.getValue(); 
  }

  public void setCreated(java.sql.Timestamp created)
  {
	  this.created = created;
  }

  public void setLastUpdated(java.sql.Timestamp lastUpdated)
  {
	  this.lastUpdated = lastUpdated;
  }

  public void setNotificationDestination(java.lang.String notificationDestination)
  {
	  this.notificationDestination = notificationDestination;
  }

  public void setNotificationType(Character notificationType)
  {
	  this.notificationType = notificationType;
  }

  public void setSubscriber(String subscriber)
  {
	  this.subscriber = subscriber;
  }

  public void setSubscriptionId(Long subscriptionId)
  {
	  this.subscriptionId = subscriptionId;
  }

  public void setXmlpSchedJob(XmlpSchedJob xmlpSchedJob)
  {
	  // Writes into the existing holder rather than replacing it, so the same holder object stays
	  // in the field.
	  this.xmlpSchedJob.setValue(xmlpSchedJob);
  }
  }
