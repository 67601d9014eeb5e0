/*
 * Table helper that turns a grid's Column children into FO table-column elements, converts each
 * width, and appends them to the inherited table element.
 */
package oracle.apps.xdo.template.online.model.util;

import oracle.apps.xdo.template.online.model.dom.XDOColumn;
import oracle.apps.xdo.template.online.model.dom.XDOGrid;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class GridHelper extends TableHelper
{
  public GridHelper(IResultNodeFactory foFactory)
  {
    super(foFactory);
  }

  public int getHelperType()
  {
    return 160;
  }

  // make table-column elements for page layout
  public void processGridColumns(XDOGrid node, IResultNodeFactory foFactory)
  {
    // Any exception, such as a Column child that is not an XDOColumn, is only logged; columns
    // appended before it stay in the table and the remaining ones are skipped.
    try
    {
      NodeList cList = node.getChildrenByTagName("Column");
      int colCnt = cList.getLength();

      for (int i = 0; i < colCnt; i++)
      {
        XDOColumn col = (XDOColumn)cList.item(i);
        String width = getPropertyValue(col, "column-width");
        XMLElement tcol =
          (XMLElement)foFactory.createElement("table-column");
        tcol.setAttribute("column-width", dpiConversion(width));
        mTable.appendChild(tcol);
      }
    }
    catch (Exception e)
    {
      sLog.severe("Processing Grid columns failed!");
    }
  }
}
