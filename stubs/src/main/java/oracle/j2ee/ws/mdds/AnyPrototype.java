/* Stand-in for outside code that can't be had: the web-service client library's xsd:anyType value. */
package oracle.j2ee.ws.mdds;

import oracle.webservices.mdds.Prototype;

public class AnyPrototype extends Prototype
{
}
