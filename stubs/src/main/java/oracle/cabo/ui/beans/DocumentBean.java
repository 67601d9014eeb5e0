/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

public class DocumentBean extends BaseWebBean
{
  public DocumentBean() { super("document"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    ctx.write("<html>");
    renderIndexedChildren(ctx);
    ctx.write("</html>");
  }
}
