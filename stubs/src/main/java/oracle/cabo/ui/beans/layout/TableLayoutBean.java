/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;

/** table element; row layouts are its rows, any other child gets a row and cell of its own. */
public class TableLayoutBean extends BaseWebBean
{
  public TableLayoutBean() { super("tableLayout"); }

  public TableLayoutBean(String width)
  {
    this();
    setWidth(width);
  }

  public void addRowLayout(RowLayoutBean row) { addIndexedChild(row); }

  public void setBorderWidth(int width) { setAttributeValue("borderWidth", Integer.valueOf(width)); }

  public void setCellPadding(int padding) { setAttributeValue("cellPadding", Integer.valueOf(padding)); }

  public void setCellSpacing(int spacing) { setAttributeValue("cellSpacing", Integer.valueOf(spacing)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "table");
    ctx.writeAttribute("border", str(ctx, "borderWidth") == null ? "0" : str(ctx, "borderWidth"));
    ctx.writeAttribute("cellpadding", str(ctx, "cellPadding") == null ? "0" : str(ctx, "cellPadding"));
    ctx.writeAttribute("cellspacing", str(ctx, "cellSpacing") == null ? "0" : str(ctx, "cellSpacing"));
    ctx.writeAttribute("width", str(ctx, "width"));
    ctx.writeAttribute("height", str(ctx, "height"));
    ctx.writeAttribute("summary", str(ctx, "summary"));
    ctx.writeAttribute("align", CellFormatBean.align(ctx, str(ctx, "hAlign")));
    ctx.write(">");
    Object old = ctx.setState("layout", "table");
    try
    {
      for (int i = 0; i < getIndexedChildCount(ctx); i++)
      {
        UINode child = getIndexedChild(ctx, i);
        if (child instanceof RowLayoutBean)
          child.render(ctx);
        else
        {
          ctx.write("<tr>");
          ctx.setState("layout", "row");
          CellFormatBean.renderInCell(ctx, child);
          ctx.setState("layout", "table");
          ctx.write("</tr>");
        }
      }
    }
    finally
    {
      ctx.setState("layout", old);
    }
    ctx.write("</table>");
  }
}
