/*
 * Builds a date parameter from a date element. startElement reads its display attributes, and
 * endElement creates a DateParameterDefinition plus a DateParameterBoundValue and adds both to the
 * report context, keyed by the parameter name. Any child element is rejected.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.DateParameterDefinition;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.data.bind.DateParameterBoundValue;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DateParser extends ReportParser
{
  private String m_label;
  private String m_size;
  private String m_style;
  private String m_maxValue;
  private String m_minValue;

  private String[] m_attrs;

  /**
   * Properties are read by position: 0 is the parameter name and registration key, 1 goes to the
   * bound value, 2 is the type and 3 the visibility; 2 and 3 may be null.
   */
  public DateParser(String[] properties)
  {
    m_attrs = properties;
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes attributes, Report r)
          throws SAXException
  {
    if ("date".equals(localName))
    {
      m_label = getAttrValue("label", attributes);
      m_size = getAttrValue("size", attributes);
      m_style = getAttrValue("format", attributes);
      m_maxValue = getAttrValue("maxValue", attributes);
      m_minValue = getAttrValue("minValue", attributes);
    }
  }

  public DefinitionParser startChild(String uri, String localName,
                                     String qName, Attributes attributes, Report r)
          throws SAXException
  {
    // A date element takes no children, so any nested element ends the parse.
    throw new SAXException("Unexpected element: " + localName);
  }

  public void endElement(String uri, String localName, String qName,
                         Report r) throws SAXException
  {
    if ("date".equals(localName))
    {
      try
      {
        // Any runtime failure, such as a properties array shorter than four entries, is wrapped in
        // a SAXException.
        createDateParameter(r, m_attrs, m_label, m_size, m_style,
                            m_maxValue, m_minValue);
      }
      catch (Exception e)
      {
        throw new SAXException(e);
      }
    }
  }

  public void createDateParameter(Report r,
                                  String[] attrs,
                                  String label,
                                  String size,
                                  String style,
                                  String max,
                                  String min)
  {

    DateParameterDefinition tp = new DateParameterDefinition();
    tp.setLabel(label);
    tp.setName(attrs[0]);
    if (attrs[2] != null)
    {
      tp.setType(attrs[2]);
    }
    if (attrs[3] != null)
    {
      // Boolean.valueOf gives true only for "true" in any case; any other text gives false.
      tp.setVisible(Boolean.valueOf(attrs[3]));
    }

    if (size != null)
    {
      try
      {
        // A non-numeric size is logged and skipped, so setSize is not called.
        tp.setSize(Integer.parseInt(size));
      }
      catch (NumberFormatException nfe)
      {
        //Ignore....use default value of tp
        Logger.log(nfe, 4);
      }
    }

    tp.setDateStyle(style);
    tp.setMaxValue(max);
    tp.setMinValue(min);
    r.getReportContext().addParameterDefinition(tp);

    // Keyed by the same name given to the definition above, with the date style passed along.
    DateParameterBoundValue bv =
      new DateParameterBoundValue(attrs[0], attrs[1], style);
    r.getReportContext().setBoundValue(attrs[0], bv);
  }
}
