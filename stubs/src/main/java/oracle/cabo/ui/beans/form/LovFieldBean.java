/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import java.util.Map;

/** Text field followed by a small link that runs the onClick script (the list of values). */
public class LovFieldBean extends BaseWebBean
{
  public LovFieldBean() { super("lovField"); }

  public void setColumns(int columns) { setAttributeValue("columns", Integer.valueOf(columns)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    boolean disabled = bool(ctx, "disabled", false);
    String text = str(ctx, "text");
    ctx.write("<input type=\"text\"");
    ctx.writeAttribute("name", ctx.getFieldName(str(ctx, "name")));
    ctx.writeAttribute("id", str(ctx, "id"));
    ctx.writeAttribute("size", str(ctx, "columns"));
    ctx.writeAttribute("value", text == null ? "" : text);
    ctx.writeAttribute("class", str(ctx, "styleClass"));
    if (disabled) ctx.write(" disabled");
    ctx.write("/>");
    if (!disabled)
    {
      ctx.write("<a href=\"#\" class=\"uixLov\"");
      Map<String, String> h = handlers(ctx);
      String click = h.get("onclick");
      ctx.writeAttribute("onclick", (click == null ? "" : click + ";") + "return false;");
      ctx.write(">&#8230;</a>");
    }
  }
}
