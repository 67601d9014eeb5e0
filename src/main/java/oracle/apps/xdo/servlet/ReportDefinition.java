/*
 * Holds a report's title, description, properties and layout templates, built through setters or
 * read from a stored definition, and writes them as 1.1 XML text.
 * createReportDefinition(InputStream) parses with DOCTYPE declarations refused, keeps the root
 * element in m_report and copies the four managed elements into fields. serialize() writes the
 * fields anew and copies every other child of the kept root verbatim between the properties and
 * templates elements. A definition from the no-argument factory has no kept root, so only the
 * managed parts are written.
 */
package oracle.apps.xdo.servlet;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.apps.xdo.servlet.util.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A report definition built through the API; serialize() writes it in the 1.1 report format.
 * One read from a stored report keeps the rest of that report (data model, parameters, value sets,
 * its attributes) and writes it back unchanged.
 */
public class ReportDefinition {
  private String m_title;
  private String m_description;
  private Properties m_properties = new Properties();
  /**
   * LayoutTemplate objects in insertion order. addLayoutTemplate keeps names unique, but reading
   * does not: a stored report with two templates of one label keeps both.
   */
  private Vector m_templates = new Vector();
  /**
   * Null makes serialize write the templates element without a default attribute.
   */
  private String m_defaultTemplateName;
  /** The elements this class writes itself; the others of a stored report are kept as read. */
  private static final java.util.List OWN = java.util.Arrays.asList(new String[] {"title", "description", "properties", "templates"});
  /**
   * Root of the stored report, null for a definition built through the API; only serialize reads
   * it.
   */
  private Element m_report;

  public static ReportDefinition createReportDefinition() {
    return new ReportDefinition();
  }

  /** Reads a stored report definition (.xdo). */
  public static ReportDefinition createReportDefinition(InputStream in) throws CreateException {
    ReportDefinition d = new ReportDefinition();
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      // A document with a DOCTYPE fails to parse, and a parser without this feature throws; both
      // end as CreateException.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      d.m_report = f.newDocumentBuilder().parse(in).getDocumentElement();
    } catch (Exception e) {
      CreateException ce = new CreateException(e.getMessage());
      ce.initCause(e);
      throw ce;
    }
    // Only direct children of the root are examined, matched by local name whatever their
    // namespace; a repeated title or description overwrites the earlier one, while a repeated
    // templates element adds its templates.
    for (Node n = d.m_report.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element))
        continue;
      Element e = (Element) n;
      if ("title".equals(e.getLocalName()))
        d.m_title = e.getTextContent();
      else if ("description".equals(e.getLocalName()))
        d.m_description = e.getTextContent();
      else if ("properties".equals(e.getLocalName())) {
        // Each child element becomes one property; a missing name or value attribute gives the
        // empty string, since getAttribute returns that for absent attributes.
        for (Node p = e.getFirstChild(); p != null; p = p.getNextSibling())
          if (p instanceof Element)
            d.m_properties.setProperty(((Element) p).getAttribute("name"), ((Element) p).getAttribute("value"));
      } else if ("templates".equals(e.getLocalName())) {
        if (e.hasAttribute("default"))
          d.m_defaultTemplateName = e.getAttribute("default");
        for (Node t = e.getFirstChild(); t != null; t = t.getNextSibling())
          if (t instanceof Element)
            d.m_templates.addElement(readTemplate((Element) t));
      }
    }
    return d;
  }

  private static LayoutTemplate readTemplate(Element e) {
    LayoutTemplate t = new LayoutTemplate();
    // Missing label, url or type attributes give empty strings rather than null; locale is left
    // unset when absent.
    t.setName(e.getAttribute("label"));
    t.setURL(e.getAttribute("url"));
    t.setType(e.getAttribute("type"));
    if (e.hasAttribute("locale"))
      t.setLocale(e.getAttribute("locale"));
    if (e.hasAttribute("outputFormat")) {
      // Splits on runs of spaces, commas and semicolons, e.g. "pdf, rtf;html" gives pdf, rtf,
      // html, each stored as a pair holding the same value twice. A leading separator yields an
      // empty first entry.
      String[] values = e.getAttribute("outputFormat").split("[ ,;]+");
      String[][] formats = new String[values.length][];
      for (int i = 0; i < values.length; i++)
        formats[i] = new String[] {values[i], values[i]};
      t.setFormats(formats);
    }
    // Visible unless the attribute is "false" in any case; a missing attribute gives "" and so
    // stays visible.
    t.setVisible(!"false".equalsIgnoreCase(e.getAttribute("visible")));
    return t;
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

  /**
   * Returns the live Properties object, so changes made through it appear in serialize().
   */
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
    // Replacing goes through removeLayoutTemplate, which drops only the first template with that
    // name.
    removeLayoutTemplate(template.getName());
    m_templates.addElement(template);
  }

  public void removeLayoutTemplate(String name) {
    for (int i = 0; i < m_templates.size(); i++) {
      // Case-sensitive match; an unknown name leaves the list unchanged.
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
    // The namespace and version 1.1 are always written, whatever the stored report had.
    sb.append("<report xmlns=\"http://xmlns.oracle.com/oxp/xmlp\" version=\"1.1\"");
    NamedNodeMap attributes = m_report == null ? null : m_report.getAttributes();
    for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
      Node a = attributes.item(i);
      // Keeps root attributes in no namespace except version, written above; with namespace-aware
      // parsing, xmlns declarations have a namespace and so are dropped.
      if (a.getNamespaceURI() == null && !"version".equals(a.getLocalName()))
        sb.append(' ').append(a.getLocalName()).append("=\"").append(XMLUtils.escapeXML(a.getNodeValue())).append('"');
    }
    sb.append(">\n");
    sb.append("<title>").append(XMLUtils.escapeXML(m_title)).append("</title>\n");
    sb.append("<description>").append(XMLUtils.escapeXML(m_description)).append("</description>\n");
    sb.append("<properties>\n");
    // propertyNames also lists defaults, in hash order rather than insertion order.
    for (Enumeration e = m_properties.propertyNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      sb.append("<property name=\"").append(XMLUtils.escapeXML(name)).append("\" value=\"")
        .append(XMLUtils.escapeXML(m_properties.getProperty(name))).append("\"/>\n");
    }
    sb.append("</properties>\n");
    // Kept elements are copied in their stored order, but always after properties, so a stored
    // report with another order is written back reordered.
    for (Node n = m_report == null ? null : m_report.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && !OWN.contains(n.getLocalName()))
        sb.append(toXML(n)).append('\n');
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
      // The second entry of each pair is written, joined by commas; pairs made by readTemplate
      // hold the same value in both entries.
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

  private static String toXML(Node n) {
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // The declaration is omitted because the fragment is placed inside the report document.
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter w = new StringWriter();
      t.transform(new DOMSource(n), new StreamResult(w));
      return w.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
