/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** tr element (in a table of its own when not inside a table layout); children become cells. */
public class RowLayoutBean extends BaseWebBean
{
  public RowLayoutBean() { super("rowLayout"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    boolean own = !"table".equals(ctx.getState("layout"));
    if (own) ctx.write("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
    startTag(ctx, "tr");
    ctx.writeAttribute("valign", str(ctx, "vAlign"));
    ctx.writeAttribute("align", CellFormatBean.align(ctx, str(ctx, "hAlign")));
    ctx.write(">");
    Object old = ctx.setState("layout", "row");
    try
    {
      for (int i = 0; i < getIndexedChildCount(ctx); i++)
        CellFormatBean.renderInCell(ctx, getIndexedChild(ctx, i));
    }
    finally
    {
      ctx.setState("layout", old);
    }
    ctx.write("</tr>");
    if (own) ctx.write("</table>");
  }
}
