/* Stand-in for outside code that can't be had: the web-service client library's input message of an operation. */
package oracle.webservices.mdds;

import javax.xml.namespace.QName;

/**
 * The parts of an operation's input message. For document style a part is its schema element; for
 * rpc style the parts are wrapped in an element named after the operation.
 */
public class MessagePrototype extends ComplexPrototype
{
  public static final String EXTENSION_TYPE = "MessagePrototype";

  private final QName mRpcWrapper;
  private boolean mDocLitWrapped = false;

  /** @param rpcWrapper the operation's element for rpc style, null for document style */
  public MessagePrototype(QName rpcWrapper)
  {
    mRpcWrapper = rpcWrapper;
  }

  public QName getRpcWrapper()
  {
    return mRpcWrapper;
  }

  public boolean isDocLitWrapped()
  {
    return mDocLitWrapped;
  }

  public void setDocLitWrapped(boolean docLitWrapped)
  {
    mDocLitWrapped = docLitWrapped;
  }
}
