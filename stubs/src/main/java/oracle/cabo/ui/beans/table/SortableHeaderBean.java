/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.data.DataBoundValue;

/**
 * Column header; when "sortable" is not "no" it is a link sending event=sort, value = 0-based
 * column, state = the sortable value.
 */
public class SortableHeaderBean extends BaseWebBean
{
  public SortableHeaderBean() { super("sortableHeader"); }

  public void setSortableBinding(String key) { setAttributeValue("sortable", new DataBoundValue(key)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String sortable = str(ctx, "sortable");
    TableBean table = (TableBean) ctx.getState("table");
    Object column = ctx.getState("column");
    if (sortable == null || "no".equals(sortable) || table == null || column == null)
    {
      ctx.writeText(str(ctx, "text"));
      return;
    }
    table.writeEventLink(ctx, "sort", column.toString(), "state", sortable, str(ctx, "text"));
    if ("ascending".equals(sortable)) ctx.write(" &#9650;");
    else if ("descending".equals(sortable)) ctx.write(" &#9660;");
  }
}
