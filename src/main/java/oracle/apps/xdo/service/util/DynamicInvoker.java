package oracle.apps.xdo.service.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.CalendarDeserializer;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPFault;

/**
 * Calls an operation of a web service described by a WSDL, the arguments given as text and turned
 * into the parameter types the WSDL declares. The result maps the return value and each output
 * parameter by its local name (when Axis can make Java objects of them), and "_SOAP_BODY_" to the
 * XML of the response body.
 */
public class DynamicInvoker
{
  public static final String SOAP_BODY = "_SOAP_BODY_";

  private final String mWSDLLocation;
  private final Definition mDefinition;

  public DynamicInvoker(String wsdlLocation) throws Exception
  {
    mWSDLLocation = wsdlLocation;
    WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
    reader.setFeature("javax.wsdl.verbose", false);
    mDefinition = reader.readWSDL(wsdlLocation);
  }

  /**
   * @param portName the port to call through; null takes the first port whose binding has the
   *                 operation
   */
  public HashMap invokeMethod(String operationName, String portName, String[] args) throws Exception
  {
    QName serviceName = null;
    String port = null;
    for (Iterator s = mDefinition.getServices().values().iterator(); s.hasNext() && port == null;)
    {
      javax.wsdl.Service service = (javax.wsdl.Service) s.next();
      for (Iterator p = service.getPorts().values().iterator(); p.hasNext() && port == null;)
      {
        Port wsdlPort = (Port) p.next();
        if (portName != null ? portName.equals(wsdlPort.getName())
            : wsdlPort.getBinding() != null && wsdlPort.getBinding().getBindingOperation(operationName, null, null) != null)
        {
          serviceName = service.getQName();
          port = wsdlPort.getName();
        }
      }
    }
    if (port == null)
      throw new Exception("No port " + (portName != null ? portName : "with the operation " + operationName)
                          + " in " + mWSDLLocation);

    Service service = new Service(mWSDLLocation, serviceName);
    Call call = (Call) service.createCall(new QName(serviceName.getNamespaceURI(), port), operationName);
    List params = call.getOperation().getParameters();
    Object[] values = new Object[args == null ? 0 : args.length];
    for (int i = 0, in = 0; i < values.length; i++)
    {
      while (in < params.size() && ((ParameterDesc) params.get(in)).getMode() == ParameterDesc.OUT)
        in++;
      ParameterDesc param = in < params.size() ? (ParameterDesc) params.get(in++) : null;
      values[i] = toType(args[i], param == null ? null : param.getJavaType());
    }

    Object result = null;
    try
    {
      result = call.invoke(values);
    }
    catch (AxisFault fault)
    {
      // a reply whose values have no Java type here still gives its body; a SOAP fault is thrown
      Message reply = call.getResponseMessage();
      if (reply == null || reply.getSOAPEnvelope().getFirstBody() instanceof SOAPFault)
        throw fault;
    }

    HashMap map = new HashMap();
    QName returnName = call.getOperation().getReturnQName();
    if (returnName != null && result != null)
      map.put(localName(returnName), result);
    Map outputs = call.getOutputParams();
    for (Iterator o = outputs.entrySet().iterator(); o.hasNext();)
    {
      Map.Entry entry = (Map.Entry) o.next();
      if (entry.getValue() != null)
        map.put(localName((QName) entry.getKey()), entry.getValue());
    }
    StringBuffer body = new StringBuffer();
    for (Iterator b = call.getResponseMessage().getSOAPEnvelope().getBodyElements().iterator(); b.hasNext();)
      body.append(((SOAPBodyElement) b.next()).getAsString());
    map.put(SOAP_BODY, body.toString());
    return map;
  }

  /** The element name; Axis names an element of an anonymous type ">type>element". */
  private static String localName(QName name)
  {
    return name.getLocalPart().substring(name.getLocalPart().lastIndexOf('>') + 1);
  }

  private static Object toType(String value, Class type) throws Exception
  {
    if (value == null || type == null || type == String.class || type == Object.class)
      return value;
    if (Calendar.class.isAssignableFrom(type) || type == Date.class)
    {
      Calendar cal = (Calendar) new CalendarDeserializer(Calendar.class, null).makeValue(value.trim());
      return type == Date.class ? (Object) cal.getTime() : cal;
    }
    if (type.isPrimitive())
      type = type == boolean.class ? Boolean.class : type == int.class ? Integer.class : type == long.class ? Long.class
           : type == double.class ? Double.class : type == float.class ? Float.class : type == short.class ? Short.class
           : Byte.class;
    return type.getConstructor(new Class[] {String.class}).newInstance(new Object[] {value.trim()});
  }
}
