package oracle.apps.xdo.webservice;

/**
 * This class contains a list of template format labelvalue supported by the template.
 * 
 *
 */
public class TemplateFormatsLabelValues {

    public TemplateFormatsLabelValues() {
    }

    private TemplateFormatLabelValue[] m_listOfTemplateFormatLabelValue =null;
    private String m_templateID = null;
    private String m_templateURL = null;
    private String m_templateType = null;

    /**
     *  To set the list of templates
     * @param aTemplates
     */
    public void setListOfTemplateFormatLabelValue(TemplateFormatLabelValue[] aTemplates) {
        // A null or empty array is ignored and the earlier list stays in place, so this setter
        // cannot clear the list. A new object returns null.
        if (aTemplates != null && aTemplates.length > 0) {
            // Copies into a new array so later changes to the caller's array do not reach this
            // object. The elements themselves are shared.
            this.m_listOfTemplateFormatLabelValue = new TemplateFormatLabelValue[aTemplates.length];
            for (int i=0; i < aTemplates.length; i++)
                m_listOfTemplateFormatLabelValue[i] = aTemplates[i];
        }
    }

    /**
     *  To get the list of templates
     * @return the list of templates
     */
    public TemplateFormatLabelValue[] getListOfTemplateFormatLabelValue() {
        // Returns the internal array directly, so writing into it changes the stored list.
        return m_listOfTemplateFormatLabelValue;
    }
    
    /**
     *  To set the template ID
     * @param templateID the template ID
     */
    public void setTemplateID(String templateID) {
        m_templateID = templateID;
    }
    /**
     *  To get the template ID
     * @return the template ID
     */
    public String getTemplateID(){
        return m_templateID;
    }
    /**
     *  To set the template URL
     * @param templateURL the template URL
     */
    public void setTemplateURL(String templateURL) {
        m_templateURL = templateURL;
    }
    /**
     *  To get the template URL
     * @return the template URL
     */
    public String getTemplateURL(){
        return m_templateURL;
    }
    /**
     *  To set the template type
     * @param templateType the template type
     */
    public void setTemplateType(String templateType) {
        m_templateType = templateType;
    }
    /**
     *  To get the template type
     * @return the template type
     */
    public String getTemplateType(){
        return m_templateType;
    }
}
