/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.nav;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** The global buttons (links) in a line. */
public class GlobalButtonBarBean extends BaseWebBean
{
  public GlobalButtonBarBean() { super("globalButtonBar"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "span");
    ctx.write(" class=\"uixGlobalButtons\">");
    renderIndexedChildren(ctx);
    ctx.write("</span>");
  }
}
