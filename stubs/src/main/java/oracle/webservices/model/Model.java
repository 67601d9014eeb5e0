/* Stand-in for outside code that can't be had: the web-service client library's model of a WSDL (over wsdl4j). */
package oracle.webservices.model;

import java.util.Collection;
import java.util.Iterator;

import javax.wsdl.Definition;

import oracle.webservices.mdds.SchemaPrototypes;

public class Model
{
  private final Service[] mServices;

  public Model(Definition definition)
  {
    SchemaPrototypes schemas = new SchemaPrototypes(definition);
    Collection services = definition.getAllServices().values();
    mServices = new Service[services.size()];
    int i = 0;
    for (Iterator s = services.iterator(); s.hasNext();)
      mServices[i++] = new Service((javax.wsdl.Service) s.next(), schemas);
  }

  public Service[] getServices()
  {
    return mServices;
  }
}
