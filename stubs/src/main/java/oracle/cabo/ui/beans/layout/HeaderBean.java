/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** Section title (h2, h3, h4 by nesting) with optional icon, then the children. */
public class HeaderBean extends BaseWebBean
{
  private static final String[] CLASSES = { "OraHeader", "OraHeaderSub", "OraHeaderSubSub" };

  public HeaderBean() { super("header"); }

  public HeaderBean(String text)
  {
    this();
    setText(text);
  }

  public void setIcon(String icon) { setAttributeValue("icon", icon); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    Object depthValue = ctx.getState("headerDepth");
    int depth = (depthValue == null) ? 0 : ((Integer) depthValue).intValue();
    int level = Math.min(depth, 2);
    startTag(ctx, "div");
    ctx.write(" class=\"uixHeader\"><h" + (level + 2) + " class=\"" + CLASSES[level] + "\">");
    String icon = str(ctx, "icon");
    if (icon != null)
    {
      ctx.write("<img alt=\"\" border=\"0\"");
      ctx.writeAttribute("src", icon);
      ctx.write("/> ");
    }
    ctx.writeText(str(ctx, "text"));
    ctx.write("</h" + (level + 2) + ">");
    ctx.setState("headerDepth", Integer.valueOf(depth + 1));
    try
    {
      renderIndexedChildren(ctx);
    }
    finally
    {
      ctx.setState("headerDepth", depthValue);
    }
    ctx.write("</div>");
  }
}
