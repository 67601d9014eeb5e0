/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** Check box with its text as label; without a value the browser posts "on". */
public class CheckBoxBean extends BaseWebBean
{
  public CheckBoxBean() { super("checkBox"); }

  public CheckBoxBean(String name)
  {
    this();
    setName(name);
  }

  public CheckBoxBean(String name, String text)
  {
    this(name);
    setText(text);
  }

  public void setChecked(boolean checked) { setAttributeValue(CHECKED_ATTR, Boolean.valueOf(checked)); }

  public void setValue(String value) { setAttributeValue(VALUE_ATTR, value); }

  protected String primaryEvent() { return "onchange"; }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    renderField(ctx);
  }

  protected void renderField(ServletRenderingContext ctx) throws IOException
  {
    renderInput(ctx, this, "checkbox", ctx.getFieldName(str(ctx, "name")), bool(ctx, "checked", false));
  }

  /** input of the given type followed by its text in a label. */
  static void renderInput(ServletRenderingContext ctx, BaseWebBean bean, String type, String name,
                          boolean checked) throws IOException
  {
    String id = str(bean, ctx, "id");
    bean.renderStart(ctx, "input");
    ctx.writeAttribute("type", type);
    ctx.writeAttribute("name", name);
    ctx.writeAttribute("value", str(bean, ctx, "value"));
    if (checked) ctx.write(" checked");
    if (toBoolean(bean.getAttributeValue(ctx, DISABLED_ATTR), false)) ctx.write(" disabled");
    ctx.write("/>");
    String text = str(bean, ctx, "text");
    if (text != null)
    {
      ctx.write("<label");
      ctx.writeAttribute("for", id);
      ctx.write(">");
      ctx.writeText(text);
      ctx.write("</label>");
    }
  }

  static String str(BaseWebBean bean, ServletRenderingContext ctx, String name)
  {
    Object v = bean.getAttributeValue(ctx, oracle.cabo.ui.AttributeKey.getAttributeKey(name));
    return (v == null) ? null : v.toString();
  }
}
