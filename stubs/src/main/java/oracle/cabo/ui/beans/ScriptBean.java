/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

/** script element; its text is written as is. */
public class ScriptBean extends BaseWebBean
{
  public ScriptBean() { super("script"); }

  public void setSource(String source) { setAttributeValue("source", source); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    ctx.write("<script type=\"text/javascript\"");
    ctx.writeAttribute("src", str(ctx, "source"));
    ctx.write(">");
    String text = str(ctx, "text");
    if (text != null) ctx.write(text);
    ctx.write("</script>");
  }
}
