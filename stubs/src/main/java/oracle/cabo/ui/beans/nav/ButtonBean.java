/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.nav;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import java.util.Map;

import oracle.cabo.ui.action.FirePartialAction;

/** Push button: runs its onClick script, then goes to the destination unless that returned false. */
public class ButtonBean extends BaseWebBean
{
  public ButtonBean() { super("button"); }

  public ButtonBean(String text)
  {
    this();
    setText(text);
  }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String dest = str(ctx, "destination");
    ctx.write("<button type=\"button\"");
    ctx.writeAttribute("id", str(ctx, "id"));
    ctx.writeAttribute("name", str(ctx, "name"));
    ctx.writeAttribute("class", str(ctx, "styleClass"));
    ctx.writeAttribute("style", style(ctx));
    ctx.writeAttribute("title", str(ctx, "shortDesc"));
    Map<String, String> h = handlers(ctx);
    String click = h.remove("onclick");
    if (dest != null)
    {
      String go = "location.href=" + FirePartialAction.js(dest) + ";";
      click = (click == null) ? go
        : "if((function(){" + click + "}).call(this)===false)return false;" + go;
    }
    if (click != null) h.put("onclick", click);
    writeHandlers(ctx, h);
    if (bool(ctx, "disabled", false)) ctx.write(" disabled");
    ctx.write(">");
    ctx.writeText(str(ctx, "text"));
    ctx.write("</button>");
  }
}
