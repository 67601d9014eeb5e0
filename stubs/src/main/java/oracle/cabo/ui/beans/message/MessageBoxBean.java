/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.message;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** Message box of a type (error, warning, confirmation, info) with its message and children. */
public class MessageBoxBean extends BaseWebBean
{
  public MessageBoxBean() { super("messageBox"); }

  public void setMessage(String message) { setAttributeValue("message", message); }

  public void setMessageType(String type) { setAttributeValue("messageType", type); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String type = str(ctx, "messageType");
    startTag(ctx, "div");
    ctx.writeAttribute("class", "uixMessageBox uixMessage-" + (type == null ? "info" : type));
    ctx.write(">");
    String message = str(ctx, "message");
    if (message != null)
    {
      ctx.write("<div class=\"uixMessageText\">");
      ctx.writeText(message);
      ctx.write("</div>");
    }
    renderIndexedChildren(ctx);
    ctx.write("</div>");
  }
}
