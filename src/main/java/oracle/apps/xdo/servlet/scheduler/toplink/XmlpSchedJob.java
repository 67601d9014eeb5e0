/*
 * Holds one scheduled job record as TopLink maps it: scalar columns such as ids, owner, report
 * URL, dates and parameter blobs, plus lists of child subscription and output records. The add and
 * remove methods keep both sides of each parent-child link in step, updating the list and then
 * setting or clearing the child's back reference to this job. The plain list setters replace a
 * list without touching any child. Getters return the stored references directly, so a caller that
 * changes a returned list or byte array changes this object.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/*
 * Toplink Persistent class representing a job record.
 */
public class XmlpSchedJob 
{ 
    /**
     * Starts as an empty ArrayList in the constructor, so the add methods work on a freshly built
     * job.
     */
    private List xmlpSchedSubscriptionCollection; 
    private List xmlpSchedOutputCollection; 
    private Long jobId; 
    private String jobGroup; 
    private String reportUrl; 
    private String owner; 
    private String issuer; 
    private String userJobName; 
    private String userDescription; 
    /**
     * Single-character codes, stored as given without any check on their values.
     */
    private Character runType;
    private Character sharedOption; 
    private Character bursting; 
    private Timestamp startDate; 
    private Timestamp endDate; 
    private String scheduleDescription; 
    private String deliveryDescription; 
    private String xschurl; 
    private String locale;
    /**
     * Parameter sets are kept as raw byte arrays; this class neither parses nor copies them.
     */
    private byte[] reportParameters; 
    private byte[] scheduleParameters; 
    private byte[] deliveryParameters; 
    private byte[] burstingParameters; 
    /**
     * Timestamps are stored exactly as set; nothing in this class fills them in.
     */
    private Timestamp created; 
    private Timestamp lastUpdated; 

    public XmlpSchedJob()
    {
        super(); 
        xmlpSchedSubscriptionCollection = new ArrayList();
        xmlpSchedOutputCollection = new ArrayList();
    }

// relationship set method pair for xmlpSchedOutput
    public void addXmlpSchedOutput(XmlpSchedOutput aXmlpSchedOutput) 
    { 
        // After this call, output.getXmlpSchedJob() returns this job. An output already listed
        // under another job stays in that job's list as well.
        xmlpSchedOutputCollection.add(aXmlpSchedOutput); 
        aXmlpSchedOutput.setXmlpSchedJob(this);
    } 

    /**
     * index follows List.add(int, Object): 0 inserts at the front and size() appends. Any other
     * value throws IndexOutOfBoundsException before the back reference is set, so the output is
     * left unlinked.
     */
    public void addXmlpSchedOutput(int index, XmlpSchedOutput aXmlpSchedOutput) 
    { 
        xmlpSchedOutputCollection.add(index, aXmlpSchedOutput); 
        aXmlpSchedOutput.setXmlpSchedJob(this);
    } 

    /**
     * Same index rules as the indexed output add; the subscription's back reference is set only
     * after the insert succeeds.
     */
    public void addXmlpSchedSubscription(int index, XmlpSchedSubscription aXmlpSchedSubscription) 
    { 
        xmlpSchedSubscriptionCollection.add(index, aXmlpSchedSubscription); 
        aXmlpSchedSubscription.setXmlpSchedJob(this);
    } 

    public void addXmlpSchedSubscription(XmlpSchedSubscription aXmlpSchedSubscription) 
    { 
        xmlpSchedSubscriptionCollection.add(aXmlpSchedSubscription); 
        aXmlpSchedSubscription.setXmlpSchedJob(this);
    } 

    public java.lang.Character getBursting() { 
        return bursting; 
    }

    public byte[] getBurstingParameters() { 
        return burstingParameters; 
    } 

    public java.sql.Timestamp getCreated() { 
        return created; 
    } 

    public java.lang.String getDeliveryDescription() { 
        return deliveryDescription; 
    } 

    public byte[] getDeliveryParameters() { 
        return deliveryParameters; 
    } 

    public java.sql.Timestamp getEndDate() { 
        return endDate; 
    } 

    public java.lang.String getIssuer() { 
        return issuer; 
    } 

    public java.lang.String getJobGroup() { 
        return jobGroup; 
    } 

    public java.lang.Long getJobId() { 
        return jobId; 
    } 

    public java.sql.Timestamp getLastUpdated() { 
        return lastUpdated; 
    } 

    public java.lang.String getLocale() { 
        return locale; 
    }
 
    public java.lang.String getOwner() { 
        return owner; 
    }
 
    public byte[] getReportParameters() { 
        return reportParameters; 
    } 

    public java.lang.String getReportUrl() { 
        return reportUrl; 
    } 

