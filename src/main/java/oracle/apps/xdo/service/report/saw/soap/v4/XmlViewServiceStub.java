package oracle.apps.xdo.service.report.saw.soap.v4;

import java.net.URL;
import java.rmi.RemoteException;

import oracle.apps.xdo.service.report.saw.soap.AxisClientStub;

/**
 * Client stub of the v4 xml view service: runs a request and returns its result as text.
 */
public class XmlViewServiceStub extends AxisClientStub
{
  public XmlViewServiceStub(URL endpoint, javax.xml.rpc.Service service)
  {
    super(endpoint, service, Namespace.URI, Namespace.TYPES);
  }

  public Object getResults(ReportRef report, String outputFormat, boolean encodeInString,
                           ReportParams reportParams, String sessionID) throws RemoteException
  {
    return invoke("getResults",
                  new Object[] { report, outputFormat, Boolean.valueOf(encodeInString), reportParams, sessionID },
                  String.class);
  }
}
