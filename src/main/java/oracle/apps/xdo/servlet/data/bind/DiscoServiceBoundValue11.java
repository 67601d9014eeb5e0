package oracle.apps.xdo.servlet.data.bind;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.disco.DiscoUtil;
import oracle.apps.xdo.service.report.disco.impl.Oracle_discoverer_applications_ws_model_bean_SessionKey;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.data.server.BaseCommand;
import oracle.apps.xdo.servlet.data.server.Cache;
import oracle.apps.xdo.servlet.data.server.Command;
import oracle.apps.xdo.servlet.data.server.Entry;
import oracle.apps.xdo.servlet.data.server.MultiStringKey;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * The DiscoServiceBoundValue is a custom element that provides XML data sets from BI discoverer reports. 
 */
public class DiscoServiceBoundValue11 implements ScalableBoundValue
{
  /**
   * Keys under which getXML stores values on the Command and callDiscoService reads them back, so
   * both sides must use these same constants.
   */
  public static final String USERNAME    = "username";
  public static final String LOCALE    = "locale";
  public static final String REPORT_PATH  = "reportPath";
  public static final String INPUT       = "input";
  
  private String  m_dataCallClassName = "oracle.apps.xdo.servlet.data.server.DiscoServiceCall";
  private String m_reportPath;
  private String m_locale;
  /**
   * m_inputs and m_isMultiValue are always filled together by setInput, so getXML can unbox the
   * flag for every input key without a null check.
   */
  private Hashtable m_inputs = new Hashtable(5); // Map key to inputs
  private Hashtable m_isMultiValue = new Hashtable(5); // Map key to a boolean value (If this is true then the input parameter is multi-valued)
  private String m_outputKey;
  private int m_outputType;
  private boolean  m_cacheEnabled;
  
  public DiscoServiceBoundValue11()
  {
  }
  
  /**
   * Adds an input parameter for the Discoverer report.
   *
   * @param String name - The input parameter name
   * @param String value - The value to pass into the parameter
   * @param boolean isMultiValue - <code>true</code> if the corresponding parameter can have multiple values.
   */
  public void setInput(String name, String value, boolean isMultiValue)
  {
    Logger.log("DiscoServiceBoundValue11 setInput: " + name + " = " +value, 1);
    // A null value leaves both maps untouched, so a name set earlier keeps its old value and flag.
    // A repeated name replaces the earlier entry.
    if (value != null) {
      StringBoundValue bv = new StringBoundValue(value);
      m_inputs.put(name, bv);
      m_isMultiValue.put(name, new Boolean(isMultiValue));
    }
  }
  
  public void setOutput(String name, int type)
  {
    m_outputKey = name;
    m_outputType = type;
  }

  /**
   * Sets the report path attribute.
   *
   * @param String reportPath - The report path
   */
  public void setReportPath(String reportPath)
  {
    m_reportPath = reportPath;
  }
  
  /**
   * Sets the locale attribute, i.e. en-US.
   *
   * @param String locale - The locale string
   */
  public void setLocale(String locale)
  {
    m_locale = locale;
  }

  // Impl of BoundValue
  public Object getValue(ReportRequest request,  ReportContext ctx, int type) throws DataException
  {
      // Buffers the whole data set in memory and decodes it as UTF-8.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      getXML(request, ctx, out);
      try {
        return out.toString("UTF-8");
      } catch (UnsupportedEncodingException ex) {
        throw new DataException(ex);
      }
  }

  /**
   * Resolves the inputs against this request, then writes the report XML to out, either from the
   * shared data-set cache or from a fresh Discoverer call. The current user must be an
   * XDOPrincipal or the cast below throws.
   */
  public void getXML(ReportRequest request,  ReportContext ctx, OutputStream out) throws DataException
  {

      // creating command
      String username = ((XDOPrincipal)GlobalUser.get()).getName();
      Logger.log("DiscoServiceBoundValue creating Disco Call...", 1);
      Logger.log("username: " + username, 1);
      Logger.log("locale: " + m_locale, 1);
      Logger.log("reportPath: " + m_reportPath, 1);

      Command command = new BaseCommand();
      command.setParameter(USERNAME, username);
      command.setParameter(LOCALE, m_locale);
      command.setParameter(REPORT_PATH, m_reportPath);
      
      // Only inputs with a non-empty resolved value end up here. This table is both the call's
      // input parameter and the input part of the cache key.
      Hashtable inputs = new Hashtable(m_inputs.size());
      for(Enumeration e = m_inputs.keys();e.hasMoreElements();) {
        String inputKey = (String)e.nextElement();
        StringBoundValue sbv = (StringBoundValue)m_inputs.get(inputKey);
        // Type 32 is requested only for inputs flagged multi-valued. The result is then handled by
        // its runtime type, not by the flag.
        int dataType = 30;
        if (((Boolean)m_isMultiValue.get(inputKey)).booleanValue()) {
          dataType = 32;
        }
        Object newValue = sbv.getValue(request, ctx, dataType);
        // An empty string counts as no value, so the parameter is dropped.
        if ((newValue != null) && (newValue instanceof String)) {
          if (newValue.equals("")) newValue = null;
        } 
        else if ((newValue != null) && (newValue instanceof String[])) {
          String[] arrayValues = (String[])newValue;
          Logger.log("Selected values size is: " + arrayValues.length, 1);
          for (int i=0; i < arrayValues.length; i++)
            Logger.log("Selected value is: " + arrayValues[i], 1);
    
          // If the only value is '*', meaning all members are selected, 
          //     then drop the parameter
          if ((arrayValues.length == 1) && (arrayValues[0].equals("*")))
            newValue = null;
        }

        if (newValue != null) {
          inputs.put(inputKey, newValue);
        }
      }

      command.setParameter(INPUT, inputs);

      command.registerOutData(0, 30, m_outputKey);      

      // Get Key and see if we already have a cross-request stored
      Serializable key = createKey(inputs);
    
      // Always use cache if possible, unless the request has an override
      if ((key != null) && !"true".equals(request.getAttribute("_xcache"))) {
    
        // On a miss a new cache entry is filled first and then streamed, so the caller reads the
        // stored copy rather than the live response.
        Cache cache = GlobalContext.getDataSetCache();
        Entry cached = null;
        InputStream in = null;
        
        // create data set
        if ( (cached = cache.get(key)) == null) { // Data set does not exists in cache
    
          // A null entry means the cache could not provide storage. The data is then fetched
          // straight into out and nothing is cached.
          Entry entry = cache.createNewEntry(key);
          if (entry != null) {
            OutputStream cachedOut = entry.getOutputStream();
            try {
              callDiscoService(request, command, cachedOut);
              // put runs only after callDiscoService returns normally, so a failed call is never
              // stored under this key. The entry's stream is closed either way.
              cache.put(key, entry);
            } finally {
              if (cachedOut != null) {
                try {
                  cachedOut.close();
                } catch (IOException ignored) {
                  Logger.log(ignored, 4);
                }
              }
            }

            in = entry.getInputStream();
          } else {
            Logger.log("XMLP server is unable to create new cache file", 5);
            callDiscoService(request, command, out);
          }
        } else { // data set is already in the cache
          in = cached.getInputStream();
        }

        // Copy errors are logged and rethrown as a DataException.
        try {
          IOUtil.readWrite(in, out);
        } catch (IOException ioe) {          
          Logger.log(ioe, 4);            
          throw new DataException(ioe);
        } finally {
          IOUtil.closeInputStream(in);
        }
    
      } else {                
        callDiscoService(request, command, out);
      }
      
  }

