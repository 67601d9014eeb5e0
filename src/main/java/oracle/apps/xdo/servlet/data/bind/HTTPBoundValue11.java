package oracle.apps.xdo.servlet.data.bind;

import HTTPClient.CookieModule;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.data.server.Cache;
import oracle.apps.xdo.servlet.data.server.DataSetKey;
import oracle.apps.xdo.servlet.data.server.Entry;
import oracle.apps.xdo.servlet.data.server.MultiStringKey;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * The HTTPBoundValue gets XML data from a web service.
 */
public class HTTPBoundValue11 implements ScalableBoundValue
{

  private StringBoundValue m_httpURL; // the full request URL of the web service
  private StringBoundValue m_httpMethod;
  private StringBoundValue m_realm; // HTTP AUthentication realm
  private StringBoundValue m_username; // BasicAuthentication Username
  private StringBoundValue m_password; // BasicAuthentication Password
  private Vector  m_inputs = new Vector();  // inputs to the web service query
  private String  m_outputKey;
  private boolean  m_cacheEnabled;
  private int  m_timeout; // connection timeout in ms
  
  public HTTPBoundValue11()
  {
  }
  
  // Impl of BoundValue
  public Object getValue(ReportRequest request,  ReportContext ctx, int type) throws DataException
  {
    // Only types 30 and 31 are accepted. The whole response is returned as one UTF-8 string.
    if ((type == 30) || (type == 31)) {

      if(m_cacheEnabled)
      {
     
      }

      // get inputs
      String url = (String)m_httpURL.getValue(request, ctx, 30);
      String method = (String)m_httpMethod.getValue(request, ctx, 30);
      Vector inputs = getInputs(m_inputs, request, ctx);
      String realm = (String)m_realm.getValue(request, ctx, 30);
      String username = (String)m_username.getValue(request, ctx, 30);
      String password = (String)m_password.getValue(request, ctx, 30);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        makeHTTPCall(url, method, realm, username, password, inputs, out); 
        
        try {
          return out.toString("UTF-8");
        } catch (UnsupportedEncodingException ex) {
          throw new DataException(ex);
        }         
        
    } else {
      Logger.log("Requested data type does not match with existing data type:"+type, 6);
      throw new DataException("Requested data type does not match with existing data type");
    }
  }

  /**
   * Sets a command parameter.
   *
   * @param String url - The full url string
   */
  public void setURL(String url)
  {
    m_httpURL = new StringBoundValue(url);
  }  
  
  /**
   * Sets a command parameter.
   *
   * @param String method - the web service method, i.e. GET or POST
   */
  public void setMethod(String method)
  {
    m_httpMethod = new StringBoundValue(method);
  }  

  /**
   * Sets a command parameter.
   *
   * @param String realm - HTTP Authentication Realm
   */
  public void setRealm(String realm)
  {
    m_realm = new StringBoundValue(realm);
  }  

  /**
   * Sets a command parameter.
   *
   * @param String username - HTTP AUthentication Username
   */
  public void setUsername(String username)
  {
    m_username = new StringBoundValue(username);
  }  

  /**
   * Sets a command parameter.
   *
   * @param String password - HTTP Authentication Password
   */
  public void setPassword(String password)
  {
    m_password = new StringBoundValue(password);
  }  

  /**
   * Sets a command parameter.
   *
   * @param String name - input name
   * @param String value - input bound value
   */
  public void setInput(String name, String value)
  {
    m_inputs.add(new StringBoundValue[] {new StringBoundValue(name), new StringBoundValue(value)});
  }  
  
  public void setOutput(String name)
  {
    m_outputKey = name;
  }

  public void setCacheEnabled(boolean cacheEnabled)
  {
    m_cacheEnabled = cacheEnabled;
  }  

  public void setTimeout(int timeout)
  {
    m_timeout = timeout;
  }  

  private Vector getInputs(Vector inputs, ReportRequest request,  ReportContext ctx) throws DataException
  {
    Vector resolvedInputs = new Vector(inputs.size());
    
    for (int i=0;i<inputs.size();i++) {
      StringBoundValue[] pairs = (StringBoundValue[]) inputs.get(i);
      String[] resolvedPairs = new String[] {(String)pairs[0].getValue(request, ctx, 30),
                                    (String)pairs[1].getValue(request, ctx, 30)};
                                    
      resolvedInputs.add(resolvedPairs);
    }

    return resolvedInputs;
  }  

  /**
   * Returns null when caching is off. Otherwise the key lists URL, method, every pair's name and
   * value in order, then realm, user and password; e.g. one pair gives 7 strings. Different
   * credentials therefore give different entries.
   */
  public DataSetKey createKey(String url, String method, String realm, String user, String password, Vector pairs) throws DataException
  {
    
    if(!m_cacheEnabled)                                 
      return null;

    Vector v = new Vector(15);
    v.addElement(url);
    v.addElement(method);
    // each pair is a String[] of name and value; add them as separate strings
    for (int i = 0; i < pairs.size(); i++) {
      String[] pair = (String[])pairs.get(i);
      for (int j = 0; j < pair.length; j++) {
        v.addElement(pair[j]);
      }
    }
    v.addElement(realm);
    v.addElement(user);
    v.addElement(password);
    return new MultiStringKey((String[])v.toArray(new String[0]));
  }

