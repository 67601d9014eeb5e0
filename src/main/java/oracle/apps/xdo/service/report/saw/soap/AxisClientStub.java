package oracle.apps.xdo.service.report.saw.soap;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.utils.JavaUtils;

/**
 * Common part of the SOAP client stubs of the remote report servers (analytics v3/v4, Discoverer):
 * every operation is an rpc/encoded call in the stub's namespace, and the stub's beans travel
 * under their class names in that namespace. Endpoint, credentials, timeout and session settings
 * of the stub are copied onto each call.
 */
public abstract class AxisClientStub extends Stub
{
  private final String mNamespace;
  private final Class[] mTypes;

  protected AxisClientStub(URL endpoint, javax.xml.rpc.Service service, String namespace, Class[] types)
  {
    this.service = service != null ? service : new org.apache.axis.client.Service();
    this.cachedEndpoint = endpoint;
    mNamespace = namespace;
    mTypes = types;
  }

  /**
   * Calls the operation with the arguments in order; the reply is converted to returnType (e.g. an
   * array of beans), null for none. A SOAP fault comes back as an AxisFault.
   */
  protected Object invoke(String operation, Object[] args, Class returnType)
    throws RemoteException
  {
    Call call;
    try
    {
      call = createCall();
    }
    catch (ServiceException e)
    {
      throw new AxisFault("Failure trying to get the Call object", e);
    }
    call.setOperationName(new QName(mNamespace, operation));
    setRequestHeaders(call);
    setAttachments(call);
    Object ret = call.invoke(args);
    extractAttachments(call);
    if (ret == null || returnType == null || returnType.isInstance(ret))
      return ret;
    return JavaUtils.convert(ret, returnType);
  }

  private Call createCall() throws ServiceException
  {
    Call call = _createCall();
    if (maintainSessionSet)
      call.setMaintainSession(maintainSession);
    if (cachedUsername != null)
      call.setUsername(cachedUsername);
    if (cachedPassword != null)
      call.setPassword(cachedPassword);
    if (cachedEndpoint != null)
      call.setTargetEndpointAddress(cachedEndpoint);
    if (cachedTimeout != null)
      call.setTimeout(cachedTimeout);
    if (cachedPortName != null)
      call.setPortName(cachedPortName);
    Enumeration keys = cachedProperties.keys();
    while (keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      call.setProperty(key, cachedProperties.get(key));
    }
    call.setEncodingStyle(Constants.URI_SOAP11_ENC);
    for (int i = 0; i < mTypes.length; i++)
    {
      Class type = mTypes[i];
      String name = type.getName().substring(type.getName().lastIndexOf('.') + 1);
      QName qname = new QName(mNamespace, name);
      if (isEnum(type))
        call.registerTypeMapping(type, qname, EnumSerializerFactory.class,
                                 EnumDeserializerFactory.class, false);
      else
        call.registerTypeMapping(type, qname, BeanSerializerFactory.class,
                                 BeanDeserializerFactory.class, false);
    }
    return call;
  }

  /** An enumeration class of the interface: made from its text by a static fromString. */
  private static boolean isEnum(Class type)
  {
    try
    {
      type.getMethod("fromString", new Class[] { String.class });
      return true;
    }
    catch (NoSuchMethodException e)
    {
      return false;
    }
  }
}
