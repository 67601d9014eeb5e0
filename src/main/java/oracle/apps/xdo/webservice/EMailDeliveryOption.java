/*
 * Carries the addressing and text of one e-mail delivery as seven independent strings, each null
 * until its setter runs. The strings are stored exactly as given, with no parsing, splitting or
 * validation, so several addresses put into one field stay one string for whoever reads it.
 */
package oracle.apps.xdo.webservice;

/**
 * This class provides settings for E-mail Delivery Option.
 */
public class EMailDeliveryOption {

    public EMailDeliveryOption() {
    }

    /**
     * All seven fields start null, so a getter on an unset field returns null, not an empty
     * string, and readers must test for null.
     */
    private String m_emailTo = null;
    private String m_emailBody = null;
    private String m_emailSubject = null;
    private String m_emailCC = null;
    private String m_emailBCC = null;
    private String m_emailFrom = null;
    private String m_emailReplyTo = null;

    public void setEmailTo(String value) {
        m_emailTo = value;
    }

    public String getEmailTo() {
        return m_emailTo;
    }

    public void setEmailBody(String value) {
        m_emailBody = value;
    }

    public String getEmailBody() {
        return m_emailBody;
    }

    public void setEmailSubject(String value) {
        m_emailSubject = value;
    }

    public String getEmailSubject() {
        return m_emailSubject;
    }

    public void setEmailCC(String value) {
        m_emailCC = value;
    }

    public String getEmailCC() {
        return m_emailCC;
    }

    public void setEmailBCC(String value) {
        m_emailBCC = value;
    }

    public String getEmailBCC() {
        return m_emailBCC;
    }

    public void setEmailFrom(String value) {
        m_emailFrom = value;
    }

    public String getEmailFrom() {
        return m_emailFrom;
    }

    public void setEmailReplyTo(String value) {
        m_emailReplyTo = value;
    }

    public String getEmailReplyTo() {
        return m_emailReplyTo;
    }
}