  /**
   * Every bound value is resolved once here, so the cache key and the HTTP call see the same
   * strings.
   */
  public void getXML(ReportRequest request,  ReportContext ctx, OutputStream out) throws DataException
  {
  
      String url = (String)m_httpURL.getValue(request, ctx, 30);
      String method = (String)m_httpMethod.getValue(request, ctx, 30);
      Vector inputs = getInputs(m_inputs, request, ctx);
      String realm = (String)m_realm.getValue(request, ctx, 30);
      String username = (String)m_username.getValue(request, ctx, 30);
      String password = (String)m_password.getValue(request, ctx, 30);
      
      Serializable key = createKey(url, method, realm, username, password, inputs);  
    
      // Always use cache if possible, unless the request has an override
      if((key != null) && !"true".equals(request.getAttribute("_xcache")))
      {

      // check cache
      Cache cache = GlobalContext.getDataSetCache();
      Entry cached = null;
      InputStream in = null;

      if( (cached = cache.get(key)) == null) {
        // A null entry means the cache could not provide storage, so the call falls back to
        // writing straight to out.
        Entry entry = cache.createNewEntry(key);
        
        if (entry != null) { 
          OutputStream cachedOut = entry.getOutputStream();
          try {      
            makeHTTPCall(url, method, realm, username, password, inputs, cachedOut);               
            // put runs only after makeHTTPCall succeeds, so a failed call is never stored under
            // this key.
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
          
          // fall back to an uncached call
          makeHTTPCall(url, method, realm, username, password, inputs, out);  
          // The data already went to out, so the cache copy below must be skipped.
          return;
        }
      }else {      
        in = cached.getInputStream();
      }

      // Copy errors are logged and thrown as a DataException.
      try {
        IOUtil.readWrite(in, out);
      } catch (IOException ioe) {          
        Logger.log(ioe, 4);
        throw new DataException(ioe);
      } finally {
        IOUtil.closeInputStream(in); // closing read input file
      }      
      
    } else { // non-cache
      makeHTTPCall(url, method, realm, username, password, inputs, out);    
    } // end-non-cache-case   

  }  
  
  /**
   * Sends one request through the HTTPClient library and copies the response body to out. Any
   * failure, including a status of 300 or more, becomes a DataException.
   */
  private void makeHTTPCall(String urlStr, String method, String realm, String username, String password, Vector pairs, OutputStream out) throws DataException 
  {
    HTTPResponse response = null;
    
    try {
      
      // The http module is set to accept any remote cookies
      // (i.e., cookies that are sent by a server after a request is made)
      
      CookieModule.setCookiePolicyHandler(null);
      URL url = new URL(urlStr);
      HTTPConnection conn = new HTTPConnection(url);
      conn.setAllowUserInteraction(false);
      // Only a positive m_timeout is used; zero or a negative value takes the default below.
      if (m_timeout > 0) 
        conn.setTimeout(m_timeout);
      else  
        conn.setTimeout(1800000);  // setting timeout to 30 minutes by default
      // Parameter names and values are encoded as UTF-8 in the query.
      conn.setQueryEncoding("UTF-8");
      
      Vector httpParameters = new Vector(pairs == null ? 0 : pairs.size());

      if (pairs != null)
      {
       for (Enumeration e = pairs.elements(); e.hasMoreElements();)
       {
         String[] pair = (String[])e.nextElement();
         // Pairs that are not exactly two strings are skipped silently.
         if (pair.length == 2) {      
           NVPair nvPair = new NVPair(pair[0], pair[1]);
           httpParameters.add(nvPair);           
         }
       }
      }

      // Credentials are added only when both user name and password are non-empty. Basic and
      // Digest are both registered for the realm, so either challenge can be answered.
      if((username != null) && (username.length() > 0) &&
        (password != null) && (password.length() > 0)) {
        conn.addBasicAuthorization(realm, username, password);
        conn.addDigestAuthorization(realm, username, password);
      }      

      // Any method other than POST, compared case-insensitively, is sent as GET.
      if ("POST".equalsIgnoreCase(method)) {
        // With no parameters the URL's file part is sent, including its query string. With
        // parameters only the path is sent, so a query already in the URL is dropped.
        if (httpParameters.size() == 0) {
          response = conn.Post(url.getFile());
        } else {
          response = conn.Post(url.getPath(), (NVPair[])httpParameters.toArray(new NVPair[0]));
        }
      } else {
        if (httpParameters.size() == 0) {
          response = conn.Get(url.getFile());
        } else {
          response = conn.Get(url.getPath(), (NVPair[])httpParameters.toArray(new NVPair[0]));
        }
      }
      
      int code = -1;
      // Redirects and error statuses fail here before the body is read.
      if ((code=response.getStatusCode()) >= 300) {
        throw new DataException("HTTPProcess Error: "+response.getReasonLine());
      }
      
      Logger.log("HTTP response status code: "+code, 1);
      
      InputStream in = response.getInputStream();      
      
      // Read errors on the body are logged and rethrown, so the call fails.
      try {
        IOUtil.readWrite(in, out);
      } catch (IOException ioe) {
        Logger.log(ioe, 4);          
        throw ioe;
      } finally {           
        IOUtil.closeInputStream(in); // closing read input file
      }       
      
    } catch (Exception e) {
      throw new DataException(e);
    }
    
  }  

}
