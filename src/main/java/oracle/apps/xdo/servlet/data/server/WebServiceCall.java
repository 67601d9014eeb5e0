/*
 * Fetches XML from a web service for the data server and returns it as a one-entry data set.
 * createKey decides whether the result may be cached and under which key. doFetch performs the
 * call, using a WSClient request when raw SOAP is given and a DynamicInvoker call otherwise.
 */
package oracle.apps.xdo.servlet.data.server;

import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.util.DynamicInvoker;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.webservice.wsclient.WSClient;

/**
 * Calls a web service operation described by a WSDL and returns the response body XML. A complex
 * call sends the given SOAP request as it is; a simple one passes the inputs as the operation's
 * arguments, in order.
 */
public class WebServiceCall extends AbstractDataCall
{
  public WebServiceCall()
  {
  }

  public DataSetKey createKey(Command cmd) throws DataException
  {
    // Only the exact Boolean TRUE enables caching; a null key means the result is not cached.
    if (!Boolean.TRUE.equals(cmd.getParameter(ENABLE_CACHE)))
      return null;
    Vector v = new Vector();
    // The key is these seven parameters in this fixed order followed by the inputs in order. The
    // same inputs in another order therefore give a different key, and absent parameters add null
    // parts.
    String[] names = {"wsdl", "servicename", "opname", "soap", "security", "username", "password"};
    for (int i = 0; i < names.length; i++)
      v.addElement(cmd.getParameter(names[i]));
    String[] inputs = (String[]) cmd.getParameter("input");
    for (int i = 0; inputs != null && i < inputs.length; i++)
      v.addElement(inputs[i]);
    return new MultiStringKey((String[]) v.toArray(new String[0]));
  }

  public DataSet doFetch(Command cmd) throws DataException
  {
    long startTime = System.currentTimeMillis();
    String wsdl = (String) cmd.getParameter("wsdl");
    String operation = (String) cmd.getParameter("opname");
    String soap = (String) cmd.getParameter("soap");
    String xml;
    try
    {
      if (soap != null)
      {
        WSClient client = new WSClient();
        String security = (String) cmd.getParameter("security");
        // Security headers are added for any non-empty value other than "false".
        if (security != null && security.length() > 0 && !"false".equals(security))
          soap = client.insertSecurityHeaders(soap, (String) cmd.getParameter("username"),
                                              (String) cmd.getParameter("password"));
        xml = client.invokeWebServiceWithRequest(wsdl, operation, soap,
                                                 (String) cmd.getParameter("servicename"));
      }
      else
      {
        String[] inputs = (String[]) cmd.getParameter("input");
        // A missing input list is sent as an empty argument array; the XML is the "_SOAP_BODY_"
        // entry of the invoker's result.
        xml = (String) new DynamicInvoker(wsdl)
          .invokeMethod(operation, null, inputs == null ? new String[0] : inputs).get("_SOAP_BODY_");
      }
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
      throw new DataException(e);
    }
    DefaultDataSet dataSet = new DefaultDataSet(1);
    dataSet.set(cmd.getOutDataPosition(0), cmd.getOutDataKey(0), xml);
    dataSet.setTimestampInMillis(System.currentTimeMillis());
    // The time cost covers the whole call, measured from the start of doFetch.
    dataSet.setTimeCostInMillis(System.currentTimeMillis() - startTime);
    return dataSet;
  }
}
