/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;

/** Column format record (key "columnDataFormat"). */
public class TableStyle implements DataObject
{
  private final String _format;

  private TableStyle(String format) { _format = format; }

  public static TableStyle getIconButtonFormat() { return new TableStyle("iconButtonFormat"); }

  public static TableStyle getShowGridFormat() { return new TableStyle("textFormat"); }

  public Object selectValue(RenderingContext ctx, Object key)
  {
    return "columnDataFormat".equals(key) ? _format : null;
  }
}
