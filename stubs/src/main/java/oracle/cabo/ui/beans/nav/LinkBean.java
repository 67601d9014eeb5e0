/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.nav;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.data.DataBoundValue;

/** a element; a span when disabled; href "#" when it runs a primary client action. */
public class LinkBean extends BaseWebBean
{
  public LinkBean() { super("link"); }

  public LinkBean(String text, String destination)
  {
    this();
    setText(text);
    setDestination(destination);
  }

  public void setDestinationBinding(String key) { setAttributeValue(DESTINATION_ATTR, new DataBoundValue(key)); }

  public void setTargetFrame(String target) { setAttributeValue("targetFrame", target); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    boolean disabled = bool(ctx, "disabled", false);
    startTag(ctx, disabled ? "span" : "a", true, !disabled);
    if (!disabled)
    {
      String dest = str(ctx, "destination");
      ctx.writeAttribute("href", attr(ctx, "primaryClientAction") != null || dest == null ? "#" : dest);
      ctx.writeAttribute("target", str(ctx, "targetFrame"));
    }
    ctx.write(">");
    ctx.writeText(str(ctx, "text"));
    renderIndexedChildren(ctx);
    ctx.write(disabled ? "</span>" : "</a>");
  }
}
