package oracle.apps.xdo.service.report.saw.wrapper;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

/**
 * Xml view service of the analytics server (runs requests), the same for every interface version.
 */
public interface SawXmlViewService
{
  public void createService(String soapEndpoint) throws ServiceException;

  public void setService(Object aService);

  public Object createReportRefForPath(String path);

  public Object createReportRefForXML(String xml);

  /** The result of the request in outputFormat, as a String; timeOutSec 0 is no limit. */
  public Object getResults(Object reportRef, String outputFormat, boolean encodeInString,
                           Object reportParams, String sessionID, int timeOutSec) throws RemoteException;

  public void setTimeOut(int timeOutSec);
}
