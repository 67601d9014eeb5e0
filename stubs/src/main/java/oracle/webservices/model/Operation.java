/* Stand-in for outside code that can't be had: the web-service client library's operation of a WSDL binding. */
package oracle.webservices.model;

import java.util.Iterator;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Operation;

import oracle.webservices.mdds.SchemaPrototypes;
import oracle.webservices.model.soap.SoapOperation;

public class Operation
{
  private final Binding mBinding;
  private final BindingOperation mOperation;
  private final SchemaPrototypes mSchemas;

  public Operation(Binding binding, BindingOperation operation, SchemaPrototypes schemas)
  {
    mBinding = binding;
    mOperation = operation;
    mSchemas = schemas;
  }

  public String getOperationName()
  {
    return mOperation.getName();
  }

  /** SoapOperation.EXTENSION_TYPE gives the SOAP action of the operation, or null when it has none. */
  public Object getExtension(Object type)
  {
    if (!SoapOperation.EXTENSION_TYPE.equals(type))
      return null;
    for (Iterator i = mOperation.getExtensibilityElements().iterator(); i.hasNext();)
    {
      Object ext = i.next();
      if (ext instanceof SOAPOperation)
        return new SoapOperation(((SOAPOperation) ext).getSoapActionURI());
      if (ext instanceof SOAP12Operation)
        return new SoapOperation(((SOAP12Operation) ext).getSoapActionURI());
    }
    return null;
  }

  public InputMessage getInputMessage()
  {
    return new InputMessage(mSchemas, mBinding, mOperation);
  }
}
