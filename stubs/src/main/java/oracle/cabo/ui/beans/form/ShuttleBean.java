/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import java.net.URLEncoder;

import oracle.cabo.ui.action.FirePartialAction;

/**
 * Two lists with move buttons. The values of each list are kept, each URL-encoded and joined by
 * ";", in the hidden fields "name:leading:items" and "name:trailing:items".
 */
public class ShuttleBean extends BaseWebBean
{
  public ShuttleBean() { super("shuttle"); }

  public void setLeading(ListBean list) { setAttributeValue("leading", list); }

  public void setTrailing(ListBean list) { setAttributeValue("trailing", list); }

  public void setLeadingHeader(String header) { setAttributeValue("leadingHeader", header); }

  public void setTrailingHeader(String header) { setAttributeValue("trailingHeader", header); }

  public void setSize(int size) { setAttributeValue("size", Integer.valueOf(size)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String name = str(ctx, "name");
    String js = FirePartialAction.js(name);
    startTag(ctx, "table");
    ctx.write(" class=\"uixShuttle\"><tr>");
    renderList(ctx, name, "leading");
    ctx.write("<td class=\"uixShuttleButtons\">");
    String[][] buttons = { { "&gt;", "'leading','trailing',false" }, { "&gt;&gt;", "'leading','trailing',true" },
                           { "&lt;", "'trailing','leading',false" }, { "&lt;&lt;", "'trailing','leading',true" } };
    for (String[] b : buttons)
      ctx.write("<button type=\"button\" onclick=\"_uixShuttle(" + ServletRenderingContext.escape(js) + "," +
                b[1] + ")\">" + b[0] + "</button><br/>");
    ctx.write("</td>");
    renderList(ctx, name, "trailing");
    ctx.write("</tr></table>");
  }

  private void renderList(ServletRenderingContext ctx, String name, String which) throws IOException
  {
    ctx.write("<td><div class=\"OraShuttleHeader\">");
    ctx.writeText(str(ctx, which + "Header"));
    ctx.write("</div>");
    ListBean list = (ListBean) attr(ctx, which);
    StringBuilder items = new StringBuilder();
    ctx.write("<select multiple");
    ctx.writeAttribute("id", name + ":" + which);
    // A list shorter than two rows would show as a drop-down: lists are at least 5 rows high.
    Object size = attr(ctx, "size");
    ctx.writeAttribute("size", String.valueOf(Math.max(size instanceof Integer ? (Integer) size : 0, 5)));
    ctx.write(" style=\"min-width:12em\">");
    if (list != null)
    {
      list.renderOptions(ctx);
      for (String v : list.getOptionValues(ctx))
        items.append(items.length() == 0 ? "" : ";").append(URLEncoder.encode(v, "UTF-8"));
    }
    ctx.write("</select>");
    ctx.write("<input type=\"hidden\"");
    ctx.writeAttribute("name", name + ":" + which + ":items");
    ctx.writeAttribute("id", name + ":" + which + ":items");
    ctx.writeAttribute("value", items.toString());
    ctx.write("/></td>");
  }
}
