/* Stand-in for outside code that can't be had: the web-service client library's description of the data of a message part (over wsdl4j). */
package oracle.webservices.mdds;

public abstract class Prototype
{
}
