package oracle.apps.xdo.servlet;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.servlet.util.XMLUtils;

/**
 * A report definition built through the API; serialize() writes it in the 1.1 report format.
 */
public class ReportDefinition {
  private String m_title;
  private String m_description;
  private Properties m_properties = new Properties();
  private Vector m_templates = new Vector();
  private String m_defaultTemplateName;

  public static ReportDefinition createReportDefinition() {
    return new ReportDefinition();
  }

  public String getTitle() {
    return m_title;
  }

  public void setTitle(String title) {
    m_title = title;
  }

  public String getDescription() {
    return m_description;
  }

  public void setDescription(String desc) {
    m_description = desc;
  }

  public String getVersion() {
    return "1.1";
  }

  public Properties getReportProperties() {
    return m_properties;
  }

  public String getReportProperty(String name) {
    return m_properties.getProperty(name);
  }

  public void setReportProperty(String name, String value) {
    m_properties.setProperty(name, value);
  }

  public void removeReportProperty(String name) {
    m_properties.remove(name);
  }

  /** A template with the name of one already added replaces it. */
  public void addLayoutTemplate(LayoutTemplate template) {
    removeLayoutTemplate(template.getName());
    m_templates.addElement(template);
  }

  public void removeLayoutTemplate(String name) {
    for (int i = 0; i < m_templates.size(); i++) {
      if (((LayoutTemplate) m_templates.get(i)).getName().equals(name)) {
        m_templates.remove(i);
        return;
      }
    }
  }

  public String getDefaultTemplateName() {
    return m_defaultTemplateName;
  }

  public void setDefaultTemplateName(String name) {
    m_defaultTemplateName = name;
  }

  public String serialize() {
    StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\">\n");
    sb.append("<title>").append(XMLUtils.escapeXML(m_title)).append("</title>\n");
    sb.append("<description>").append(XMLUtils.escapeXML(m_description)).append("</description>\n");
    sb.append("<properties>\n");
    for (Enumeration e = m_properties.propertyNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      sb.append("<property name=\"").append(XMLUtils.escapeXML(name)).append("\" value=\"")
        .append(XMLUtils.escapeXML(m_properties.getProperty(name))).append("\"/>\n");
    }
    sb.append("</properties>\n");
    sb.append("<templates");
    if (m_defaultTemplateName != null)
      sb.append(" default=\"").append(XMLUtils.escapeXML(m_defaultTemplateName)).append('"');
    sb.append(">\n");
    for (int i = 0; i < m_templates.size(); i++) {
      LayoutTemplate t = (LayoutTemplate) m_templates.get(i);
      sb.append("<template label=\"").append(XMLUtils.escapeXML(t.getName()))
        .append("\" url=\"").append(XMLUtils.escapeXML(t.getURL()))
        .append("\" type=\"").append(XMLUtils.escapeXML(t.getType())).append('"');
      if (t.getLocale() != null)
        sb.append(" locale=\"").append(XMLUtils.escapeXML(t.getLocale())).append('"');
      String[][] formats = t.getFormats();
      if (formats != null && formats.length > 0) {
        sb.append(" outputFormat=\"");
        for (int j = 0; j < formats.length; j++)
          sb.append(j > 0 ? "," : "").append(XMLUtils.escapeXML(formats[j][1]));
        sb.append('"');
      }
      if (!t.isVisible())
        sb.append(" visible=\"false\"");
      sb.append("/>\n");
    }
    sb.append("</templates>\n</report>\n");
    return sb.toString();
  }
}
