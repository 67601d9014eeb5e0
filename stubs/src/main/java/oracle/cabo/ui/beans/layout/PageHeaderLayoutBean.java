/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;

/** Page top: branding left, global buttons right, then the tabs and the page header rows. */
public class PageHeaderLayoutBean extends BaseWebBean
{
  public PageHeaderLayoutBean() { super("pageHeaderLayout"); }

  public void setCorporateBranding(UINode node) { setNamedChild("corporateBranding", node); }

  public void setProductBranding(UINode node) { setNamedChild("productBranding", node); }

  public void setGlobalButtons(UINode node) { setNamedChild("globalButtons", node); }

  public void setTabs(UINode node) { setNamedChild("tabs", node); }

  public void setPageHeader(UINode node) { setNamedChild("pageHeader", node); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    Object old = ctx.setState("layout", null);
    try
    {
      startTag(ctx, "table");
      ctx.write(" class=\"uixPageHeader\" width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td>");
      renderNamed(ctx, "corporateBranding");
      renderNamed(ctx, "productBranding");
      ctx.write("</td><td align=\"" + CellFormatBean.align(ctx, "end") + "\" valign=\"top\">");
      renderNamed(ctx, "globalButtons");
      ctx.write("</td></tr><tr><td colspan=\"2\">");
      renderNamed(ctx, "tabs");
      ctx.write("</td></tr><tr><td colspan=\"2\">");
      renderNamed(ctx, "pageHeader");
      ctx.write("</td></tr></table>");
      renderIndexedChildren(ctx);
    }
    finally
    {
      ctx.setState("layout", old);
    }
  }

  protected void renderNamed(ServletRenderingContext ctx, String name) throws IOException
  {
    UINode node = getNamedChild(name);
    if (node != null) node.render(ctx);
  }
}
