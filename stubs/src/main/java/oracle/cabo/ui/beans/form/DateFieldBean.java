/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;
import java.text.DateFormat;

import oracle.cabo.ui.ServletRenderingContext;
import java.util.Date;

import oracle.cabo.ui.validate.DateValidater;

/** Text field holding a date written in its validater's format (DateValidater.getDateFormat for the page locale). */
public class DateFieldBean extends TextInputBean
{
  public DateFieldBean() { }

  public DateFieldBean(String name)
  {
    this();
    setName(name);
  }

  public DateFieldBean(String name, Date value)
  {
    this(name);
    setValue(value);
  }

  public String getLocalName() { return "dateField"; }

  public void setValue(Date value) { setAttributeValue(VALUE_ATTR, value); }

  public void setMinValue(Date value) { setAttributeValue("minValue", value); }

  public void setMaxValue(Date value) { setAttributeValue("maxValue", value); }

  public void setOnSubmitValidater(DateValidater validater) { setAttributeValue("submitValidater", validater); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    Object value = attr(ctx, "value");
    String text = null;
    if (value instanceof Date)
    {
      Object v = attr(ctx, "submitValidater");
      DateValidater validater = (v instanceof DateValidater) ? (DateValidater) v : new DateValidater(-1, DateFormat.SHORT);
      text = validater.getDateFormat(ctx.getLocaleContext().getLocale()).format((Date) value);
    }
    else if (value != null)
      text = value.toString();
    renderField(ctx, text);
  }
}
