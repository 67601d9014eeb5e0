/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;

/** Branding, then the children (chrome type and quick links are not drawn). */
public class PageLayoutBean extends BaseWebBean
{
  public PageLayoutBean() { super("pageLayout"); }

  public void setChromeType(String type) { setAttributeValue("chromeType", type); }

  public void setQuickLinksShown(boolean shown) { setAttributeValue("quickLinksShown", Boolean.valueOf(shown)); }

  public void setProductBranding(UINode node) { setNamedChild("productBranding", node); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "div");
    ctx.write(">");
    UINode branding = getNamedChild("productBranding");
    if (branding != null)
    {
      ctx.write("<div class=\"uixBranding\">");
      branding.render(ctx);
      ctx.write("</div>");
    }
    renderIndexedChildren(ctx);
    ctx.write("</div>");
  }
}
