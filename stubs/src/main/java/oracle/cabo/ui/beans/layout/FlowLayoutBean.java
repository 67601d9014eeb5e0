/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** span with the children in a line. */
public class FlowLayoutBean extends BaseWebBean
{
  public FlowLayoutBean() { super("flowLayout"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "span");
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
    ctx.write("</span>");
  }
}
