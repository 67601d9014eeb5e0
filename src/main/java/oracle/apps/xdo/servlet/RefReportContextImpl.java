/*
 * Report context that takes its definition from a parent context: setParentContext runs inherit,
 * which shares the parent's settings, data, value sets, output formats, parameters and templates
 * and writes some child values back into the parent's shared objects. The XDO configuration is
 * loaded for the parent's report path and reloaded when that file's modified stamp changes.
 */
package oracle.apps.xdo.servlet;

import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.xdo.servlet.config.runtime.XDOCfgHelper;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;

public class RefReportContextImpl extends ReportContextImplV11
{
  protected ReportContext m_parentContext;
  protected String m_parentAbsPath;

  /**
   * Check if the report context has parent context.
   * @return true if there is a parent context
   */
  public boolean hasParent()
  {
    // Returns true even before a parent context has been set.
    return true;
  }

  /**
   * Get parent report context
   * @return Parent report context
   */
  public ReportContext getParentContext()
  {
    return m_parentContext;
  }

  /**
   * set parent report context
   * @param ctx Report context.
   */
  public void setParentContext( ReportContext ctx )
  {
    m_parentContext = ctx;
    // inherit reads this context's own data, parameters and templates, so those must be loaded
    // before the parent is set.
    inherit();
  }

  /**
   * get the parent report absolute path.
   * @return parent report path
   */
  public String getParentReportPath()
  {
    return m_parentAbsPath;
  }

  /**
   * Set parent absolute path
   * @param absPath parent absolute path.
   */
  public void setParentReportPath( String absPath )
  {
    m_parentAbsPath = absPath;
  }

  /**
   * Refreshes the XDO configuration file if it is updated.
   *
   */
  public Properties getXDOConfig()
  {
    // check if the xdo configuration file changed before retrieving
    // it from cache
    ResourceProvider resProvider = GlobalContext.getResourceProvider();
    // The config file is looked up by the parent's path, so a child has no config of its own.
    Resource xdoCfg =
      resProvider.getReportConfigFile( m_parentContext.getReportAbsPath() );
    if ( xdoCfg == null )
    {
      // With no config file the configuration is loaded once, using a double check under the lock,
      // and never refreshed.
      if ( m_xdoConfig == null )
      {
        synchronized( m_xdoConfigLock )
        {
          if ( m_xdoConfig == null )
          {
            m_xdoConfig =
              XDOCfgHelper.getRuntimeConfig( m_parentContext.getReportAbsPath() );
          }
        }
      }
    }
    else
    {
      long lastModified = xdoCfg.lastModified();
      // Reload when the stamp differs or nothing is loaded yet; the second check under the lock
      // stops two threads loading the same change.
      if ( m_xdoConfigLastModifiedTime != lastModified || m_xdoConfig == null )
      {
        synchronized( m_xdoConfigLock )
        {
          if ( m_xdoConfig == null ||
               m_xdoConfigLastModifiedTime != lastModified )
          {
            Properties prop =
              XDOCfgHelper.getRuntimeConfig( m_parentContext.getReportAbsPath() );
            m_xdoConfigLastModifiedTime = lastModified;
            m_xdoConfig = prop;
          }
        }
      }
    }

    // A fresh copy is returned on each call, so callers can change it without altering the cached
    // configuration.
    Properties p = new Properties();
    if ( m_xdoConfig != null )
    {
      p.putAll( m_xdoConfig );
    }
    return p;
  }

  /**
   * move the configuration from the parent.
   */
  protected void inherit()
  {
    if ( m_parentContext != null )
    {
      m_burstingDefinition = m_parentContext.m_burstingDefinition;
      m_defaultDataSourceName = m_parentContext.m_defaultDataSourceName;
      m_description = m_parentContext.m_description;
      m_numOfColumns = m_parentContext.m_numOfColumns;

      // These assignments share the parent's objects rather than copying them, so later changes
      // through either context show in both.
      m_properties = m_parentContext.m_properties;
      m_reportDataSetId = m_parentContext.m_reportDataSetId;
      m_target = m_parentContext.m_target;

      m_translations = m_parentContext.m_translations;
      // XDO configuration
      m_xdoConfigLastModifiedTime =
        m_parentContext.m_xdoConfigLastModifiedTime;

      // processors
      m_processor = m_parentContext.m_processor;

      // bi Publisher Implementation
      if ( m_parentContext instanceof ReportContextImplV11 )
      {
        ReportContextImplV11 parent =
          ( ReportContextImplV11 ) m_parentContext;

        // data
        if ( m_data != null && m_data.size() > 0 )
        {
          Enumeration e = m_data.keys();
          while ( e.hasMoreElements() )
          {
            String key = ( String ) e.nextElement();
            if ( parent.m_data.containsKey( key ) )
            {
              Object o = m_data.get( key );
              if ( o instanceof ReportParameterBoundValue )
              {
                parent.m_data.put( key, o );
              }
            }
          }
        }
        m_data = parent.m_data;

        m_valueSets = parent.m_valueSets;

        // A default template set on the child is kept; otherwise the parent's is used.
        if ( m_defaultTemplate == null )
        {
          m_defaultTemplate = parent.m_defaultTemplate;
        }
        m_outputFormats = parent.m_outputFormats;

        // parameters
        if ( m_parameters != null )
        {
          Enumeration e = m_parameters.keys();
          while ( e.hasMoreElements() )
          {
            String parameterName = ( String ) e.nextElement();
            if ( parent.m_parameters.containsKey( parameterName ) )
            {
              ParameterDefinition ppd =
                ( ParameterDefinition ) parent.m_parameters.get( parameterName );
              ParameterDefinition cpd =
                ( ParameterDefinition ) m_parameters.get( parameterName );
              ppd.setVisible( cpd.isVisible() );
            }
          }
        }
        m_parameters = parent.m_parameters;
        m_parametersInOrder = parent.m_parametersInOrder;

        // templates
        if ( m_templates != null && m_templates.size() != 0 )
        {
          Enumeration e = parent.m_templates.keys();
          while ( e.hasMoreElements() )
          {
            String tn = ( String ) e.nextElement();
            if ( !m_templates.containsKey( tn ) &&
                 !m_hiddenTemplates.containsKey( tn ) )
            {
              m_templates.put( tn, parent.m_templates.get( tn ) );
            }
          }
        }
        else
        {
          // With no child templates the parent's map is shared as is.
          m_templates = parent.m_templates;
        }
      }

    }
  }

}
