/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/**
 * Submit button posting name=value; with an event it first adds the hidden fields event and
 * source (the table it sits in) to the form.
 */
public class SubmitButtonBean extends BaseWebBean
{
  public SubmitButtonBean() { super("submitButton"); }

  public SubmitButtonBean(String text)
  {
    this();
    setText(text);
  }

  public void setValue(String value) { setAttributeValue(VALUE_ATTR, value); }

  public void setFormName(String formName) { setAttributeValue("formName", formName); }

  public void setEvent(String event) { setAttributeValue("event", event); }

  /** The stand-in does no client-side validation. */
  public void setUnvalidated(boolean unvalidated) { }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "button");
    ctx.writeAttribute("type", "submit");
    ctx.writeAttribute("name", str(ctx, "name"));
    ctx.writeAttribute("value", str(ctx, "value"));
    String formName = str(ctx, "formName");
    if (formName != null) ctx.writeAttribute("form", formName);
    String event = str(ctx, "event");
    if (event != null)
    {
      String source = ctx.getTableName();
      ctx.writeAttribute("data-uix-event", "{\"event\":" + json(event) +
                         (source == null ? "" : ",\"source\":" + json(source)) + "}");
    }
    if (bool(ctx, "disabled", false)) ctx.write(" disabled");
    ctx.write(">");
    ctx.writeText(str(ctx, "text"));
    ctx.write("</button>");
  }

  private static String json(String s)
  {
    return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
