/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

public class BodyBean extends BaseWebBean
{
  public BodyBean() { super("body"); }

  public void setOnLoad(String js) { setAttributeValue("onLoad", js); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "body");
    ctx.write(">");
    writeAssets(ctx);
    renderIndexedChildren(ctx);
    ctx.write("</body>");
  }
}
