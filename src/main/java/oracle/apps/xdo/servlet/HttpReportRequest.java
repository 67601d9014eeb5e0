package oracle.apps.xdo.servlet;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.data.server.ValueSet;

/**
 * The report request built from an HTTP servlet request.
 *
 */
public class HttpReportRequest extends ReportRequest
{
  protected String m_reportAbsPath;

  // Data sets for this request
  protected Hashtable m_dataSets;
  protected Hashtable m_valueSets;

  protected Hashtable m_attributes = new Hashtable();

  // the HashMap to hold parameters of this report request
  // the <code>String[]</code> is used because 
  // <code>HttpServletRequest.getParameterValues()</code> returns
  // <code>String[]</code>
  protected HashMap m_parameters = new HashMap(5);

  protected String m_requestURI;
  protected StringBuffer m_requestURL;
  protected String m_queryString;
  protected String m_sessionKey;
  protected String m_contextPath;
  protected String m_serverName;
  protected String m_serverPort;
  protected String m_scheme;

  // count of this reports
  protected int m_count;

  // HTTP session related data
  protected HttpSession m_session;

  // 'XDO' cookie data
  protected XDOCookie m_cookie;

  /**
   * The constructor.
   * Initialize the attributes  using the request attributes
   */
  public HttpReportRequest(HttpServletRequest request)
  {
    m_dataSets = new Hashtable(5);
    m_valueSets = new Hashtable(5);
    if (request != null)
    {
      // Session information for the user
      // create session if it does not exist
      m_session = request.getSession(true);

      if (getUserContext() == null)
      {
        UserContext uc = new UserContext();
        m_session.setAttribute("_XMLP_USER_CONTEXT", uc);
      }

      // Individual parts of the request needed here
      m_requestURI = request.getRequestURI();
      m_requestURL = request.getRequestURL();
      m_queryString = request.getQueryString();
      m_contextPath = request.getContextPath();
      m_serverName = request.getServerName();
      m_serverPort = request.getServerPort() + "";
      m_scheme = request.getScheme();

      // process cookie that may exist in this request
      m_cookie = XDOCookie.getXDOCookie(request, null);

      // Handles the report parameters
      setReportAbsPath(request);

      // get parameters from the request
      Enumeration e = request.getParameterNames();

      while (e.hasMoreElements())
      {
        String pName = (String)e.nextElement();
        String[] values = request.getParameterValues(pName);

        if (values != null)
        {
          m_parameters.put(pName, values);
        }
      }

      // copy the request attributes

      Enumeration e1 = request.getAttributeNames();

      while (e1.hasMoreElements())
      {
        String aName = (String)e1.nextElement();

        Object value = request.getAttribute(aName);

        if (value != null)
        {
          m_attributes.put(aName, value);
        }
      }

      // get the xdo locale
      // the request parameter _xl has precedence over session variable _xl
      String reportLocale = request.getParameter("_xl");

      if (reportLocale != null &&
          reportLocale.length() > 0)
      {
        // override session variable
        // share same value for session and request
        m_attributes.put("_xl", reportLocale);
      }
      else
      {
        Object locale = m_session.getAttribute("_xl");

        if (locale != null)
        {
          m_attributes.put("_xl", locale);
        }
      }

      Object uiLocale = m_session.getAttribute("_xuil");

      if (uiLocale != null)
      {
        m_attributes.put("_xuil", uiLocale);
      }
      Object enableSVG = m_session.getAttribute("_svg");
      if (enableSVG != null)
      {
        m_attributes.put("_svg", enableSVG);
      }
      
      // get the xdo timezone from the request parameter or session.
      String reportTZ = request.getParameter("_xtz");

      if (reportTZ != null &&
              reportTZ.length() > 0)
      {
              // override session variable
              // share same value for session and request
              m_attributes.put("_xtz", reportTZ);
      }
      else
      {
              Object timeZone = m_session.getAttribute("_xtz");

              if (timeZone != null)
              {
                      m_attributes.put("_xtz", timeZone);
              }
      }
    }
  }

