/*
 * Builds and runs a web-service call. Setters store the endpoint, operation, inputs with their
 * ids, an optional SOAP request template and security settings. getValue resolves the templates
 * against the ReportContext, packs every setting as a named parameter of a BaseCommand, and
 * executes it through a DataCall found by class name. It returns only the string in output slot 0
 * of the resulting DataSet, whatever requestedType is given.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Vector;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.server.BaseCommand;
import oracle.apps.xdo.servlet.data.server.Command;
import oracle.apps.xdo.servlet.data.server.DataCall;
import oracle.apps.xdo.servlet.data.server.DataCallManager;
import oracle.apps.xdo.servlet.data.server.DataSet;

public class WebServiceBoundValue11 implements BoundValue
{
  private String m_dataCallClassName;

  private boolean m_complex;
  private String m_wsdlURL;
  private String m_serviceName;
  private String m_operationName;
  /**
   * Evaluated again on each getValue call, and sent only when m_complex is true.
   */
  private StringBoundValue m_soapRequest;
  private String m_outputKey;
  private int    m_outputType;
  private Vector m_inputs;
  /**
   * Kept parallel to m_inputs; both are appended in the same call, and only for a non-null value,
   * so index i matches in each.
   */
  private Vector m_inputIds;
  private boolean m_cacheEnabled;
  private int m_timeout;
  private String m_WSS;
  private String m_userID;
  private String m_passwd;

  public WebServiceBoundValue11()
  {
    m_dataCallClassName = "oracle.apps.xdo.servlet.data.server.WebServiceCall";
    m_inputs = new Vector(5);
    m_inputIds = new Vector(5);
  }

  public void setInput(String inputKey, String inputValStr)
  {
    if(inputValStr != null)
    {
      StringBoundValue bv = new StringBoundValue(inputValStr);
      m_inputs.addElement(bv);
      m_inputIds.addElement(inputKey);
    }
  }

  public void setOutput(String outputKey, int outputType)
  {
    m_outputKey = outputKey;
    m_outputType = outputType;
  }

  public void setComplex(boolean complex)
  {
    m_complex = complex;
  }

  public void setWSDLURL(String urlStr)
  {
    m_wsdlURL = urlStr;
  }

  public void setServiceName(String serviceStr)
  {
    m_serviceName = serviceStr;
  }
 
  public void setOperation(String opName)
  {
    m_operationName = opName;
  }

  public void setSoapRequest(String soapRequestStr)
  {
    // A null string yields a value with no segments, which evaluates to "".
    m_soapRequest = new StringBoundValue(soapRequestStr);
  }

  public void setCacheEnabled(boolean cache)
  {
    m_cacheEnabled = cache;
  }

  public void setTimeout(int seconds)
  {
    // A value of zero or less makes getValue send 60, e.g. setTimeout(0) sends 60 and
    // setTimeout(30) sends 30.
    m_timeout = seconds;
  }
  
  public void setWSSecurity(String wssSecurity)
  {
    m_WSS = wssSecurity;
  }

  public void setWSSUserID(String userID)
  {
    m_userID = userID;
  }

  public void setWSSPassword(String password)
  {
    m_passwd = password;
  }


  public Object getValue(ReportRequest request, ReportContext ctx, 
                        int requestedType) 
  throws DataException
  {
    DataCall call = DataCallManager.getDataCall(m_dataCallClassName);
    Command command = new BaseCommand();
    // add parameters to command
    command.setParameter("wsdl", m_wsdlURL);
    // The service name is added only when set, while the other parameters are sent even when null.
    if(m_serviceName != null)
    {
      command.setParameter("servicename", m_serviceName);
    }
    command.setParameter("opname", m_operationName);
    command.setParameter("cache", Boolean.valueOf(m_cacheEnabled));
    if(m_complex)
    {
      // setSoapRequest must have been called before this branch runs with m_complex true;
      // otherwise m_soapRequest is null.
      command.setParameter("soap", m_soapRequest.getValue(request, ctx, 30));
    }
    // default timeout is 60 when none is set
    command.setParameter("timeout", (m_timeout>0) ? new Integer(m_timeout) : new Integer(60));
    /*
     * pass input values
     */
    String[] inputs = new String[m_inputs.size()];
    for(int i=0; i<m_inputs.size(); i++)
    {
      inputs[i] = (String) ((StringBoundValue)m_inputs.get(i)).getValue(request, ctx, 30);
    }
    command.setParameter("input", inputs);
    // The "input" array is always sent, possibly empty, but "inputid" is sent only when at least
    // one input was registered.
    if(m_inputIds.size() > 0)
    {
      String[] inputIds = new String[m_inputIds.size()];
      for(int i=0; i<m_inputIds.size(); i++)
      {
        inputIds[i] = (String)m_inputIds.get(i);
      }
      command.setParameter("inputid", inputIds);
    }
    // The security mode and credentials are passed as given, including null when their setters
    // were never called.
    command.setParameter("security", m_WSS);
    command.setParameter("username", m_userID);
    command.setParameter("password", m_passwd);
    /*
     * register output expected
     */
    command.registerOutData(0, 30, m_outputKey);
 
    DataSet dataSet = call.execute(command, 0L);
    // Returns the string held in slot 0, the slot registered just above.
    return dataSet.getString(0);
  }

}
