/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.RenderingContext;

/**
 * Rows of a table as posted back: parameters "table:row:key" give row "row"'s value of "key";
 * "table:selected" carries the 0-based indexes of the selected rows (key "selected" = Boolean).
 */
public class ServletRequestDataSet implements DataSet
{
  private final List<DictionaryData> _rows = new ArrayList<DictionaryData>();

  public ServletRequestDataSet(HttpServletRequest request, String tableName)
  {
    String prefix = tableName + ":";
    Map<Integer, DictionaryData> rows = new HashMap<Integer, DictionaryData>();
    int max = -1;
    for (Enumeration<?> e = request.getParameterNames(); e.hasMoreElements(); )
    {
      String param = (String) e.nextElement();
      if (!param.startsWith(prefix)) continue;
      String rest = param.substring(prefix.length());
      int colon = rest.indexOf(':');
      if (colon <= 0) continue;
      int row;
      try { row = Integer.parseInt(rest.substring(0, colon)); }
      catch (NumberFormatException nfe) { continue; }
      if (row < 0) continue;
      row(rows, row).put(rest.substring(colon + 1), request.getParameter(param));
      max = Math.max(max, row);
    }
    String[] selected = request.getParameterValues(prefix + "selected");
    if (selected != null)
    {
      for (String s : selected)
      {
        try
        {
          int row = Integer.parseInt(s.trim());
          row(rows, row).put("selected", Boolean.TRUE);
          max = Math.max(max, row);
        }
        catch (NumberFormatException nfe) { }
      }
    }
    for (int i = 0; i <= max; i++)
      _rows.add(row(rows, i));
  }

  private static DictionaryData row(Map<Integer, DictionaryData> rows, int i)
  {
    DictionaryData d = rows.get(i);
    if (d == null)
    {
      d = new DictionaryData();
      rows.put(i, d);
    }
    return d;
  }

  public int getLength() { return _rows.size(); }

  public DataObject getItem(int index) { return _rows.get(index); }

  public Object selectValue(RenderingContext ctx, Object key) { return null; }
}