  public void setCacheEnabled(boolean cacheEnabled)
  {
    m_cacheEnabled = cacheEnabled;
  }  

  private Serializable createKey(Hashtable inputs)
  {
    // Returns null when caching is off, which makes getXML bypass the cache entirely.
    if (!m_cacheEnabled) return null;
    // Determine the data source key to use
    ArrayList v = new ArrayList(10);

    // Add report path to key
    v.add(m_reportPath);
    // Add the user the report runs as, since each user's session may see other data
    v.add(((XDOPrincipal)GlobalUser.get()).getName());
    
    // Add the input parmeters
    if (inputs != null)
    {
      // Each parameter name is added followed by its value, in Hashtable enumeration order, after
      // the report path and the user name.
      for (Enumeration e = inputs.keys(); e.hasMoreElements();)
      {
        Object key = e.nextElement();
        Object value = inputs.get(key);
        v.add(key);
        if (value instanceof String) {
          v.add(value);
        } else {
          if (value instanceof String[]) {
            // A multi-value input is joined with ';', e.g. {"East","West"} becomes "East;West".
            StringBuffer concat = new StringBuffer();
            for (int i=0;i< ((String[])value).length;i++) {
              if (i>0)
                concat.append(";");
              concat.append(((String[])value)[i]);
            }
            v.add(concat.toString());
          }
        }
      }
    }

    return new MultiStringKey((String[])v.toArray(new String[0]));
  }


  /**
   * Runs the Discoverer report for the command's parameters and writes the XML to out through a
   * buffer. Any failure surfaces as a DataException.
   */
  private void callDiscoService(ReportRequest request, Command command, OutputStream out) throws DataException
  {
    try {
      BufferedOutputStream bo = new BufferedOutputStream(out);

      String username       = (String)command.getParameter(USERNAME);
      String locale         = (String)command.getParameter(LOCALE);
      String reportPath     = (String)command.getParameter(REPORT_PATH);
      Hashtable inputParameters  = (Hashtable)command.getParameter(INPUT);
  
      Oracle_discoverer_applications_ws_model_bean_SessionKey sessionKey = null;
      try {
  
        Logger.log("Making disco call...", 1);
        Logger.log("username: " + username, 1);
        Logger.log("locale: " + locale, 1);
        Logger.log("reportPath: " + reportPath, 1);
  
        // For HTTP requests the Discoverer session key is kept as a property of the user principal
        // and reused. The stored key is replaced whenever DiscoUtil returns a different one.
        if (request instanceof HttpReportRequest) {
          XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
          String discoSessionID = user.getProperty(DiscoUtil.DISCO_SESSION_KEY);
          
          sessionKey = DiscoUtil.getValidSessionKey(username, discoSessionID);
  
          if ((discoSessionID == null) ||
          !(sessionKey.getKey().equals(discoSessionID)))
          {
            user.setProperty(DiscoUtil.DISCO_SESSION_KEY, sessionKey.getKey());
          }
        } else {
          // Other requests start without a stored key, and their session is logged out in the
          // finally block.
          sessionKey = DiscoUtil.getValidSessionKey(username, null);
        }
  
        DiscoUtil.getXMLForDiscoReport(sessionKey, username, reportPath, inputParameters, bo);
      } catch (Exception e) {
        Logger.log(e, 4);
        throw new DataException(e);
      } finally {
        // Only non-HTTP sessions are logged out; HTTP sessions stay open for reuse through the
        // principal property. Logout errors are ignored so they do not replace the call's own
        // result.
        if (sessionKey != null) {
          if (!(request instanceof HttpReportRequest)) {
            try {
            DiscoUtil.logout(sessionKey);
            } catch (Exception ie) {
              // don't care, just let it go
            }
          }
        }
      }
      // bo is never closed, so this flush is what pushes the buffered tail of the XML into out. It
      // runs only when the call succeeded.
      bo.flush();
    } catch (IOException e) {
      throw new DataException(e);
    }
  }


}
