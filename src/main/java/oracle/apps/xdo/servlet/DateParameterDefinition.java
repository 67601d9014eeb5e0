/*
 * Defines a date report parameter and builds, for each request, a DateParameter carrying its
 * label, current value and date limits.
 */
package oracle.apps.xdo.servlet;

import java.util.Locale;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.bind.StringBoundValue;

public class DateParameterDefinition extends ParameterDefinition {
  protected String m_style;
  protected String m_maxValue;
  protected String m_minValue;
  /**
   * Display size used unless setSize is called.
   */
  protected int m_size = 15;
  protected StringBoundValue m_label;

  public DateParameterDefinition() {
    super();
  }

  public boolean isHidden() {
    return false;
  }

  public String getLabel(ReportRequest request,
                     ReportContext ctx) throws DataException{

    Locale locale = (Locale)request.getAttribute("_xuil");
    // A translation is looked up only when the request carries a UI locale that differs from the
    // default, and the parameter name serves as the translation key. Without a translation, or
    // when the locale matches, the bound label is used, and with no label the result is an empty
    // string.
    if(locale != null && !m_defautlLocale.equals(locale)){
      ReportTranslation translation = ctx.getTranslation(locale);
      if(translation != null){
        return translation.getTranslation(m_name);
      }
      else {
        return (m_label != null ? (String) m_label.getValue(request, ctx, 30)  : "");
      }
    }

    return (m_label != null ? (String) m_label.getValue(request, ctx, 30)  : "");
  }

  public void setLabel(String label) {
    m_label = new StringBoundValue(label);
  }

  /**
   * Creates a new DateParameter on every call; the label is resolved for the request's locale, and
   * the default value is the parameter's current value from the context, not a fixed default.
   */
  public Parameter getValue(ReportRequest request, ReportContext ctx)
                     throws DataException{
    DateParameter p = new DateParameter();
    p.m_name = m_name;
    p.m_prompt = getLabel(request, ctx);
    p.m_defaultValue = ctx.getString(m_name, request);
    p.m_size = this.m_size;
    p.m_style = this.m_style;
    p.m_isVisible = this.m_visible;
    p.m_dataType = this.m_type;
    p.m_maxValue = this.m_maxValue;
    p.m_minValue = this.m_minValue;

    return p;
  }

  public void setDateStyle(String style) {
    this.m_style = style;
  }

  public String getDateStyle() {
    return m_style;
  }

  public int getSize() {
    return m_size;
  }

  public void setSize(int size) {
    this.m_size = size;
  }

  public void setMaxValue(String maxValue) {
    this.m_maxValue = maxValue;
  }

  public String getMaxValue() {
    return m_maxValue;
  }

  public void setMinValue(String minValue) {
    this.m_minValue = minValue;
  }

  public String getMinValue() {
    return m_minValue;
  }
}
