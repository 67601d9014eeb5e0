/*
 * Turns a select element of a report definition into a select parameter. startElement keeps the
 * element's attributes in fields, and endElement builds a SelectParameterDefinitionV11 from them
 * plus the positional strings given to the constructor. The parameter is added to the report
 * context, and its starting value is bound under the same name. Nested elements are routed back to
 * this parser, which only tracks them on the inherited name stacks.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.SelectParameterDefinitionV11;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SelectParser extends ReportParser
{
  /**
   * Positional strings from the enclosing element, read in endElement. Indexes 0 to 3 are read, so
   * the array needs at least four entries; entries 2 and 3 may be null to keep the definition's
   * defaults.
   */
  private String[] m_attrs;
  private String   m_prompt;
  private String   m_submitOnChange;
  private String   m_isMultiple;
  private String   m_hasAll;
  private String   m_useNullForAll;
  private String   m_valueSetId;

  public SelectParser(String[] attributes)
  {
    m_attrs = attributes;
  }

  public void startElement(String uri, String localName,
                           String qName, Attributes attributes, Report r)
    throws SAXException
  {

    // Only the select element itself carries parameter settings; any other element reaching here
    // is just pushed on the stacks.
    if ("select".equals(localName))
    {
      m_prompt          = getAttrValue("label", attributes);
      m_isMultiple      = getAttrValue("multiple", attributes);
      m_hasAll          = getAttrValue("all", attributes);
      m_useNullForAll   = getAttrValue("allValue", attributes);

      // A missing attribute leaves m_submitOnChange null, so setSubmitOnChange is skipped in
      // endElement.
      String submit     = getAttrValue("refreshParameters", attributes);
      if (submit != null)
      {
        m_submitOnChange = submit.toLowerCase();
      }

      m_valueSetId = getAttrValue("valueSet", attributes);
      // A blank or missing valueSet fails the parse at once; the stored id is trimmed, so " states
      // " becomes "states".
      if ((m_valueSetId == null) || (m_valueSetId.trim().length() < 1))
      {
        throw new SAXException("Attribute \"valueSet\" required");
      }

      m_valueSetId = m_valueSetId.trim();
    }

    // Each start pushes onto all three inherited stacks, so the three pops in endElement stay
    // balanced.
    m_localNameStack.push(localName);
    m_namespaceURIStack.push(uri);
    m_qNameStack.push(qName);
  }


  public DefinitionParser startChild(String uri, String localName,
                                     String qName, Attributes attributes,
                                     Report r)
    throws SAXException
  {
    // Child elements are handled by this same instance, which therefore also receives their start
    // and end events.
    return this;
  }

  public void endElement(String uri, String localName,
                         String qName, Report r)
    throws SAXException
  {
    m_localNameStack.pop();
    m_namespaceURIStack.pop();
    m_qNameStack.pop();

    // The pops come first, but the parameter built here depends only on fields saved at start, not
    // on the stacks.
    if ("select".equals(localName))
    {
      SelectParameterDefinitionV11 sp =  new SelectParameterDefinitionV11();
      sp.setPrompt(m_prompt);
      sp.setValueSetId(m_valueSetId);
      // Null is the default for the all-value: true when allValue is absent or equals "null" in
      // any case, and false for anything else, e.g. allValue="*" gives false.
      sp.setUseNullForAll((m_useNullForAll == null) || ("null".equalsIgnoreCase(m_useNullForAll)));
      // Boolean.valueOf yields true only for "true" ignoring case, so multiple="yes" sets false; a
      // missing attribute keeps the definition's own default.
      if (m_isMultiple != null)
        sp.setMultiple(Boolean.valueOf(m_isMultiple));
      if (m_hasAll != null)
        sp.setAll(Boolean.valueOf(m_hasAll));
      if (m_submitOnChange != null)
        sp.setSubmitOnChange(Boolean.valueOf(m_submitOnChange));

      // m_attrs[]:   name,  value,  type,    visible
      sp.setName(m_attrs[0]);
      if (m_attrs[2] != null)
        sp.setType(m_attrs[2]);
      if (m_attrs[3] != null)
        sp.setVisible(Boolean.valueOf(m_attrs[3]));

      r.getReportContext().addParameterDefinition(sp);

      // The starting value m_attrs[1] is bound under the parameter name, so a lookup by that name
      // finds both the definition and its value.
      ReportParameterBoundValue bv = new ReportParameterBoundValue(m_attrs[0], m_attrs[1]);

      r.getReportContext().setBoundValue(m_attrs[0], bv);
    }
  }
}