    public java.lang.Character getRunType() { 
        return runType; 
    }

    public java.lang.String getScheduleDescription() { 
        return scheduleDescription; 
    }

    public byte[] getScheduleParameters() { 
        return scheduleParameters; 
    }

    public java.lang.Character getSharedOption() {
        return sharedOption;
    }

    public java.sql.Timestamp getStartDate() {
        return startDate;
    }

    public java.lang.String getUserDescription() { 
        return userDescription; 
    }

    public java.lang.String getUserJobName() { 
        return userJobName; 
    }

    /**
     * Returns the live list, so adding to it directly skips setting the child's back reference.
     */
    public java.util.List getXmlpSchedOutputCollection() { 
        return xmlpSchedOutputCollection; 
    }

    public java.util.List getXmlpSchedSubscriptionCollection() { 
        return xmlpSchedSubscriptionCollection; 
    }

    public java.lang.String getXschurl() { 
        return xschurl; 
    }

    /**
     * List.remove drops only the first equal element. The back reference is cleared even when the
     * output was not in this list.
     */
    public void removeXmlpSchedOutput(XmlpSchedOutput aXmlpSchedOutput) 
    { 
        xmlpSchedOutputCollection.remove(aXmlpSchedOutput); 
        aXmlpSchedOutput.setXmlpSchedJob(null);
    } 

    /**
     * Clears the subscription's back reference even when it was not found in the list.
     */
    public void removeXmlpSchedSubscription(XmlpSchedSubscription aXmlpSchedSubscription) 
    { 
        xmlpSchedSubscriptionCollection.remove(aXmlpSchedSubscription); 
        aXmlpSchedSubscription.setXmlpSchedJob(null);
    } 

    public void setBursting(java.lang.Character bursting) { 
        this.bursting = bursting; 
    }
 
    public void setBurstingParameters(byte[] burstingParameters) { 
        this.burstingParameters = burstingParameters; 
    }

    public void setCreated(java.sql.Timestamp created) { 
        this.created = created; 
    } 

    public void setDeliveryDescription(java.lang.String deliveryDescription) { 
        this.deliveryDescription = deliveryDescription; 
    } 

    public void setDeliveryParameters(byte[] deliveryParameters) { 
        this.deliveryParameters = deliveryParameters; 
    } 

    public void setEndDate(java.sql.Timestamp endDate) { 
        this.endDate = endDate; 
    } 

    public void setIssuer(java.lang.String issuer) { 
        this.issuer = issuer; 
    } 

    public void setJobGroup(java.lang.String jobGroup) { 
        this.jobGroup = jobGroup; 
    } 

    public void setJobId(java.lang.Long jobId) { 
        this.jobId = jobId; 
    } 

    public void setLastUpdated(java.sql.Timestamp lastUpdated) { 
        this.lastUpdated = lastUpdated; 
    }
 
    public void setLocale(java.lang.String locale) { 
        this.locale = locale; 
    }
 
    public void setOwner(java.lang.String owner) { 
        this.owner = owner; 
    }
 
    public void setReportParameters(byte[] reportParameters) { 
        this.reportParameters = reportParameters; 
    }

    public void setReportUrl(java.lang.String reportUrl) { 
        this.reportUrl = reportUrl; 
    } 

    public void setRunType(java.lang.Character runType) { 
        this.runType = runType; 
    } 

    public void setScheduleDescription(java.lang.String scheduleDescription) { 
        this.scheduleDescription = scheduleDescription; 
    }

    public void setScheduleParameters(byte[] scheduleParameters) { 
        this.scheduleParameters = scheduleParameters; 
    }

    public void setSharedOption(java.lang.Character sharedOption) {
        this.sharedOption = sharedOption;
    }

    public void setStartDate(java.sql.Timestamp startDate) {
        this.startDate = startDate;
    }

    public void setUserDescription(java.lang.String userDescription) { 
        this.userDescription = userDescription; 
    }

    public void setUserJobName(java.lang.String userJobName) { 
        this.userJobName = userJobName; 
    }

    /**
     * Replacing a collection leaves each child's back reference unchanged, so children of the old
     * list still report this job as their parent.
     */
    public void setXmlpSchedOutputCollection(java.util.List xmlpSchedOutputCollection) { 
        this.xmlpSchedOutputCollection = xmlpSchedOutputCollection; 
    }

    public void setXmlpSchedSubscriptionCollection(java.util.List xmlpSchedSubscriptionCollection) { 
        this.xmlpSchedSubscriptionCollection = xmlpSchedSubscriptionCollection; 
    }

    public void setXschurl(java.lang.String xschurl) { 
        this.xschurl = xschurl; 
    }
}
