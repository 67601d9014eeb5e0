/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

/** head element with title, the stand-in's style sheet and script, and the children. */
public class HeadBean extends BaseWebBean
{
  public HeadBean() { super("head"); }

  public void setTitle(String title) { setAttributeValue("title", title); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    ctx.write("<head>");
    String title = str(ctx, "title");
    if (title != null)
    {
      ctx.write("<title>");
      ctx.writeText(title);
      ctx.write("</title>");
    }
    writeAssets(ctx);
    renderIndexedChildren(ctx);
    ctx.write("</head>");
  }
}
