/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.message;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.beans.BaseWebBean;

/** Prompt and tip around the field of a message bean (none inside a labeled field layout). */
final class MessageSupport implements UIConstants
{
  private MessageSupport() { }

  static boolean fieldOnly(ServletRenderingContext ctx)
  {
    return ctx.getState("fieldOnly") != null;
  }

  /** Writes the prompt; returns the state to restore after the field. */
  static Object before(ServletRenderingContext ctx, BaseWebBean bean) throws IOException
  {
    if (fieldOnly(ctx)) return ctx.setState("fieldOnly", null);
    Object prompt = bean.getAttributeValue(ctx, PROMPT_ATTR);
    ctx.write("<span class=\"uixMessageField\">");
    if (prompt != null)
    {
      ctx.write("<label class=\"OraPromptText\"");
      ctx.writeAttribute("for", bean.getAttributeValue(ctx, oracle.cabo.ui.AttributeKey.getAttributeKey("id")));
      ctx.write(">");
      Object required = bean.getAttributeValue(ctx, oracle.cabo.ui.AttributeKey.getAttributeKey("required"));
      if ("yes".equals(required) || "true".equals(required))
        ctx.write("<span class=\"OraRequiredIcon\">*</span>");
      ctx.writeText(prompt);
      ctx.write("</label> ");
    }
    return null;
  }

  static void after(ServletRenderingContext ctx, BaseWebBean bean, Object fieldOnly) throws IOException
  {
    Object tip = bean.getAttributeValue(ctx, oracle.cabo.ui.AttributeKey.getAttributeKey("tip"));
    if (tip != null)
    {
      ctx.write("<div class=\"OraInlineInfoText\">");
      ctx.writeText(tip);
      ctx.write("</div>");
    }
    if (fieldOnly == null) ctx.write("</span>");
    else ctx.setState("fieldOnly", fieldOnly);
  }
}
