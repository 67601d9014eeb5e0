package oracle.apps.xdo.servlet;

import oracle.apps.xdo.servlet.data.DataException;

/**
 * The hidden parameter definition class that generate HiddenParameter
 */
public class HiddenParameterDefinition extends ParameterDefinition
{
  /**
   * Returns a hidden parameter whose value is read from the context
   * @param request The parent request
   * @param ctx The context to get the parameter value
   */
  public Parameter getValue(ReportRequest request, ReportContext ctx) throws DataException
  {
    HiddenParameter p = new HiddenParameter();
    p.m_name = m_name;
    p.m_defaultValue = ctx.getString(m_name, request);
    p.m_dataType = m_type;

    return p;
  }

  /**
   * Returns the value of hidden property
   * @return the value of hidden property
   */
  public boolean isHidden()
  {
    return true;
  }
}
