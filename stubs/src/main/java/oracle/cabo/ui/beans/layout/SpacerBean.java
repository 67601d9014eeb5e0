/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** Empty block of the given size in pixels. */
public class SpacerBean extends BaseWebBean
{
  public SpacerBean() { super("spacer"); }

  public SpacerBean(int width, int height)
  {
    this();
    setWidth(width);
    setHeight(height);
  }

  public void setWidth(int width) { setWidth(String.valueOf(width)); }

  public void setHeight(int height) { setHeight(String.valueOf(height)); }

  public void setHeight(String height) { setAttributeValue("height", height); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    ctx.write("<span style=\"display:inline-block;width:" + px(str(ctx, "width")) + ";height:" +
              px(str(ctx, "height")) + "\"></span>");
  }

  private static String px(String v)
  {
    if (v == null || v.length() == 0) return "0";
    return Character.isDigit(v.charAt(v.length() - 1)) ? v + "px" : v;
  }
}
