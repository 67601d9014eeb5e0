/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.data.DataBoundValue;

/** Hidden field. */
public class FormValueBean extends BaseWebBean
{
  public FormValueBean() { super("formValue"); }

  public FormValueBean(String name)
  {
    this();
    setName(name);
  }

  public FormValueBean(String name, String value)
  {
    this(name);
    setValue(value);
  }

  public void setValue(Object value) { setAttributeValue(VALUE_ATTR, value); }

  public void setValueBinding(String key) { setAttributeValue(VALUE_ATTR, new DataBoundValue(key)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String value = str(ctx, "value");
    ctx.write("<input type=\"hidden\"");
    ctx.writeAttribute("name", ctx.getFieldName(str(ctx, "name")));
    ctx.writeAttribute("id", str(ctx, "id"));
    ctx.writeAttribute("value", value == null ? "" : value);
    ctx.write("/>");
  }
}
