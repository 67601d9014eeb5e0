/* Stand-in for outside code that can't be had: the web-service client library's WSDL port. */
package oracle.webservices.model;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.wsdl.BindingOperation;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;

import oracle.webservices.mdds.SchemaPrototypes;
import oracle.webservices.model.soap.SoapPort;

public class Port
{
  private final javax.wsdl.Port mPort;
  private final Operation[] mOperations;

  public Port(javax.wsdl.Port port, SchemaPrototypes schemas)
  {
    mPort = port;
    List ops = port.getBinding() == null ? java.util.Collections.EMPTY_LIST : port.getBinding().getBindingOperations();
    mOperations = new Operation[ops.size()];
    for (int i = 0; i < mOperations.length; i++)
      mOperations[i] = new Operation(port.getBinding(), (BindingOperation) ops.get(i), schemas);
  }

  public String getName()
  {
    return mPort.getName();
  }

  public QName getBindingName()
  {
    return mPort.getBinding() == null ? null : mPort.getBinding().getQName();
  }

  public Operation[] getOperations()
  {
    return mOperations;
  }

  /** SoapPort.EXTENSION_TYPE gives the SOAP address of the port, or null when it has none. */
  public Object getExtension(Object type)
  {
    if (!SoapPort.EXTENSION_TYPE.equals(type))
      return null;
    for (Iterator i = mPort.getExtensibilityElements().iterator(); i.hasNext();)
    {
      Object ext = i.next();
      if (ext instanceof SOAPAddress)
        return new SoapPort(((SOAPAddress) ext).getLocationURI());
      if (ext instanceof SOAP12Address)
        return new SoapPort(((SOAP12Address) ext).getLocationURI());
    }
    return null;
  }
}
