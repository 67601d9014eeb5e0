/* Stand-in for outside code that can't be had: the web-service client library's input message of an operation. */
package oracle.webservices.model;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;

import oracle.webservices.mdds.MessagePrototype;
import oracle.webservices.mdds.SchemaPrototypes;

public class InputMessage
{
  private final SchemaPrototypes mSchemas;
  private final Binding mBinding;
  private final BindingOperation mOperation;

  public InputMessage(SchemaPrototypes schemas, Binding binding, BindingOperation operation)
  {
    mSchemas = schemas;
    mBinding = binding;
    mOperation = operation;
  }

  /** MessagePrototype.EXTENSION_TYPE gives the parts of the message, or null when it has none. */
  public Object getExtension(Object type)
  {
    if (!MessagePrototype.EXTENSION_TYPE.equals(type))
      return null;
    return mSchemas.inputPrototype(mBinding, mOperation);
  }
}
