package oracle.apps.xdo.servlet.data.bind;

import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.BaseCommand;
import oracle.apps.xdo.servlet.data.server.Command;
import oracle.apps.xdo.servlet.data.server.DataCall;
import oracle.apps.xdo.servlet.data.server.DataCallManager;
import oracle.apps.xdo.servlet.data.server.DataSet;

/**
 * The HTTPBoundValue gets XML data from a web service.
 */
public class HTTPBoundValue implements BoundValue
{
  private String  m_dataCallClassName = "oracle.apps.xdo.servlet.data.server.HTTPCall";

  private StringBoundValue m_httpURL; // the full request URL of the web service
  private StringBoundValue m_httpMethod;
  private StringBoundValue m_realm; // HTTP AUthentication realm
  private StringBoundValue m_username; // BasicAuthentication Username
  private StringBoundValue m_password; // BasicAuthentication Password
  private Vector  m_inputs = new Vector();  // inputs to the web service query
  private String  m_outputKey;
  private boolean  m_cacheEnabled;
  private int  m_timeout;
  
  public HTTPBoundValue()
  {
  }
  
  // Impl of BoundValue
  public Object getValue(ReportRequest request,  ReportContext ctx, int type) throws DataException
  {
    // Only type 22 is served, and the result is a DataSet from the data call, not XML text. Any
    // other type fails.
    if (type == 22) { 
      // return a DataSet from the DataCallManager execution results
      DataCall call = DataCallManager.getDataCall(m_dataCallClassName);

      // creating command
      Command command = new BaseCommand();
 
      // The cache flag and timeout are passed only when caching is on; otherwise m_timeout never
      // reaches the command.
      if (m_cacheEnabled) {
        command.setParameter("cache", new Boolean(true));
        command.setParameter("timeout", new Integer(m_timeout));
      }
      
      // Every StringBoundValue field must be set before this runs, or its getValue call throws a
      // NullPointerException here.
      command.setParameter("HTTP_URL", m_httpURL.getValue(request, ctx, 30));
      command.setParameter("HTTP_METHOD", m_httpMethod.getValue(request, ctx, 30));
      command.setParameter("HTTP_NVPAIRS", getInputs(m_inputs, request, ctx));
      command.setParameter("HTTP_REALM", m_realm.getValue(request, ctx, 30));
      command.setParameter("HTTP_USERNAME", m_username.getValue(request, ctx, 30));
      command.setParameter("HTTP_PASSWORD", m_password.getValue(request, ctx, 30));
      command.registerOutData(0, 30, m_outputKey);
      
      // executing command
      long timeout = 0;
      // execute receives a timeout of 0, separate from m_timeout, which travels only as a command
      // parameter.
      DataSet dataSet = call.execute(command, timeout);

      return dataSet;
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
    // Inputs keep their insertion order and duplicates are kept. Each is a two-element {name,
    // value} array resolved per request.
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

  /**
   * Resolves each {name, value} pair against the request into a String[2], keeping the original
   * order.
   */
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


}
