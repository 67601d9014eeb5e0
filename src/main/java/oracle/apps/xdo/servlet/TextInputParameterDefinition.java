/*
 * Defines a text input report parameter and, per request, turns it into a TextInputParameter. The
 * prompt comes from getLabel according to the request's UI locale, and the default value comes
 * from the report context under the parameter's name.
 */
package oracle.apps.xdo.servlet;

import java.util.Locale;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.bind.StringBoundValue;

/**
 * A Text input parameter
 */
public class TextInputParameterDefinition extends ParameterDefinition
{
  protected StringBoundValue m_label;
  protected int    m_size;
  protected boolean m_isMultiple;
  protected boolean m_submitOnChange;

  public TextInputParameterDefinition()
  {
    // Fifteen is the width until setSize is called.
    m_size = 15;
  }

  /**
   * Uses a translation, looked up by the parameter name rather than the label, only when the
   * request's UI locale attribute is set and differs from the default locale. Otherwise it
   * evaluates the bound label, or returns an empty string when no label was set.
   */
  public String getLabel(ReportRequest request, ReportContext ctx)
    throws DataException
  {
    Locale locale = (Locale)request.getAttribute(SystemProperties.PARAM_UI_LOCALE);
    if (locale != null && !m_defautlLocale.equals(locale))
    {
      ReportTranslation reportTrans = ctx.getTranslation(locale);
      if (reportTrans != null)
      {
        return reportTrans.getTranslation(m_name);
      }
      else
        return (m_label != null)?(String)m_label.getValue(request, ctx, 30):"";
    }
      return (m_label != null)?(String)m_label.getValue(request, ctx, 30):"";
  }

  public void setLabel(String label)
  {
    m_label = new StringBoundValue(label);
  }


  @Override
  public boolean isHidden()
  {
    return false;
  }
  
  @Override
  public Parameter getValue(ReportRequest request, ReportContext ctx)
    throws DataException
  {
    TextInputParameter p = new TextInputParameter();
    p.m_name = m_name;
    p.m_prompt = getLabel(request, ctx);
    p.m_defaultValue = ctx.getString(m_name, request);
    p.m_size = m_size;
    p.m_isVisible = m_visible;
    p.m_dataType = m_type;
    p.m_submitOnChange = m_submitOnChange;

    return p;
  }

  public int getSize()
  {
    return m_size;
  }

  public void setSize(int size)
  {
    m_size = size;
  }


  public boolean isMultiple()
  {
    return m_isMultiple;
  }
  
  public void setMultiple(boolean isMultiple)
  {
    m_isMultiple = isMultiple;
  }


  @Override
  public void setSubmitOnChange(boolean isSubmitOnChange)
  {
    m_submitOnChange = isSubmitOnChange;
  }

  @Override
  public boolean isSubmitOnChange()
  {
    return m_submitOnChange;
  }


}
