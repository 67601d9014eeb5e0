/*
 * Serves list-of-values data for report parameters, fetched through DiscoUtil. registerParameter
 * records each parameter's multi-value and optional flags, column name and parameter key in tables
 * keyed by parameter name, and returns an inner bound value. That bound value's getValue goes to
 * getValueCommon. getValueCommon calls syncLOVData to download the values of every registered
 * parameter into m_nvPairs, then turns one parameter's list into a ValueSetImpl of labels and
 * values. getDiscoReportParameters separately reads the submitted values of registered parameters
 * from a request. Parameters must be registered before values are fetched.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.disco.DiscoUtil;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterKey;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterValue;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_ParameterValueList;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SessionKey;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.ValueSetImpl;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

public class DiscoNVPairBoundValueSet
{
  /**
   * Parameter names in registration order; syncLOVData walks this list, so a name registered twice
   * is fetched twice.
   */
  protected Vector m_parameterNames;
  /**
   * Holds a Boolean per registered name. getDiscoReportParameters treats a missing entry as an
   * unregistered request parameter and skips it.
   */
  protected Hashtable m_isMultiValue;
  protected Hashtable m_isOptional;
  protected Hashtable m_columnNameMapping;
  protected Hashtable m_paramKeyMapping;
  /**
   * Maps each parameter name to a Vector of ParameterValue rows; each sync replaces the entry for
   * every name.
   */
  protected Hashtable m_nvPairs;
  protected String m_reportPath;
  protected String m_locale;
  /**
   * When true, values are fetched once and reused while m_nvPairs is non-empty. When false, each
   * getValueCommon call fetches them again.
   */
  protected boolean m_cacheLOVData;

  public DiscoNVPairBoundValueSet(String reportPath, String locale, boolean cacheLOVData)
  {
    Logger.log("New DiscoNVPairBoundValueSet instance...", 1);

    m_parameterNames = new Vector();
    m_reportPath = reportPath;
    m_locale = locale;
    m_isMultiValue = new Hashtable();
    m_isOptional = new Hashtable();
    m_columnNameMapping = new Hashtable();
    m_nvPairs = new Hashtable();
    m_cacheLOVData = cacheLOVData;
    m_paramKeyMapping = new Hashtable();
  }

  /**
   * Returns registered parameters only, mapped to a String or, for multi-value parameters, a
   * String[]. A single value of "" or "*" is left out, and so is a multi-value selection of just
   * "*", so those parameters stay unset. For example, ["*"] is dropped but ["*","A"] is kept. The
   * column name is used only in the log.
   */
  public Hashtable getDiscoReportParameters(ReportRequest request)
  {
    Hashtable reportParameters = new Hashtable();
    Logger.log("request hashcode is: " + request.hashCode(), 1);

    Enumeration parameters = request.getParameterNames();
    while (parameters.hasMoreElements())
    {
      String parameter = (String)parameters.nextElement();

      String columnName = (String)m_columnNameMapping.get(parameter);
      Boolean isMultiValue = (Boolean)m_isMultiValue.get(parameter);
      if (isMultiValue != null)
      {
        Logger.log("parameter is: " + parameter, 1);
        Object value = null;
        if (isMultiValue.booleanValue() == true)
        {
          value = request.getParameterValues(parameter);
        }
        else
        {
          value = request.getParameter(parameter);
        }

        if ((value != null) && (value instanceof String))
        {
          if (((String)value).equals("") || ((String)value).equals("*"))
          {
            value = null;
          }
        }
        else if ((value != null) && (value instanceof String[]))
        {
          String[] arrayValues = (String[])value;
          Logger.log("Selected values size is: " + arrayValues.length, 1);
          for (int i = 0; i < arrayValues.length; i++)
          {
            Logger.log("Selected value is: " + arrayValues[i], 1);
          }
          if (arrayValues.length == 1 && arrayValues[0].equals("*"))
          {
            value = null;
          }
        }

        // Hashtable rejects null values, so dropped parameters are simply not put.
        if (value != null)
        {
          Logger.log("set disco parameter value: " + columnName + ", " + value,
                     1);
          reportParameters.put(parameter, value);
        }
      }
    }

    return reportParameters;
  }

  /**
   * Autoboxes the flags into the tables; registering a name again overwrites its entries.
   */
  public BoundValue registerParameter(String paramName, String columnName, boolean isMultiValue,
                                      boolean isOptional,
                                      Oracle_discoverer_applications_ws_model_bean_ParameterKey paramKey)
  {
    m_parameterNames.addElement(paramName);

    m_isMultiValue.put(paramName, isMultiValue);
    m_isOptional.put(paramName, isOptional);
    m_columnNameMapping.put(paramName, columnName);
    m_paramKeyMapping.put(paramName, paramKey);

    return new DiscoNVPairBoundValue(paramName);
  }


  /**
   * True only if both tables are non-null, have the same size, and every key has an equal value.
   * Wrapping each value in Object[] lets deepEquals compare String[] values element by element. So
   * {"A": ["1","2"]} equals another {"A": ["1","2"]} but not {"A": ["2","1"]}.
   */
  public boolean containsSameParameters(Hashtable newParameters, Hashtable oldParameters)
  {

    if (oldParameters == null || newParameters == null)
    {
      return false;
    }
    if (newParameters.size() != oldParameters.size())
    {
      return false;
    }

    for (Enumeration keys = newParameters.keys(); keys.hasMoreElements(); )
    {
      String parameterName = (String)keys.nextElement();
      Object newValue = newParameters.get(parameterName);
      Object oldValue = oldParameters.get(parameterName);

      if (oldValue == null)
      {
        return false;
      }
      if (!Arrays.deepEquals(new Object[] { newValue }, new Object[] { oldValue }))
      {
        return false;
      }
    }

    return true;
  }

  public void syncLOVData(ReportRequest request) throws DataException
  {
    Logger.log("DiscoNVPairBoundValueSet syncLOVData called with instance: " + hashCode(),
               4);

    Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;

    try
    {
      // Assumes the current global user is an XDOPrincipal.
      XDOPrincipal user = (XDOPrincipal)GlobalUser.get();

      String userName = user.getName();
      // An HTTP request reuses the session key stored on the user, and saves the returned key when
      // it is new or different so later requests share it. Other requests open a session that the
      // finally block logs out.
      if (request instanceof HttpReportRequest)
      {
        String discoSessionID = user.getProperty(DiscoUtil.DISCO_SESSION_KEY);
        sessionKey = DiscoUtil.getValidSessionKey(userName, discoSessionID);
        if (discoSessionID == null || !sessionKey.getKey().equals(discoSessionID))
        {
          user.setProperty(DiscoUtil.DISCO_SESSION_KEY, sessionKey.getKey());
        }
      }
      else
      {
        sessionKey = DiscoUtil.getValidSessionKey(userName, null);
      }
      Logger.log("DiscoDataSetUtil got sessionKey: " + sessionKey, 1);

      for (int i = 0; i < m_parameterNames.size(); i++)
      {
        Vector lovValues = new Vector();
        String paramName = (String)m_parameterNames.elementAt(i);
        Oracle_discoverer_applications_ws_model_bean_ParameterKey paramKey;
        paramKey = (Oracle_discoverer_applications_ws_model_bean_ParameterKey)m_paramKeyMapping.get(paramName);
        boolean isMultiValue = ((Boolean)m_isMultiValue.get(paramName)).booleanValue();
        boolean isOptional = ((Boolean)m_isOptional.get(paramName)).booleanValue();

        Logger.log("get paramValueList for lov", 1);
        Oracle_discoverer_applications_ws_model_bean_ParameterValueList paramValueList =
          DiscoUtil.getParameterValueList(sessionKey, paramKey);

        Oracle_discoverer_applications_ws_model_bean_ParameterValue[] paramValues =
          paramValueList.getParamValues();

        //add an empty value as the first row
        if (!isMultiValue && isOptional)
          lovValues.addElement(new Oracle_discoverer_applications_ws_model_bean_ParameterValue("",
                                                                                               ""));
        // An optional single-value parameter first gets an empty row so it can be left blank; the
        // first page of values is then appended.
        for (int j = 0; paramValues != null && j < paramValues.length; j++)
        {
          Logger.log("param value list label: " + paramValues[j].getValue(), 1);
          Logger.log("param value list value: " + paramValues[j].getDescriptorKey(),
                     1);
          lovValues.addElement(paramValues[j]);
        }
        // Each further call with the same key returns the next page, until the list reports itself
        // finished; a null page also ends the loop.
        while (paramValues != null && !paramValueList.isFinished())
        {
          paramValueList = DiscoUtil.getParameterValueList(sessionKey, paramKey);
          paramValues = paramValueList.getParamValues();
          for (int j = 0; paramValues != null && j < paramValues.length; j++)
          {
            Logger.log("param value list cont label: " + paramValues[j].getValue(),
                       1);
            Logger.log("param value list cont value: " + paramValues[j].getDescriptorKey(),
                       1);
            lovValues.addElement(paramValues[j]);
          }
        }
        // Replaces this parameter's earlier list. If a later parameter fails, the lists already
        // stored stay in m_nvPairs.
        m_nvPairs.put(paramName, lovValues);
      }
    }
    catch (Exception e)
    {
      Logger.log("DiscoNVPairBoundValueSet SyncLOVData Error: " + e.getMessage(), 1);
      Logger.log(e);

      // Any exception, such as one from a service call, is logged and rethrown as a DataException.
      throw new DataException(e);
    }
    finally
    {
      try
      {
        // Logout errors are swallowed, so they neither hide the DataException nor fail a sync that
        // succeeded.
        if (sessionKey != null && !(request instanceof HttpReportRequest))
        {
          try
          {
            DiscoUtil.logout(sessionKey);
          }
          catch (Exception ie)
          {
            //swallow the exception  
          }
        }
      }
      catch (Exception ie)
      {
        //swallow the exception
      }
    }
  }

  public Object getValueCommon(String parameterName, ReportRequest request, ReportContext ctx,
                               int type) throws DataException
  {
    // With caching on, the first call fills m_nvPairs and later calls reuse it. With no registered
    // parameters the table stays empty, so every call syncs.
    if (!m_cacheLOVData || m_nvPairs.isEmpty())
    {
      syncLOVData(request);
    }

    Logger.log("DiscoNVPairBoundValueSet getValue called!!!!", 1);

    // Only type 40 is served; it yields a value set built from the stored rows.
    if (type == 40)
    {
      Vector rawValues = (Vector)m_nvPairs.get(parameterName);
      ValueSetImpl valueSet = new ValueSetImpl();
      String[] labels = new String[rawValues.size()];
      String[] values = new String[rawValues.size()];

      for (int i = 0; i < rawValues.size(); i++)
      {
        Oracle_discoverer_applications_ws_model_bean_ParameterValue rawValue =
          (Oracle_discoverer_applications_ws_model_bean_ParameterValue)rawValues.elementAt(i);

        labels[i] = rawValue.getValue();
        values[i] = rawValue.getDescriptorKey();

        // A row with no descriptor key uses its label as its value; for example, label "East" with
        // a null key gives value "East".
        if (values[i] == null)
          values[i] = labels[i];
      } // end for

      valueSet.setLabels(labels);
      valueSet.setValues(values);

      return valueSet;
    }
    else
    {
      throw new DataException("Invalid data type requested.");
    }
  }

  /**
   * Non-static inner class, so each bound value reads the shared tables and stored lists of its
   * outer set.
   */
  class DiscoNVPairBoundValue implements BoundValue
  {

    protected String m_parameterName;

    public DiscoNVPairBoundValue(String parameterName)
    {
      m_parameterName = parameterName;
    }

    public Object getValue(ReportRequest request, ReportContext ctx, int type)
      throws DataException
    {
      // Logs the current user, cast to XDOPrincipal, before delegating.
      XDOPrincipal principalUser = (XDOPrincipal)GlobalUser.get();
      Logger.log("DiscoNVPairBoundValueSet user: " + principalUser.getName(), 1);
      return getValueCommon(m_parameterName, request, ctx, type);
    }
  }
}
