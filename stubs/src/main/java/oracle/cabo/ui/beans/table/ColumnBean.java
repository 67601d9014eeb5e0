/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.data.DataObject;

/** Column content with its format; renders its children. */
public class ColumnBean extends BaseWebBean
{
  public ColumnBean() { super("column"); }

  public void setColumnFormat(DataObject format) { setAttributeValue("columnFormat", format); }
}
