/*
 * Collects the settings for a web-service call through setters, and runs the call in getValue.
 * Each input template is resolved against the context, all values are packed into a BaseCommand,
 * and the command is executed through a DataCall looked up by class name. The resulting DataSet is
 * returned whatever requestedType is given. Inputs are evaluated again on every getValue call.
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

public class WebServiceBoundValue implements BoundValue
{
  private String m_dataCallClassName;

  private String m_wsdlURL;
  private String m_operationName;
  private String m_outputKey;
  private int    m_outputType;
  /**
   * Holds one StringBoundValue per non-null input, in the order setInput was called; the input key
   * is not stored.
   */
  private Vector m_inputs;
  private boolean m_cacheEnabled;
  private int m_timeout;

  public WebServiceBoundValue()
  {
    m_dataCallClassName = "oracle.apps.xdo.servlet.data.server.WebServiceCall";
    m_inputs = new Vector(5);
  }

  public void setInput(String inputKey, String inputValStr)
  {
    if(inputValStr != null)
    {
      StringBoundValue bv = new StringBoundValue(inputValStr);
      m_inputs.addElement(bv);
    }
  }

  public void setOutput(String outputKey, int outputType)
  {
    m_outputKey = outputKey;
    m_outputType = outputType;
  }

  public void setWSDLURL(String urlStr)
  {
    m_wsdlURL = urlStr;
  }

  public void setOperation(String opName)
  {
    m_operationName = opName;
  }

  public void setCacheEnabled(boolean cache)
  {
    m_cacheEnabled = cache;
  }

  public void setTimeout(int seconds)
  {
    m_timeout = seconds;
  }

  public Object getValue(ReportRequest request, ReportContext ctx, 
                        int requestedType) 
  throws DataException
  {
    // Looks the call up by the class name fixed in the constructor.
    DataCall call = DataCallManager.getDataCall(m_dataCallClassName);
    Command command = new BaseCommand();
    // add parameters to command
    command.setParameter("wsdl", m_wsdlURL);
    command.setParameter("opname", m_operationName);
    command.setParameter("cache", Boolean.valueOf(m_cacheEnabled));
    /*
     * pass input values
     */
    String[] inputs = new String[m_inputs.size()];
    for(int i=0; i<m_inputs.size(); i++)
    {
      // Each input is evaluated as a single string, so its placeholders are substituted for this
      // request.
      inputs[i] = (String) ((StringBoundValue)m_inputs.get(i)).getValue(request, ctx, 30);
    }
    command.setParameter("input", inputs);
    /*
     * register output expected
     */
    command.registerOutData(0, 30, m_outputKey);

    DataSet dataSet = call.execute(command, 0L);
    return dataSet;
  }

}
