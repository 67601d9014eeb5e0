/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.beans.BaseWebBean;

/** Container of a table's footer content. */
public class TableFooterBean extends BaseWebBean
{
  public TableFooterBean() { super("tableFooter"); }
}
