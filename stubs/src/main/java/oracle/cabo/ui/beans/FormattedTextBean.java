/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

/** span with text that already holds markup (written as is). */
public class FormattedTextBean extends BaseWebBean
{
  public FormattedTextBean() { super("formattedText"); }

  public FormattedTextBean(String text)
  {
    this();
    setText(text);
  }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "span");
    ctx.write(">");
    String text = str(ctx, "text");
    if (text != null) ctx.write(text);
    ctx.write("</span>");
  }
}
