/* Stand-in for outside code that can't be had: the web-service client library's value of an input message. */
package oracle.webservices.mdds.adt;

public class MessageNode extends ComplexNode
{
}
