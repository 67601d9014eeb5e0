/*
 * Writes bursting control XML by running the configured SQL through a DataProcessor on a
 * connection from the named data source. The setters must supply the SQL and the data source
 * reference before getControlXML runs. A report context is needed only to bind query parameters
 * from a request.
 */
package oracle.apps.xdo.servlet;

import com.sun.java.util.collections.ArrayList;
import com.sun.java.util.collections.Iterator;

import java.io.OutputStream;
import java.sql.Connection;

import oracle.apps.xdo.dataengine.DataProcessor;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;

/**
 * Bursting definition
 *
 * Produces the bursting control XML by running the bursting SQL
 * against the referenced data source.
 *
 */
public class BurstingDefinitionImpl extends BurstingDefinition
{
  protected String m_sql, m_dataSourceRef;
  protected ReportContext m_reportContext;

  public BurstingDefinitionImpl()
  {
  }

  public void getControlXML(OutputStream out) throws DataException
  {
    // Without a request no parameters are bound.
    getControlXML(out, null);
  }

  public void getControlXML(OutputStream out, ReportRequest request)
   throws DataException
  {
    Connection conn = null;
    DataSource ds = null;
    DataProcessor dp = new DataProcessor();
    try {
      DataSourceConfig config = GlobalContext.getConfigProvider()
        .getDataSourceConfig();
      if (m_dataSourceRef != null) ds = config.getDataSource(m_dataSourceRef);
      if (ds != null) conn = ds.getConnection();
      // A missing reference, an unknown data source or a failed connection all end here; this
      // DataException is caught below and wrapped again.
      if (conn == null)
        throw new DataException("Can not establish database connection(" +
         m_dataSourceRef + ")");
      dp.setConnection(conn);
      dp.setSql(m_sql);
      if (request != null && m_reportContext != null) {
        ArrayList parameterList = dp.getParameters();
        if (parameterList != null) {
          Iterator iter = parameterList.iterator();
          while (iter.hasNext()) {
            oracle.apps.xdo.dataengine.Parameter p =
              (oracle.apps.xdo.dataengine.Parameter)iter.next();
            String name = p.getName();
            // Each SQL parameter takes its values from the request through the report context; a
            // name with no values is left unset here.
            String[] values = m_reportContext.getStringArray(name, request);
            if (values != null)
              if (values.length == 1)
                p.setValue(values[0]);
              else
                // For Array binds
                p.setValue(values);
          }
          dp.setParameters(parameterList);
        }
      }
      dp.includeParameters(false);
      dp.setOutput(out);
      dp.processData();
    }
    catch (Exception e) {
      // Any failure, including the missing-connection case, reaches the caller as a DataException.
      throw new DataException(e);
    }
    finally {
      // The connection goes back to the data source it came from; ds is non-null whenever conn is.
      if (conn != null)
        ds.releaseConnection(conn);
    }
  }

  public void setBurstingEnabled(boolean b)
  {
    m_burstingEnabled = b;
  }

  public void setProperty(String key, String value)
  {
    if (key != null && value != null)
      m_properties.setProperty(key, value);
  }

  public void setSQL(String sql)
  {
    m_sql = sql;
  }

  public void setDataSourceRef(String dataSourceRef)
  {
    m_dataSourceRef = dataSourceRef;
  }

  public void setReportContext(ReportContext ctx)
  {
    m_reportContext = ctx;
  }
}
