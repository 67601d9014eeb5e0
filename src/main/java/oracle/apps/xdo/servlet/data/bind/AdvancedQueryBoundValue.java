/*
 * Produces a data set by running a data template through the data engine against a database
 * connection, optionally through the shared data set cache. getValue and subclasses call writeXML,
 * which resolves each input to a string or string array and builds both the engine parameters and
 * a cache key from them. It then either calls the engine directly or fills and replays a cache
 * entry. callDataEngine looks up the data source, takes the template from the overridable
 * getDataTemplate and the row tag from getRowTag, and releases any connection it got.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.dataengine.DataProcessor;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.DataTypes;
import oracle.apps.xdo.servlet.data.server.Cache;
import oracle.apps.xdo.servlet.data.server.DefaultDataSet;
import oracle.apps.xdo.servlet.data.server.Entry;
import oracle.apps.xdo.servlet.data.server.MultiStringKey;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * A data set produced by the data engine from a data template (report definition 1.0
 * advancedQuery). Input values may refer to report data as ${name}; they are passed to the
 * template as its parameters.
 */
public class AdvancedQueryBoundValue implements BoundValue
{
  protected String m_dataSourceName;
  protected String m_dataTemplate;
  protected boolean m_cacheEnabled;
  protected int m_timeout;
  /**
   * m_inputNames and m_inputValues are parallel: index i of one belongs to index i of the other,
   * since setInput appends to both together.
   */
  protected Vector m_inputNames = new Vector();
  protected Vector m_inputValues = new Vector();
  protected String m_output;

  public AdvancedQueryBoundValue()
  {
  }

  public void setDataSourceName(String name)
  {
    m_dataSourceName = name;
  }

  public void setDataTemplate(String template)
  {
    m_dataTemplate = template;
  }

  public void setCacheEnabled(boolean cacheEnabled)
  {
    m_cacheEnabled = cacheEnabled;
  }

  public void setTimeout(int timeout)
  {
    m_timeout = timeout;
  }

  public void setInput(String name, String value)
  {
    m_inputNames.addElement(name);
    m_inputValues.addElement(new StringBoundValue(value));
  }

  /** Name under which the XML is found when the data set is read as a map (type 22). */
  public void setOutput(String name)
  {
    m_output = name;
  }

  public Object getValue(ReportRequest request, ReportContext ctx, int type) throws DataException
  {
    // Any type other than map, string or XML fails here, before the data engine runs.
    if (type != DataTypes.MAP && type != DataTypes.STRING && type != DataTypes.XML)
      throw new DataException("Requested data type does not match with existing data type");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeXML(request, ctx, out);
    String xml;
    try
    {
      xml = out.toString("UTF-8");
    }
    catch (IOException e)
    {
      throw new DataException(e);
    }
    if (type != DataTypes.MAP)
      return xml;
    // For a map request the XML sits in slot 0 of a one-entry data set under the setOutput name,
    // which is null if setOutput was never called.
    DefaultDataSet set = new DefaultDataSet(1);
    set.set(0, m_output, xml);
    return set;
  }

