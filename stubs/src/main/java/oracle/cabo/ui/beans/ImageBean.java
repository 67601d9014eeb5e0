/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.data.DataBoundValue;

/** img, inside a link when it has a destination or a primary client action (unless disabled). */
public class ImageBean extends BaseWebBean
{
  public ImageBean() { super("image"); }

  public ImageBean(String source)
  {
    this();
    setSource(source);
  }

  public ImageBean(String source, String shortDesc)
  {
    this(source);
    setShortDesc(shortDesc);
  }

  public void setSource(String source) { setAttributeValue("source", source); }

  public void setSourceBinding(String key) { setAttributeValue("source", new DataBoundValue(key)); }

  public void setBorderWidth(int width) { setAttributeValue("borderWidth", Integer.valueOf(width)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String dest = str(ctx, "destination");
    boolean action = attr(ctx, "primaryClientAction") != null || attr(ctx, "onClick") != null;
    boolean link = !bool(ctx, "disabled", false) && (dest != null || action);
    String desc = str(ctx, "shortDesc");
    if (link)
    {
      ctx.write("<a");
      ctx.writeAttribute("href", dest != null ? dest : "#");
      writeHandlers(ctx, handlers(ctx));
      ctx.write(">");
    }
    ctx.write("<img");
    ctx.writeAttribute("id", str(ctx, "id"));
    ctx.writeAttribute("src", str(ctx, "source"));
    ctx.writeAttribute("alt", desc == null ? "" : desc);
    ctx.writeAttribute("title", desc);
    ctx.writeAttribute("border", str(ctx, "borderWidth") == null ? "0" : str(ctx, "borderWidth"));
    ctx.writeAttribute("class", str(ctx, "styleClass"));
    ctx.writeAttribute("style", style(ctx));
    ctx.write("/>");
    if (link) ctx.write("</a>");
  }
}
