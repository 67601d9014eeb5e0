/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.data.BoundValue;

/** Option of a choice or list; rendered by its owner. Its value is its text unless set. */
public class OptionBean extends BaseWebBean
{
  public OptionBean() { super("option"); }

  public OptionBean(String text)
  {
    this();
    setText(text);
  }

  public OptionBean(String text, String value)
  {
    this(text);
    setValue(value);
  }

  public void setTextBinding(BoundValue value) { setAttributeValue(TEXT_ATTR, value); }

  public void setValue(String value) { setAttributeValue(VALUE_ATTR, value); }

  public void setSelected(boolean selected) { setAttributeValue("selected", Boolean.valueOf(selected)); }

  public String getText()
  {
    Object text = getAttributeValue(TEXT_ATTR);
    return (text instanceof String) ? (String) text : null;
  }
}
