/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** div with one div per child. */
public class StackLayoutBean extends BaseWebBean
{
  public StackLayoutBean() { super("stackLayout"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "div");
    ctx.write(">");
    Object old = ctx.setState("layout", null);
    try
    {
      for (int i = 0; i < getIndexedChildCount(ctx); i++)
      {
        ctx.write("<div>");
        getIndexedChild(ctx, i).render(ctx);
        ctx.write("</div>");
      }
    }
    finally
    {
      ctx.setState("layout", old);
    }
    ctx.write("</div>");
  }
}
