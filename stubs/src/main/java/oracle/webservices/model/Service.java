/* Stand-in for outside code that can't be had: the web-service client library's WSDL service. */
package oracle.webservices.model;

import java.util.Collection;
import java.util.Iterator;

import javax.xml.namespace.QName;

import oracle.webservices.mdds.SchemaPrototypes;

public class Service
{
  private final javax.wsdl.Service mService;
  private final Port[] mPorts;

  public Service(javax.wsdl.Service service, SchemaPrototypes schemas)
  {
    mService = service;
    Collection ports = service.getPorts().values();
    mPorts = new Port[ports.size()];
    int i = 0;
    for (Iterator p = ports.iterator(); p.hasNext();)
      mPorts[i++] = new Port((javax.wsdl.Port) p.next(), schemas);
  }

  public QName getName()
  {
    return mService.getQName();
  }

  public Port[] getPorts()
  {
    return mPorts;
  }
}
