/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.data.DataObjectList;

/** Check box column of a table; its text and children (buttons) head the table. */
public class MultipleSelectionBean extends BaseWebBean
{
  public MultipleSelectionBean() { super("multipleSelection"); }

  public void setDisabledBinding(String key) { setAttributeValue("selectionDisabled", new DataBoundValue(key)); }

  /** 0-based indexes of the rows posted as selected, in order. */
  public static int[] getSelectedIndices(DataObjectList rows)
  {
    int n = 0;
    int[] all = new int[rows.getLength()];
    for (int i = 0; i < rows.getLength(); i++)
      if (Boolean.TRUE.equals(rows.getItem(i).selectValue(null, "selected")))
        all[n++] = i;
    int[] result = new int[n];
    System.arraycopy(all, 0, result, 0, n);
    return result;
  }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    ctx.write("<span class=\"OraPromptText\">");
    ctx.writeText(str(ctx, "text"));
    ctx.write("</span> ");
    renderIndexedChildren(ctx);
  }

  String inputType() { return "checkbox"; }
}
