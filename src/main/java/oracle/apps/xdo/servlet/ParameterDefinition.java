package oracle.apps.xdo.servlet;

import java.util.Locale;

import oracle.apps.xdo.servlet.data.DataException;

/**
 * Describes one report parameter. Subclasses decide whether it is hidden (separately from
 * m_visible) and build the runtime Parameter for a request and context.
 */
public abstract class ParameterDefinition
{
/**
 * parameter name
 */
  protected String m_name;
/**
 * whether or not the report need be refreshed after parameter value changes
 */
  protected boolean m_submitOnChange;
/**
 * parameter type
 */
  protected String m_type;
/**
 * whether or not this parameter has session scope, default is false
 */
  protected boolean m_isScopeSession;
/**
 * whether or not this parameter is visible on the UI
 */
  protected boolean m_visible = true;

  /**
   * Snapshot of the JVM default locale taken when this definition is constructed; later changes to
   * the default do not update it.
   */
  protected Locale m_defautlLocale = Locale.getDefault();

  /**
   * Get parameter name
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * set parameter name
   */
  public void setName( String pName )
  {
    m_name = pName;
  }

  public boolean isSubmitOnChange()
  {
    return m_submitOnChange;
  }

  public boolean isVisible()
  {
    return m_visible;
  }

  public void setSubmitOnChange( boolean pSubmit )
  {
    m_submitOnChange = pSubmit;
  }

  public void setVisible( boolean pVisible )
  {
    m_visible = pVisible;
  }

  public String getType()
  {
    return m_type;
  }

  /**
   * set parameter type
   */
  public void setType( String pType )
  {
    m_type = pType;
  }

  public void setScope( String pScope )
  {
    // Only the exact, case-sensitive value "session" selects session scope; null or any other
    // value, such as "Session", resets it to false.
    if ( "session".equals( pScope ) )
    {
      m_isScopeSession = true;
    }
    else
    {
      m_isScopeSession = false;
    }
  }

  public boolean isSession()
  {
    return m_isScopeSession;
  }

  /**
   * whether or not this parameter is hidden.
   */
  public abstract boolean isHidden();

  /**
   * @param myReportRequest
   *          Report Request.
   * @param myReportContext
   *          Report Context
   */
  public abstract Parameter getValue( ReportRequest myReportRequest,
                                      ReportContext myReportContext )
    throws DataException;
}
