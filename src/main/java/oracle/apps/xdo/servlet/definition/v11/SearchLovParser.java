/*
 * Builds one search-enabled list-of-values parameter from a select element. The caller passes the
 * parameter's name, default value, data type and visible flag as a four-entry array. startElement
 * copies the select attributes into fields, and the end tag of select combines them with that
 * array into a SearchLovParameterDefinition plus a bound value. Every nested element is routed
 * back to this same instance, which keeps the inherited element stacks balanced.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.SearchLovParameterDefinition;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SearchLovParser extends ReportParser
{
  // CLASSMEMBERS
   private String[]  m_attrs;
   /**
    * These fields are set from select in startElement and read at its end tag. A null value means
    * the attribute was absent.
    */
   private String    m_prompt;
   private String    m_submitOnChange;
   private String    m_isMultiple;
   private String    m_hasAll;
   private String    m_useNullForAll;
   private String    m_valueSetId;
   private String    m_lovSearch;

  /**
   * The array is read by position: [0] is the name and bound-value key, [1] the default value, [2]
   * the data type and [3] the visible flag. It needs at least four entries.
   */
  public SearchLovParser(String[] attributes)
  {
    m_attrs = attributes;
  }

  @Override
  public void startElement(String namespaceURI,
                           String localName,
                           String qName,
                           Attributes atts,
                           Report r) throws SAXException
  {
    if( ELEM_SELECT.equals(localName) )
    {
      m_prompt     = this.getAttrValue(ATTR_LABEL, atts);
      m_isMultiple = this.getAttrValue(ATTR_MULTIPLE, atts);
      m_hasAll     = this.getAttrValue(ATTR_ALL, atts);
      m_useNullForAll = this.getAttrValue(ATTR_ALL_VALUE, atts);
      m_lovSearch = this.getAttrValue("lovSearch", atts);

      // Lowercasing has no effect on the later Boolean.valueOf check, which already ignores case.
      String submit = this.getAttrValue(ATTR_REFRESHPARAMETERS, atts);
      if( submit != null )
         m_submitOnChange = submit.toLowerCase();
      m_valueSetId = this.getAttrValue(ATTR_VALUESET, atts);

      // getAttrValue has already trimmed the value, so a blank valueSet is rejected here.
      if( m_valueSetId==null || m_valueSetId.trim().length() < 1 )
         throw new SAXException("Attribute \"valueSet\" required");
      m_valueSetId = m_valueSetId.trim();
    }

    // Save local name on stack
    this.m_localNameStack.push(localName);
    // A push happens for every element, including select. endElement pops each one, so the stacks
    // stay balanced.
    this.m_namespaceURIStack.push(namespaceURI);
    this.m_qNameStack.push(qName);
  }

  @Override
  public DefinitionParser startChild(String namespaceURI,
                                     String localName,
                                     String qName,
                                     Attributes atts,
                                     Report r) throws SAXException
  {
    // Any child element is accepted and handled by this same parser.
    return this;
  }

  /**
   * An end tag has been encountered.
   * @param r reference to the report
   * @param namespaceURI the namespace URI of this element
   * @param localName the local name of this element
   * @param qName the qualified name (with namespace prefix, if any) of this element
   */
  @Override
  public void endElement(String namespaceURI,
                         String localName,
                         String qName,
                         Report r) throws SAXException
  {
    this.m_localNameStack.pop();
    this.m_namespaceURIStack.pop();
    this.m_qNameStack.pop();

    // Create and register the parameter
    if( ELEM_SELECT.equals(localName) )
    {
      SearchLovParameterDefinition sp = new SearchLovParameterDefinition();
      sp.setPrompt(m_prompt);
      sp.setValueSetId(m_valueSetId);
      // Search is turned on for every parameter built here.
      sp.setLovSearchAllowed(true);
      // null stands for All when allValue is missing or is "null" in any case. Any other value,
      // such as "ALL", gives false.
      sp.setUseNullForAll(m_useNullForAll==null
                          || "null".equalsIgnoreCase(m_useNullForAll));

      if( m_isMultiple != null )   sp.setMultiple((Boolean.valueOf(m_isMultiple)).booleanValue());
      if( m_hasAll != null )       sp.setAll((Boolean.valueOf(m_hasAll)).booleanValue());
      if( m_submitOnChange != null )     sp.setSubmitOnChange((Boolean.valueOf(m_submitOnChange)).booleanValue());

      // Set the rest of the parameter definition
      sp.setName(m_attrs[0]);
      // A null data type or visible flag leaves the definition's defaults in place.
      if( m_attrs[2] != null )     sp.setDataType(m_attrs[2]);
      if( m_attrs[3] != null )     sp.setVisible((Boolean.valueOf(m_attrs[3])).booleanValue());                  

      r.getReportContext().addParameterDefinition(sp);
      // The default value from the array is bound under the parameter's name, the same key the
      // definition uses.
      ReportParameterBoundValue bv = new ReportParameterBoundValue(m_attrs[0], m_attrs[1]);
      r.getReportContext().setBoundValue(m_attrs[0], bv);
    }
  }
}