  /**
   * Sets the report absolute path
   */
  protected void setReportAbsPath(HttpServletRequest request)
  {
    // Get the path from the request parameter
    // instead of servlet path
    String reportAbsPath =
      request.getParameter("_xdo");

    // if folder absolute path is not specified use
    // servlet path - default to use
    if (reportAbsPath == null ||
        reportAbsPath.trim().length() == 0)
    {
      reportAbsPath = request.getServletPath();
    }
    else
    {
      // _xdo is taken as the container decoded it (every caller encodes it once); only the
      // servlet path is decoded once more below
      m_reportAbsPath = reportAbsPath.trim();
      return;
    }

    m_reportAbsPath = reportAbsPath;

    try
    {
      m_reportAbsPath = URLDecoder.decode(m_reportAbsPath, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      //shouldn't happen
      Logger.log(e, 4);
    }
  }

  /**
   * Get the absolute path of the report folder.
   * The value is taken from the _xdo request parameter,
   * or the servlet path if that is not given
   */
  public String getReportAbsPath()
  {
    return m_reportAbsPath;
  }

  /**
   * Returns an attribute value
   * @param attributeName the name of the attribute to return
   * @return the value of the attribute
   */
  public Object getAttribute(String attributeName)
  {
    return m_attributes.get(attributeName);
  }

  /**
   * Returns the enumeration of attributes in this request
   * @return the enumeration of attributes in this request
   */
  public Enumeration getAttributeNames()
  {
    return m_attributes.keys();
  }

  /**
   * Adds the core properties related with server and context to p
   * This should be the properties to be used with configuration template
   */
  public void getCoreProperties(Properties p)
  {
    // URL of the server - returned url may contain port number if not default
    String url = getRequestURL().toString();
    String requestURI = getRequestURI();
    String contextPath = getContextPath();

    // Current Server URL
    int index = url.indexOf(requestURI);
    String serverOnlyURL = url.substring(0, index);
    String baseURL = serverOnlyURL + contextPath;
    // Future Server URL
    String reportFolderPath = "";

    if (m_reportAbsPath != null)
    {
      int pos = m_reportAbsPath.lastIndexOf("/");

      if (pos > 0)
      {
        reportFolderPath = m_reportAbsPath.substring(0, pos);
      }
      
      pos = reportFolderPath.lastIndexOf("/");
      if (pos >= 0)
      {
        reportFolderPath = reportFolderPath.substring(0, pos);
      }
    }

    String furl = baseURL + reportFolderPath + "/";
    String baseURI = getContextPath() + "/" +
      SystemProperties.getProperty("xdo-servlet-temp-dir");

    // get format values from attributes
    String viewFormat = (String)getAttribute("_xf");
    String templateName = (String)getAttribute("_xt");

    if (viewFormat != null)
    {
      p.setProperty("xslt._xf", "'" + viewFormat + "'");
    }

    if (templateName != null)
    {
      p.setProperty("xslt._xt", "'" + templateName + "'");
    }

    //
    // CSS & Image base URI
    //
    // no image base uri is set for excel and mhtml
    if (!"excel".equals(viewFormat)
        && !"mhtml".equals(viewFormat))
    {
      p.setProperty("html-image-base-uri", serverOnlyURL + baseURI + "/");
    }

    p.setProperty("html-css-base-uri", serverOnlyURL + baseURI);
    // Present Server URL
   p.setProperty("xslt.CURRENT_SERVER_URL",  "'" + baseURL + "/" + "'");
    // Future Server URL
    p.setProperty("xslt._FURL",
                  "'" + furl + "'");
    // Current Server Properties
    p.setProperty("xslt.CURRENT_SERVER_NAME", "'" + getServerName() + "'");
    p.setProperty("xslt.CURRENT_SERVER_PORT", "'" + getServerPort() + "'");
    p.setProperty("xslt.CURRENT_SERVER_SCHEME", "'" + getScheme() + "'");

    if (contextPath.length() > 0 && contextPath.startsWith("/"))
    {
      contextPath = contextPath.substring(1);
    }

    p.setProperty("xslt.CURRENT_SERVER_CONTEXT_PATH",
                  "'" + contextPath + "'");
    // handle the 'cookie' used in xdo-servlet
    XDOCookie cookie = getXDOCookie();

    // make-accessible = 'true' if the XDO cookie is accessible;
    // otherwise make-accessible is not set
    if (cookie != null && cookie.isAccessible())
    {
      p.setProperty("make-accessible", "true");
    }
  }

  /**
   * Returns the string value to the parameter with given name
   * @param name the name of the parameter
   * @return the string value to be parameter
   * @return null if the parameter does not exist
   */
  public String getParameter(String name)
  {
    String[] values = (String[])m_parameters.get(name);

    return values != null &&
      values.length > 0 ? values[0] : null;
  }

  /**
   * Returns the enumeration of parameter names in this request
   * @return the enumeration of parameter names in this requets
   */
  public Enumeration getParameterNames()
  {
    Vector v = new Vector(m_parameters.size());
    v.addAll(m_parameters.keySet());

    return v.elements();
  }

  public String getRequestURI()
  {
    return m_requestURI;
  }

  public StringBuffer getRequestURL()
  {
    return m_requestURL;
  }

  public String getQueryString()
  {
    // QueryString can be null
    return m_queryString;
  }

  public String getContextPath()
  {
    return m_contextPath;
  }

  public String getServerName()
  {
    return m_serverName;
  }

  public String getScheme()
  {
    return m_scheme;
  }

  public String getServerPort()
  {
    return m_serverPort;
  }

  public String[] getParameterValues(String name)
  {
    return (String[])m_parameters.get(name);
  }

  /**
   * Removes an attribute
   * @param name the name of the attribute to remove
   */
  public void removeAttribute(String name)
  {
    m_attributes.remove(name);
  }

  /**
   * Removes an parameter
   * @param name the name of the parameter to remove
   */
  public void removeParameter(String name)
  {
    m_parameters.remove(name);
  }

  /**
   * Sets the named attribute to a value.
   * @param name the name of the attribute to return
   * @param object the value object
   */
  public void setAttribute(String name, Object value)
  {
    m_attributes.put(name, value);
  }

  /**
   * Returns the DataSet with the specified name for this server request
   *
   * @param name the name of the data set to get
   * return the DataSet with the specified name
   */
  protected DataSet getDataSet(String name)
  {
    if (name != null)
    {
      return (DataSet)m_dataSets.get(name);
    }

    return null;
  }

  /**
   * Sets the DataSet object with the specified name for this server request
   */
  protected void setDataSet(String name, DataSet dataSet)
  {
    if (name != null && dataSet != null)
    {
      m_dataSets.put(name, dataSet);
    }
  }

  /**
   * Sets the named parameter in the <code>ReportRequest</code>
   * with a value.
   * @param name the name of the parameter
   * @param object the value to set to this parameter
   */
  public void setParameter(String name, String value)
  {
    if (name != null && value != null)
    {
      // stored as string array like request parameters
      m_parameters.put(name, new String[]{value});
    }
  }

  protected ValueSet getValueSet(String valueSetId)
  {
    if (valueSetId != null)
    {
      return (ValueSet)m_valueSets.get(valueSetId);
    }

    return null;
  }    
  protected void setValueSet(String id, ValueSet valueSet)
  {
    if (id != null && valueSet != null)
    {
      m_valueSets.put(id, valueSet);
    }
  }

  /**
   * Returns the user context associated with this request
   */
  protected UserContext getUserContext()
  {
    if (m_session != null)
    {
      Object userContext =
        m_session.getAttribute("_XMLP_USER_CONTEXT");

      if (userContext != null)
      {
        return (UserContext)userContext;
      }
    }

    return null;
  }

  /**
   * Returns the XDO Cookie object of this request
   */
  protected XDOCookie getXDOCookie()
  {
    return m_cookie;
  }
}
