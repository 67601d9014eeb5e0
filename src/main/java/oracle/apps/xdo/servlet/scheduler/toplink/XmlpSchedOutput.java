/*
 * Holds one scheduler output record as TopLink maps it. It covers status, message and detail
 * bytes, XML data and rendered document bytes with their content types, compressed and available
 * flags, a deleted flag and timestamps. The link to the owning job sits inside a TopLink
 * ValueHolder and is read and written through getValue and setValue rather than a plain field.
 * XmlpSchedJob's add and remove methods set and clear this link.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import java.sql.Timestamp;

import oracle.toplink.indirection.ValueHolder;
import oracle.toplink.indirection.ValueHolderInterface;

/*
 * Toplink Persistent class representing an output record.
 */
public class XmlpSchedOutput 
{ 
    /**
     * Starts as an empty ValueHolder, so getXmlpSchedJob returns null until a job is set.
     */
    private ValueHolderInterface xmlpSchedJob; 
    private Long outputId; 
    private Character status; 
    private byte[] statusDetail; 
    private byte[] message; 
    /**
     * Raw payload bytes. Whether they are compressed is recorded only in the matching Compressed
     * flag, and this class never compresses or decompresses them.
     */
    private byte[] xmlData; 
    private String xmlDataContentType; 
    /**
     * Single-character flags stored as given; this class does not check their values.
     */
    private Character xmlDataCompressed; 
    private Character xmlDataAvailable; 
    private byte[] documentData; 
    private String documentDataContentType; 
    private Character documentDataCompressed; 
    private Character documentDataAvailable;  
    private Timestamp created; 
    private Timestamp lastUpdated;
    private Character deleted;
 
    public XmlpSchedOutput()
    {
        super(); 
        xmlpSchedJob = new ValueHolder();
    }    

    public java.sql.Timestamp getCreated() { 
        return created; 
    }

    public java.lang.Character getDeleted() {
        return deleted;
    }

    public byte[] getDocumentData() { 
        return documentData; 
    }

    public java.lang.Character getDocumentDataAvailable() { 
        return documentDataAvailable; 
    }

    public java.lang.Character getDocumentDataCompressed() { 
        return documentDataCompressed; 
    }

    public java.lang.String getDocumentDataContentType() { 
        return documentDataContentType; 
    }

    public java.sql.Timestamp getLastUpdated() { 
        return lastUpdated; 
    }

    public byte[] getMessage() { 
        return message; 
    }

    public java.lang.Long getOutputId() { 
        return outputId; 
    }

    public java.lang.Character getStatus() { 
        return status; 
    }

    public byte[] getStatusDetail() { 
        return statusDetail; 
    }

    public byte[] getXmlData() { 
        return xmlData; 
    }

    public java.lang.Character getXmlDataAvailable() { 
        return xmlDataAvailable; 
    }

    public java.lang.Character getXmlDataCompressed() { 
        return xmlDataCompressed; 
    }

    public java.lang.String getXmlDataContentType() { 
        return xmlDataContentType; 
    }

    public XmlpSchedJob getXmlpSchedJob() { 
        // The cast relies on the holder carrying an XmlpSchedJob, which holds for every value
        // written through setXmlpSchedJob.
        return ((oracle.apps.xdo.servlet.scheduler.toplink.XmlpSchedJob) xmlpSchedJob.getValue()); 
    }

    public void setCreated(java.sql.Timestamp created) { 
        this.created = created; 
    }  

    public void setDeleted(java.lang.Character deleted) {
        this.deleted = deleted;
    }

    public void setDocumentData(byte[] documentData) { 
        this.documentData = documentData; 
    }

    public void setDocumentDataAvailable(java.lang.Character documentDataAvailable) { 
        this.documentDataAvailable = documentDataAvailable; 
    }

    public void setDocumentDataCompressed(java.lang.Character documentDataCompressed) { 
        this.documentDataCompressed = documentDataCompressed; 
    }

    public void setDocumentDataContentType(java.lang.String documentDataContentType) { 
        this.documentDataContentType = documentDataContentType;
    }

    public void setLastUpdated(java.sql.Timestamp lastUpdated) { 
        this.lastUpdated = lastUpdated; 
    }

    public void setMessage(byte[] message) { 
        this.message = message; 
    }

    public void setOutputId(java.lang.Long outputId) { 
        this.outputId = outputId; 
    }

    public void setStatus(java.lang.Character status) { 
        this.status = status; 
    }

    public void setStatusDetail(byte[] statusDetail) { 
        this.statusDetail = statusDetail; 
    }

    public void setXmlData(byte[] xmlData) { 
        this.xmlData = xmlData; 
    }

    public void setXmlDataAvailable(java.lang.Character xmlDataAvailable) { 
        this.xmlDataAvailable = xmlDataAvailable; 
    }

    public void setXmlDataCompressed(java.lang.Character xmlDataCompressed) { 
        this.xmlDataCompressed = xmlDataCompressed; 
    }

    public void setXmlDataContentType(java.lang.String xmlDataContentType) { 
        this.xmlDataContentType = xmlDataContentType;
    }

    public void setXmlpSchedJob(XmlpSchedJob xmlpSchedJob) { 
        // Writes into the existing holder instead of replacing it; passing null clears the link,
        // as XmlpSchedJob's remove methods do.
        this.xmlpSchedJob.setValue(xmlpSchedJob); 
    }
}
