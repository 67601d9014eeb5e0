/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** Radio button; its name is the group name, also inside table rows. */
public class RadioButtonBean extends BaseWebBean
{
  public RadioButtonBean() { super("radioButton"); }

  public RadioButtonBean(String name, String text)
  {
    this();
    setName(name);
    setText(text);
  }

  public void setValue(String value) { setAttributeValue(VALUE_ATTR, value); }

  public void setSelected(boolean selected) { setAttributeValue("selected", Boolean.valueOf(selected)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    CheckBoxBean.renderInput(ctx, this, "radio", str(ctx, "name"), bool(ctx, "selected", false));
  }
}
