package oracle.apps.xdo.service.report.saw;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler keeping a "SAWRowset.both" result (see SawRowSetDataHandler) as a table: one Vector
 * of String values per column, row i at index i of every column; a missing cell is "".
 */
public class SawTableDataHandler extends DefaultHandler
{
  protected boolean mTrimValues;
  protected Vector mColumnIds = new Vector();
  protected Hashtable mColumnIdsByFormula = new Hashtable();
  protected Hashtable mColumns = new Hashtable();
  protected int mRowCount;
  protected boolean mInsideRow;
  protected String mCurrentColumn;
  protected StringBuffer mText;

  /**
   * @param trimValues whether leading and trailing blanks are cut from the values
   */
  public SawTableDataHandler(boolean trimValues)
  {
    mTrimValues = trimValues;
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException
  {
    if (localName.equals("column") && !mInsideRow)
    {
      String id = atts.getValue("name");
      String formula = atts.getValue("formula");
      mColumnIds.addElement(id);
      mColumnIdsByFormula.put(formula != null ? formula : id, id);
      mColumns.put(id, new Vector());
    }
    else if (localName.equals("Row"))
    {
      mInsideRow = true;
    }
    else if (mInsideRow)
    {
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
      mRowCount++;
      // give every column a value for this row
      for (int i = 0; i < mColumnIds.size(); i++)
      {
        Vector column = (Vector) mColumns.get(mColumnIds.elementAt(i));
        if (column.size() < mRowCount)
          column.addElement("");
      }
    }
    else if (mInsideRow && mText != null)
    {
      Vector column = (Vector) mColumns.get(mCurrentColumn);
      if (column != null && column.size() < mRowCount + 1)
        column.addElement(mTrimValues ? mText.toString().trim() : mText.toString());
      mText = null;
    }
  }

  public int getRowCount()
  {
    return mRowCount;
  }

  /** The values of the column with this formula, one per row; null for an unknown column. */
  public Vector getDataForColumn(String columnFormula)
  {
    String id = (String) mColumnIdsByFormula.get(columnFormula);
    return id == null ? null : (Vector) mColumns.get(id);
  }

  /** The element name of the column with this formula in the report data. */
  public String getXMLColumnName(String columnFormula)
  {
    return SawXMLUtil.getXMLColumnName(columnFormula);
  }
}