  /**
   * Writes the data XML to out, through the data set cache when caching is on.
   */
  protected void writeXML(ReportRequest request, ReportContext ctx, OutputStream out)
    throws DataException
  {
    Hashtable parameters = new Hashtable();
    // The key starts with the data source name and the template text, so the same inputs against
    // another source or template never share an entry.
    ArrayList key = new ArrayList();
    key.add(m_dataSourceName);
    key.add(m_dataTemplate);
    for (int i = 0; i < m_inputNames.size(); i++)
    {
      Object value = ((BoundValue) m_inputValues.get(i)).getValue(request, ctx, DataTypes.STRING);
      // A parameter with several values (a multi-select) goes to the data engine as a list.
      String[] values = (String[]) ((BoundValue) m_inputValues.get(i)).getValue(request, ctx, DataTypes.STRINGARRAY);
      // Example: a multi-select with values 10 and 20 sends the array to the engine and adds
      // "dept=[10, 20]" to the key. A single value 10 adds "dept=10". A null value is left out of
      // the parameters but still adds "dept=null" to the key.
      if (values != null && values.length > 1)
        value = values;
      if (value != null)
        parameters.put(m_inputNames.get(i), value);
      key.add(m_inputNames.get(i) + "=" + (values != null && value == values ? Arrays.asList(values) : value));
    }
    // Caching is skipped when it is off for this data set, or when the request carries the _xcache
    // attribute set to "true"; either way the query always runs.
    if (!m_cacheEnabled || "true".equals(request.getAttribute("_xcache")))
    {
      callDataEngine(request, ctx, parameters, out);
      return;
    }
    Cache cache = GlobalContext.getDataSetCache();
    MultiStringKey cacheKey = new MultiStringKey((String[]) key.toArray(new String[0]));
    Entry cached = cache.get(cacheKey);
    if (cached == null)
    {
      Entry entry = cache.createNewEntry(cacheKey);
      // If no cache entry can be created, the data is still produced straight into out, only
      // without caching.
      if (entry == null)
      {
        Logger.log("XMLP server is unable to create new cache file", Logger.ERROR);
        callDataEngine(request, ctx, parameters, out);
        return;
      }
      OutputStream cachedOut = entry.getOutputStream();
      try
      {
        callDataEngine(request, ctx, parameters, cachedOut);
      }
      finally
      {
        try
        {
          // The entry stream is closed even when the engine fails; the exception then leaves
          // before put, so the failed entry is not stored under the key.
          cachedOut.close();
        }
        catch (IOException e)
        {
          Logger.log(e, Logger.EXCEPTION);
        }
      }
      cache.put(cacheKey, entry);
      cached = entry;
    }
    // On a hit and on a fresh miss alike, the caller's stream is filled by copying from the cache
    // entry.
    InputStream in = cached.getInputStream();
    try
    {
      IOUtil.readWrite(in, out);
    }
    catch (IOException e)
    {
      throw new DataException(e);
    }
    finally
    {
      IOUtil.closeInputStream(in);
    }
  }

  /**
   * The data template to run.
   */
  protected InputStream getDataTemplate(ReportContext ctx) throws DataException
  {
    if (m_dataTemplate == null)
      throw new DataException("No data template defined");
    try
    {
      return new ByteArrayInputStream(m_dataTemplate.getBytes("UTF-8"));
    }
    catch (IOException e)
    {
      throw new DataException(e);
    }
  }

  /** Row tag for the data engine; none by default. */
  protected String getRowTag(ReportRequest request)
  {
    return null;
  }

  private void callDataEngine(ReportRequest request, ReportContext ctx, Hashtable parameters,
                              OutputStream out) throws DataException
  {
    // The data set's own data source wins; otherwise the report context's default is used. With
    // neither, the connection check below fails.
    String dsName = (m_dataSourceName != null) ? m_dataSourceName : ctx.getDefaultDataSourceName();
    DataSource ds = (dsName == null) ? null
      : GlobalContext.getConfigProvider().getDataSourceConfig().getDataSource(dsName);
    Connection conn = null;
    InputStream template = null;
    try
    {
      if (ds != null)
        conn = ds.getConnection();
      if (conn == null)
        throw new DataException("Can not establish database connection(" + dsName + ")");
      template = getDataTemplate(ctx);
      DataProcessor dp = new DataProcessor();
      dp.setConnection(conn);
      dp.setDataTemplate(template);
      dp.setParameters(parameters);
      dp.setOutput(out);
      if (getRowTag(request) != null)
        dp.setRowTag(getRowTag(request));
      dp.processData();
    }
    catch (DataException e)
    {
      // DataExceptions pass through unchanged so their message is not wrapped twice; any other
      // failure from the engine is wrapped.
      throw e;
    }
    catch (Exception e)
    {
      throw new DataException(e);
    }
    finally
    {
      IOUtil.closeInputStream(template);
      // conn is only set when ds is non-null, so the connection goes back to the data source it
      // came from.
      if (conn != null)
        ds.releaseConnection(conn);
    }
  }
}
