/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.data.DataBoundValue;
import oracle.cabo.ui.state.DefaultMultipleSelection;

/** select element; options are the OptionBean children. */
public class ChoiceBean extends BaseWebBean
{
  public ChoiceBean() { super("choice"); }

  public ChoiceBean(String name)
  {
    this();
    setName(name);
  }

  public void addOption(OptionBean option) { addIndexedChild(option); }

  public void addOption(String text) { addIndexedChild(new OptionBean(text)); }

  public void addOption(String text, String value) { addIndexedChild(new OptionBean(text, value)); }

  public void setSelectedIndex(int index) { setAttributeValue("selectedIndex", Integer.valueOf(index)); }

  public void setSelectedValue(String value) { setAttributeValue(SELECTED_VALUE_ATTR, value); }

  public void setSelectedValueBinding(String key) { setAttributeValue(SELECTED_VALUE_ATTR, new DataBoundValue(key)); }

  public void setRequired(String required) { setAttributeValue("required", required); }

  protected String primaryEvent() { return "onchange"; }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    renderField(ctx);
  }

  protected void renderField(ServletRenderingContext ctx) throws IOException
  {
    if (bool(ctx, "readOnly", false))
    {
      startTag(ctx, "span");
      ctx.write(">");
      for (int i = 0; i < getIndexedChildCount(ctx); i++)
        if (isSelected(ctx, i))
          ctx.writeText(optionText(ctx, getIndexedChild(ctx, i)));
      ctx.write("</span>");
      return;
    }
    startTag(ctx, "select");
    ctx.writeAttribute("name", ctx.getFieldName(str(ctx, "name")));
    if (bool(ctx, "multiple", false)) ctx.write(" multiple");
    ctx.writeAttribute("size", str(ctx, "size"));
    if (bool(ctx, "disabled", false)) ctx.write(" disabled");
    ctx.write(">");
    renderOptions(ctx);
    ctx.write("</select>");
  }

  /** The option elements. */
  public void renderOptions(ServletRenderingContext ctx) throws IOException
  {
    for (int i = 0; i < getIndexedChildCount(ctx); i++)
    {
      UINode child = getIndexedChild(ctx, i);
      if (!(child instanceof OptionBean))
      {
        child.render(ctx);
        continue;
      }
      if (!((OptionBean) child).isRendered(ctx)) continue;
      ctx.write("<option");
      ctx.writeAttribute("value", optionValue(ctx, child));
      if (isSelected(ctx, i)) ctx.write(" selected");
      ctx.write(">");
      ctx.writeText(optionText(ctx, child));
      ctx.write("</option>");
    }
  }

  /** Values of the options, in order. */
  public java.util.List<String> getOptionValues(ServletRenderingContext ctx)
  {
    java.util.List<String> values = new java.util.ArrayList<String>();
    for (int i = 0; i < getIndexedChildCount(ctx); i++)
      if (getIndexedChild(ctx, i) instanceof OptionBean)
        values.add(optionValue(ctx, getIndexedChild(ctx, i)));
    return values;
  }

  static String optionText(ServletRenderingContext ctx, UINode option)
  {
    Object text = option.getAttributeValue(ctx, TEXT_ATTR);
    return (text == null) ? "" : text.toString();
  }

  static String optionValue(ServletRenderingContext ctx, UINode option)
  {
    Object value = option.getAttributeValue(ctx, VALUE_ATTR);
    return (value == null) ? optionText(ctx, option) : value.toString();
  }

  protected boolean isSelected(ServletRenderingContext ctx, int i)
  {
    UINode option = getIndexedChild(ctx, i);
    if (!(option instanceof OptionBean)) return false;
    String value = optionValue(ctx, option);
    Object sel = attr(ctx, "selection");
    if (sel instanceof DefaultMultipleSelection && ((DefaultMultipleSelection) sel).isSelected(value))
      return true;
    Object selected = attr(ctx, "selectedValue");
    if (selected instanceof OptionBean) selected = optionValue(ctx, (OptionBean) selected);
    if (selected != null) return selected.toString().equals(value);
    int index = integer(ctx, "selectedIndex", -1);
    if (index >= 0) return index == i;
    return toBoolean(option.getAttributeValue(ctx, oracle.cabo.ui.AttributeKey.getAttributeKey("selected")), false);
  }
}
