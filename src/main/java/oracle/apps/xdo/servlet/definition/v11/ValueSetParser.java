/*
 * Parses a valueSet element into a value set registered in the report context under its id: either
 * a SQL-backed source or a fixed list of label/value pairs. startElement collects the id, cache
 * flag, input bindings, data source and name/value pairs into fields, and characters accumulates
 * the SQL text. endElement builds the bound value when the valueSet closes. The inherited element
 * stacks tell characters which element the text belongs to, so each start pushes and each end
 * pops. A nested valueSet is handed to a fresh parser, so its state does not mix with this one.
 */
package oracle.apps.xdo.servlet.definition.v11;

import java.util.ArrayList;

import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.data.DataTypes;
import oracle.apps.xdo.servlet.data.bind.NVPairBoundValue;
import oracle.apps.xdo.servlet.data.bind.SQLBoundValue11;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ValueSetParser extends ReportParser
{
  private String          m_valueSetId;
  /**
   * Each entry is a four-string array of id, value, dataType and format, kept in the order the
   * inputs appear.
   */
  private ArrayList       m_inputs   = new ArrayList();

  private ArrayList       m_nvpairs   = new ArrayList();

  private String          m_dataSourceRef;
  /**
   * Text of the sql element, appended across calls because SAX may deliver it in several pieces.
   */
  private StringBuffer    m_sql      = new StringBuffer();
  private boolean         m_cacheEnabled;
  private int             m_timeout;

  public ValueSetParser()
  {
  }


  public void characters(char[] ch, int start, int length, Report r)
    throws SAXException
  {
    // The top of the stack is the innermost open element; text is kept only while that is sql, so
    // whitespace between other elements is ignored.
    String localName = (m_localNameStack.isEmpty() ? null : (String)m_localNameStack.peek());

    if ("sql".equals(localName))
    {
      String s = new String(ch, start, length);
      if (s != null && s.length() > 0)
      {
        m_sql.append(s);
      }
    }
  }

  /*
  ** Actions to take on the START tags
  */
  public void startElement(String uri, String localName,
                           String qName, Attributes attributes, Report r)
    throws SAXException
  {
    
    if ("valueSet".equals(localName))
    {
      m_valueSetId  = getAttrValue("id", attributes);
      if (m_valueSetId == null || m_valueSetId.length() < 1)
      {
        throw new SAXException("Attribute \"id\" expected");
      }

      String cacheEnabled = getAttrValue("cache", attributes);

      // Caching stays false unless cache is "true" ignoring case.
      if (cacheEnabled != null)
        m_cacheEnabled = Boolean.valueOf(cacheEnabled).booleanValue();
    }
    else if ("input".equals(localName))
    {
      String id = getAttrValue("id", attributes);
      String value = getAttrValue("value", attributes);
      String dataType = getAttrValue("dataType", attributes);
      String format = getAttrValue("format", attributes);

      // dataType and format may be absent; only id and value are required.
      if (id == null)
      {
        throw new SAXException("Attribute \"id\" expected");
      }

      if (value == null)
      {
        throw new SAXException("Attribute \"value\" expected");
      }

      m_inputs.add(new String[] { id, value, dataType, format });
    }
    else if ("sql".equals(localName))
    {
      // SQL statement
      m_dataSourceRef   = getAttrValue("dataSourceRef", attributes);
      // A missing or empty dataSourceRef falls back to the report's default data source; with no
      // default, the parse fails.
      if (m_dataSourceRef == null || m_dataSourceRef.length() < 1)
      {
        if (r.getReportContext().getDefaultDataSourceName() == null)
        {
          throw new SAXException("Attribute \"dataSourceRef\" expected");
        }
        else
        {
          m_dataSourceRef = r.getReportContext().getDefaultDataSourceName();
        }
      }
    }
    else if ("nvPair".equals(localName))
    {
      String label = getAttrValue("label", attributes);
      String value = getAttrValue("value", attributes);
      // Pairs lacking a label or a value are skipped without an error.
      if (label != null && value != null)
      {
        m_nvpairs.add(new String[] { label, value });
      }
    }

    m_localNameStack.push(localName);
    m_namespaceURIStack.push(uri);
    m_qNameStack.push(qName);
  }

  public DefinitionParser startChild(String uri, String localName,
                                     String qName, Attributes attributes,
                                     Report r)
    throws SAXException
  {
    // Children are accepted only in the expected namespace; anything else, even nvPair in another
    // namespace, aborts the parse.
    if (("sql".equals(localName) || "input".equals(localName)) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      // values are being collected
      return this;
    }
    else if ("valueSet".equals(localName) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      // a nested value set gets its own parser
      return new ValueSetParser();
    }
    else if (("nvPairs".equals(localName) || "nvPair".equals(localName)) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      // recurse into same parser.
      return this;
    }
    else
    {
      throw new SAXException("Unexpected element: "+uri+":"+localName);
    }
  }

  public void endElement(String uri, String localName,
                         String qName, Report r)
    throws SAXException
  {
    m_localNameStack.pop();
    m_namespaceURIStack.pop();
    m_qNameStack.pop();

    // SQL takes priority: when both SQL text and pairs were given, only the SQL source is
    // registered, and with neither, nothing is registered.
    if ("valueSet".equals(localName))
    {
      try
      {
        if (m_sql.length() > 0)
        {
          SQLBoundValue11 bv = new SQLBoundValue11(m_valueSetId);
          bv.setDataSourceName(m_dataSourceRef);
          // Trimmed so whitespace around the element text does not reach the query.
          bv.setQueryBinding(m_sql.toString().trim());
          bv.setCacheEnabled(m_cacheEnabled);
          bv.setTimeout(m_timeout);
          bv.setOutput("valueset", 40);
          for (int i = 0; i < m_inputs.size(); i++)
          {
            // 0:   id, 
            // 1:   value,
            // 2:   type,
            // 3    format
            String[] inputStrs = (String[])m_inputs.get(i);
            int type = DataTypes.getV11Type(inputStrs[2]);
            // 11 is the date type
            if (type == 11 && inputStrs[3] == null)
            {
              throw new SAXException("Date format can not be null");
            }
            // Inputs are bound in document order, each with the numeric type from DataTypes.
            bv.setInput(inputStrs[0], inputStrs[1], type, inputStrs[3]);
          }
          
          r.getReportContext().setValueSet(m_valueSetId, bv);
          
        }
        else if (m_nvpairs.size() > 0)
        {        
          // Labels and values become parallel arrays, with index i of each coming from the same
          // nvPair.
          String[] labels = new String[m_nvpairs.size()];
          String[] values = new String[m_nvpairs.size()];
          for (int i=0; i<m_nvpairs.size(); i++)
          {
            String[] pair = (String[])m_nvpairs.get(i);
            labels[i] = pair[0];
            values[i] = pair[1];
          }

          NVPairBoundValue bv = new NVPairBoundValue(labels, values);

          r.getReportContext().setValueSet(m_valueSetId, bv);
        }
      }
      catch (Exception e)
      {
        // Any failure here, the date-format check above included, surfaces wrapped in a
        // SAXException.
        throw new SAXException(e);
      }
    }
  }
}
