/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

/** span with escaped text. */
public class StyledTextBean extends BaseWebBean
{
  public StyledTextBean() { super("styledText"); }

  public StyledTextBean(String styleClass)
  {
    this();
    setStyleClass(styleClass);
  }

  public StyledTextBean(String text, String styleClass)
  {
    this(styleClass);
    setText(text);
  }

  public void setTruncateAt(int n) { setAttributeValue("truncateAt", Integer.valueOf(n)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String text = str(ctx, "text");
    int max = integer(ctx, "truncateAt", 0);
    if (text != null && max > 0 && text.length() > max)
      text = text.substring(0, max) + "...";
    startTag(ctx, "span");
    ctx.write(">");
    ctx.writeText(text);
    renderIndexedChildren(ctx);
    ctx.write("</span>");
  }
}
