/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;

/** td element with alignment, size, span and wrapping. */
public class CellFormatBean extends BaseWebBean
{
  public CellFormatBean() { super("cellFormat"); }

  public CellFormatBean(String hAlign, String vAlign)
  {
    this();
    setHAlign(hAlign);
    setVAlign(vAlign);
  }

  public void setHeight(String height) { setAttributeValue("height", height); }

  public void setColumnSpan(int span) { setAttributeValue("columnSpan", Integer.valueOf(span)); }

  public void setWrappingDisabled(boolean disabled) { setAttributeValue("wrappingDisabled", Boolean.valueOf(disabled)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    boolean inRow = "row".equals(ctx.getState("layout"));
    startTag(ctx, inRow ? "td" : "div");
    if (inRow)
    {
      ctx.writeAttribute("align", align(ctx, str(ctx, "hAlign")));
      ctx.writeAttribute("valign", str(ctx, "vAlign"));
      ctx.writeAttribute("width", str(ctx, "width"));
      ctx.writeAttribute("height", str(ctx, "height"));
      ctx.writeAttribute("colspan", str(ctx, "columnSpan"));
      if (bool(ctx, "wrappingDisabled", false)) ctx.write(" nowrap");
    }
    else
    {
      String a = align(ctx, str(ctx, "hAlign"));
      if (a != null) ctx.writeAttribute("align", a);
    }
    ctx.write(">");
    Object old = ctx.setState("layout", null);
    try
    {
      renderIndexedChildren(ctx);
    }
    finally
    {
      ctx.setState("layout", old);
    }
    ctx.write(inRow ? "</td>" : "</div>");
  }

  /** A cell format renders as the cell; anything else is put in a plain cell. */
  static void renderInCell(ServletRenderingContext ctx, UINode child) throws IOException
  {
    if (child instanceof CellFormatBean)
    {
      child.render(ctx);
      return;
    }
    Object old = ctx.setState("layout", null);
    try
    {
      ctx.write("<td>");
      child.render(ctx);
      ctx.write("</td>");
    }
    finally
    {
      ctx.setState("layout", old);
    }
  }

  /** start/end become left/right (swapped right to left). */
  static String align(ServletRenderingContext ctx, String hAlign)
  {
    if (hAlign == null) return null;
    boolean rtl = ctx.getLocaleContext().getReadingDirection() == 2;
    if ("start".equals(hAlign)) return rtl ? "right" : "left";
    if ("end".equals(hAlign)) return rtl ? "left" : "right";
    return hAlign;
  }
}
