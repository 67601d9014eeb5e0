package oracle.apps.xdo.service.report.saw;

import java.util.Hashtable;

import oracle.apps.xdo.servlet.util.XMLUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler turning a "SAWRowset.both" result into the data XML of the report engine. The
 * result holds a schema part naming each column element and its formula, then the rows:
 * <pre>
 *   &lt;rowset&gt;&lt;schema&gt;&lt;column name="Column0" formula="Markets.Region" heading="Region"/&gt;...&lt;/schema&gt;
 *   &lt;Row&gt;&lt;Column0&gt;East&lt;/Column0&gt;...&lt;/Row&gt;...&lt;/rowset&gt;
 * </pre>
 * The output is &lt;ROWSET&gt; with one row element per row (named rowTagName, ROW when none) whose
 * columns are named by SawXMLUtil.getXMLColumnName(formula), as the report columns are.
 */
public class SawRowSetDataHandler extends DefaultHandler
{
  protected String mRowTagName;
  protected Hashtable mColumnNames = new Hashtable();
  protected StringBuffer mData = new StringBuffer("<?xml version='1.0' encoding='UTF-8'?>\n<ROWSET>");
  protected String mCurrentColumn;
  protected StringBuffer mText;
  protected boolean mInsideRow;

  public SawRowSetDataHandler(String rowTagName)
  {
    mRowTagName = (rowTagName == null || rowTagName.length() == 0) ? "ROW" : rowTagName;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException
  {
    if (localName.equals("column") && !mInsideRow)
    {
      String formula = atts.getValue("formula");
      mColumnNames.put(atts.getValue("name"),
                       SawXMLUtil.getXMLColumnName(formula != null ? formula : atts.getValue("name")));
    }
    else if (localName.equals("Row"))
    {
      mInsideRow = true;
      mData.append('<').append(mRowTagName).append('>');
    }
    else if (mInsideRow)
    {
      mCurrentColumn = (String) mColumnNames.get(localName);
      if (mCurrentColumn == null)
        mCurrentColumn = localName;
      mText = new StringBuffer();
    }
  }

  public void characters(char[] ch, int start, int length)
  {
    if (mText != null)
      mText.append(ch, start, length);
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    if (localName.equals("Row"))
    {
      mInsideRow = false;
      mData.append("</").append(mRowTagName).append('>');
    }
    else if (mInsideRow && mText != null)
    {
      mData.append('<').append(mCurrentColumn).append('>');
      mData.append(XMLUtils.escapeXML(mText.toString()));
      mData.append("</").append(mCurrentColumn).append('>');
      mText = null;
    }
  }

  /** The rows read so far as data XML (ROWSET closed). */
  public String getTransformedData()
  {
    return mData.toString() + "</ROWSET>";
  }
}
