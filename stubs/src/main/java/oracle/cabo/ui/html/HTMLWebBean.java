/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.html;

import java.io.IOException;

import oracle.cabo.ui.AttributeKey;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** One HTML element: every attribute set is written as an HTML attribute, children inside. */
public class HTMLWebBean extends BaseWebBean
{
  private final String _element;

  public HTMLWebBean(String element)
  {
    super(element);
    _element = element;
  }

  public void setHTMLAttributeValue(String name, Object value) { setAttributeValue(name, value); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    ctx.write("<" + _element);
    for (AttributeKey key : getAttributeKeys())
    {
      String n = key.getAttributeName();
      if ("rendered".equals(n) || "inlineStyle".equals(n) || "styleClass".equals(n) ||
          "shortDesc".equals(n) || "style".equals(n) || "text".equals(n))
        continue;
      ctx.writeAttribute(n, getAttributeValue(ctx, key));
    }
    ctx.writeAttribute("class", str(ctx, "styleClass"));
    ctx.writeAttribute("style", style(ctx));
    ctx.writeAttribute("title", str(ctx, "shortDesc"));
    String e = _element.toLowerCase();
    if ("img".equals(e) || "input".equals(e) || "link".equals(e) || "meta".equals(e) ||
        "br".equals(e) || "hr".equals(e))
    {
      ctx.write("/>");
      return;
    }
    ctx.write(">");
    ctx.writeText(str(ctx, "text"));
    renderIndexedChildren(ctx);
    ctx.write("</" + _element + ">");
  }
}
