/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import oracle.cabo.ui.data.DataObjectList;

public class SelectionUtils
{
  /** First selected row (0-based) or -1. */
  public static int getSelectedIndex(DataObjectList rows)
  {
    int[] selected = MultipleSelectionBean.getSelectedIndices(rows);
    return selected.length == 0 ? -1 : selected[0];
  }
}
