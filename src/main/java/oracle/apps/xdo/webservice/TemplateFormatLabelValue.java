package oracle.apps.xdo.webservice;

/**
 * This class describes Template's Format Label Value.
 * 
 *
 */
public class TemplateFormatLabelValue {

    /**
     * Label and value stay null until they are set.
     */
    public TemplateFormatLabelValue() {
    }

    /**
     * Stores both strings as given, and either one may be null.
     */
    public TemplateFormatLabelValue(String label, String value) {
        m_TemplateFormatLabel = label;
        m_TemplateFormatValue = value;
    }

    /**
     * Field initializers run before any constructor body, so these nulls never overwrite the
     * values set by the two-argument constructor.
     */
    private String m_TemplateFormatLabel = null;
    private String m_TemplateFormatValue = null;

    /**
     * To set the template's format Label
     * @param aLabel
     */
    public void setTemplateFormatLabel(String aLabel) {
        m_TemplateFormatLabel = aLabel;
    }

    /**
     * To get the template format Label
     * @return the template format Label
     */
    public String getTemplateFormatLabel() {
        return m_TemplateFormatLabel;
    }

    /**
     *  To get the template format value
     * @return the template format value
     */
    public String getTemplateFormatValue() {
        return m_TemplateFormatValue;
    }

    /**
     *  To set the template format value
     * @param value
     */
    public void setTemplateFormatValue(String value) {
        m_TemplateFormatValue = value;
    }
}
