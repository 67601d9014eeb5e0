/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

public class TipBean extends BaseWebBean
{
  public TipBean() { super("tip"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "div");
    ctx.write("><span class=\"uixTipLabel\">Tip</span> ");
    renderIndexedChildren(ctx);
    ctx.write("</div>");
  }
}
