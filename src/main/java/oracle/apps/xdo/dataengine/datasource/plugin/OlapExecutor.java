package oracle.apps.xdo.dataengine.datasource.plugin;

import java.io.OutputStream;
import java.sql.Connection;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.dataengine.DataProcessor;

/**
 * Runs an OLAP query on an OLAP connection and writes its data as XML. The OLAP servers' own access
 * drivers cannot be had here: a connection that is a JDBC connection runs the query through the
 * data engine (ROWSET XML); any other kind of connection is not supported.
 */
public class OlapExecutor
{
  private OutputStream m_out;
  private String m_query;
  private Object m_connection;

  public OlapExecutor()
  {
  }

  public void openStream(OutputStream out)
  {
    m_out = out;
  }

  public void setOlapQuery(String query)
  {
    m_query = query;
  }

  public void setOlapConnection(Object connection)
  {
    m_connection = connection;
  }

  /** olapType: 0 Essbase, 1 MSAS 2000/2005, 2 SAP BW. */
  public void getXML(int olapType) throws XDOException
  {
    if (!(m_connection instanceof Connection))
      throw new XDOException("OLAP type " + olapType + " not supported");
    DataProcessor dp = new DataProcessor();
    dp.setConnection((Connection) m_connection);
    dp.setSql(m_query);
    dp.includeParameters(false);
    dp.setOutput(m_out);
    dp.processData();
  }
}
