/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.nav;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** Header bar with the children in a line. */
public class GlobalHeaderBean extends BaseWebBean
{
  public GlobalHeaderBean() { super("globalHeader"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "div");
    ctx.write(" class=\"uixGlobalHeader\">");
    renderIndexedChildren(ctx);
    ctx.write("</div>");
  }
}
