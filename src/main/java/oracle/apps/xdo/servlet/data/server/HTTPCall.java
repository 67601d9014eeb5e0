/*
 * Fetches a data set by sending one HTTP GET or POST request, with optional basic authorization,
 * and builds a cache key from the same request settings. Both methods read the URL, method,
 * name-value pairs, realm, user name and password from the command's parameters under the constant
 * names declared below. As a result, a key from createKey reflects the settings doFetch uses.
 * doFetch returns a one-entry data set holding the response body as text, stamped with the fetch
 * time and its cost.
 */
package oracle.apps.xdo.servlet.data.server;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import oracle.apps.xdo.servlet.data.DataException;

/**
 * Issue simple HTTP get/post request.
 */
public class HTTPCall extends AbstractDataCall
{
  /**
   * HTTP end-point URL
   */
  public static final String  HTTP_URL = "HTTP_URL";
  /**
   * HTTP method: GET or POST
   */
  public static final String  HTTP_METHOD = "HTTP_METHOD";
  /**
   * Vector of String[2]; Name-Value pairs; name = nvpairs[0]; value = nvpairs[1];
   */
  public static final String  HTTP_NVPAIRS = "HTTP_NVPAIRS";
  /**
   * Realm of HTTP basic authorization
   */
  public static final String HTTP_REALM    = "HTTP_REALM";
  /**
   * User name of HTTP basic authorization
   */
  public static final String HTTP_USERNAME = "HTTP_USERNAME";
  /**
   * Pass word of HTTP basic authorization
   */
  public static final String HTTP_PASSWORD = "HTTP_PASSWORD";

  // -----------------------------------------------------------------------------
  //      P U B L I C   M E T H O D S
  // -----------------------------------------------------------------------------
  public DataSetKey createKey(Command p_cmd) throws DataException
  {
    // Caching is opt-in: unless the command's "cache" parameter is Boolean true, no key is built
    // and null is returned.
    Boolean enableCache = null;

    if ((enableCache = ((Boolean)p_cmd.getParameter("cache"))) != null &&
        enableCache.booleanValue())
    {
      String urlStr = (String)p_cmd.getParameter(HTTP_URL);
      String httpMethod = (String)p_cmd.getParameter(HTTP_METHOD);
      Vector nvpairs = (Vector)p_cmd.getParameter(HTTP_NVPAIRS);
      String realm = (String)p_cmd.getParameter(HTTP_REALM);
      String username = (String)p_cmd.getParameter(HTTP_USERNAME);
      String password = (String)p_cmd.getParameter(HTTP_PASSWORD);
      
      // The key is the ordered list of every request setting, so keys differ if any value or the
      // pair order differs; e.g. URL, "GET", pair {"id","7"} and no realm, user or password give
      // URL, GET, id, 7, null, null, null.
      Vector v = new Vector(15);
      
      v.addElement(urlStr);
      v.addElement(httpMethod);
      // Each pair is a String[]; add its strings so the key stays a String[]
      for (int i = 0; i < nvpairs.size(); i++)
      {
        // When caching is on, the pair vector must be present and every element is expected to be
        // a String array.
        String[] pair = (String[])nvpairs.elementAt(i);

        for (int j = 0; j < pair.length; j++)
        {
          v.addElement(pair[j]);
        }
      }
      v.addElement(realm);
      v.addElement(username);
      v.addElement(password);
      
      return new MultiStringKey((String[])v.toArray(new String[0]));
    }
    
    return null;
  }

  public DataSet doFetch(Command p_cmd) throws DataException
  {
    // The reported time cost is measured from here, so it covers connecting, sending and reading
    // the whole response body.
    final long startTime = System.currentTimeMillis();
    
    String urlStr = (String)p_cmd.getParameter(HTTP_URL);
    String httpMethod = (String)p_cmd.getParameter(HTTP_METHOD);
    Vector nvpairs = (Vector)p_cmd.getParameter(HTTP_NVPAIRS);
    String realm = (String)p_cmd.getParameter(HTTP_REALM);
    String username = (String)p_cmd.getParameter(HTTP_USERNAME);
    String password = (String)p_cmd.getParameter(HTTP_PASSWORD);
    
    HTTPResponse rsp = null;

    // The cookie policy handler is a static setting of the HTTPClient cookie module, so this
    // applies process-wide, not only to this connection.
    CookieModule.setCookiePolicyHandler(null);

    try
    {
      URL url = new URL(urlStr);
      HTTPConnection conn = new HTTPConnection(url);
      // 30 * 60 * 1000 = 1,800,000 ms, i.e. thirty minutes.
      conn.setConnectionTimeout(30 * 60 * 1000);

      Enumeration e = nvpairs.elements();
      Vector httpParameters = new Vector(10);
      
      while (e.hasMoreElements())
      {
        String[] pair = (String[])e.nextElement();
        
        // Arrays that are not exactly two strings are skipped silently, so they still count in
        // createKey's key but are never sent.
        if (pair.length == 2)
        {
          NVPair nvPair = new NVPair(pair[0], pair[1]);
          
          httpParameters.add(nvPair);
        }
      }

      // Authorization is added only when both user name and password are non-empty; the realm may
      // be null.
      if (username != null && username.length() > 0 &&
          password != null && password.length() > 0)
      {
        conn.addBasicAuthorization(realm, username, password);
      }
      
      // Any method other than "POST" (case ignored), including null, is sent as GET.
      if ("POST".equalsIgnoreCase(httpMethod))
      {
        // With no usable pairs, the URL's own query string is sent; otherwise only the path is
        // taken from the URL and the pairs replace its query.
        if (httpParameters.size() == 0)
        {
          rsp = conn.Post(url.getPath(), url.getQuery());
        }
        else
        {
          rsp = conn.Post(url.getPath(), (NVPair[])httpParameters.toArray(new NVPair[0]));
        }
      }
      else
      {
        if (httpParameters.size() == 0)
        {
          rsp = conn.Get(url.getPath(), url.getQuery());
        }
        else
        {
          rsp = conn.Get(url.getPath(), (NVPair[])httpParameters.toArray(new NVPair[0]));
        }
      }
      
      // Any status of 300 or above, redirects included, is treated as a failure.
      if (rsp.getStatusCode() >= 300)
      {
        throw new DataException("HTTPProcess Error: " + rsp.getReasonLine());
      }

      DefaultDataSet dataSet = new DefaultDataSet(1);

      // The body is stored under the command's first output position and key.
      dataSet.set(p_cmd.getOutDataPosition(0), p_cmd.getOutDataKey(0), rsp.getText());

      long timeSpent = System.currentTimeMillis() - startTime;
      
      dataSet.setTimestampInMillis(System.currentTimeMillis());
      dataSet.setTimeCostInMillis(timeSpent);

      return dataSet;
    }
    catch (Exception e)
    {
      // Every failure, including the status DataException thrown above, is wrapped in a new
      // DataException.
      throw new DataException(e);
    }
    finally
    {
      if (rsp != null)
      {
        try
        {
          // The response stream is closed on every outcome; an IOException on close is ignored and
          // a ModuleException is only printed.
          rsp.getInputStream().close();
        }
        catch (IOException e)
        {
        }
        catch (ModuleException e)
        {
          e.printStackTrace();
        }
      }
    }
  }  
}
