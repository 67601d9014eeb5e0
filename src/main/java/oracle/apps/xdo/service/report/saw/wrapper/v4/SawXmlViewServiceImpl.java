/*
 * Runs report requests through the v4 XML view SOAP stub. Callers first build a ReportRef, either
 * for a catalog path or for inline report XML, and receive it as Object; getResults casts it back
 * along with the report parameters. Before the single remote call, getResults applies the
 * requested timeout to the stored stub, and a finally block sets it back to 0 whether the call
 * returns or throws. The timeout therefore belongs to the shared stub and covers only that one
 * call.
 */
package oracle.apps.xdo.service.report.saw.wrapper.v4;

import javax.xml.rpc.ServiceException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.soap.v4.ReportParams;
import oracle.apps.xdo.service.report.saw.soap.v4.ReportRef;
import oracle.apps.xdo.service.report.saw.soap.v4.XmlViewServiceLocator;
import oracle.apps.xdo.service.report.saw.soap.v4.XmlViewServiceStub;
import oracle.apps.xdo.service.report.saw.wrapper.SawXmlViewService;

/**
 * Concrete class for providing SawXmlViewService based on the xmlview web service.
 */
public class SawXmlViewServiceImpl implements SawXmlViewService {
    /**
     * Set by createService or setService and used without a null check; getResults changes its
     * timeout on every call.
     */
    protected XmlViewServiceStub mXmlViewService = null;

    public SawXmlViewServiceImpl() {
    }

    public void createService(String soapEndpoint) throws ServiceException {
        XmlViewServiceLocator sl = new XmlViewServiceLocator();
        sl.setXmlViewServiceSoapEndpointAddress(soapEndpoint);
        setService(sl.getXmlViewServiceSoap());
    }

    public void setService(Object aService) {
        this.mXmlViewService = (XmlViewServiceStub) aService;
    }

    public Object createReportRefForPath(String path) {
        ReportRef reportRef = new ReportRef();

        // Sets only the path; the XML field is left unset, and createReportRefForXML does the
        // opposite.
        reportRef.setReportPath(path);

        return (Object) reportRef;
    }

    public Object createReportRefForXML(String xml) {
        ReportRef reportRef = new ReportRef();

        reportRef.setReportXml(xml);

        return (Object) reportRef;
    }

    public Object getResults(Object reportRef, String outputFormat,
                             boolean encodeInString, Object reportParams,
                             String sessionID, int timeOutSec)
        throws java.rmi.RemoteException {
        Object object = null;
        try {
            // If timeOutSec is negative nothing is set here, so the stub keeps its existing
            // timeout, which is 0 after any earlier getResults.
            setTimeOut(timeOutSec);
            // reportParams must be a v4 ReportParams, or the cast throws before any request is
            // sent.
            object = this.mXmlViewService.getResults((ReportRef) reportRef,
                                                     outputFormat,
                                                     encodeInString,
                                                     (ReportParams) reportParams,
                                                     sessionID);
        } finally {
            // Set time out w/o time out limit
            setTimeOut(0);
        }
        return object;
    }

    /**
     * Changes the stored stub's state until the next call; for example, 45 seconds is sent to
     * setTimeout as 45000, and 0 is passed through as 0.
     */
    public void setTimeOut(int timeOutSec) {
        // negative number, don't change
        if (timeOutSec >= 0) {
            if (Logger.isEnabled(1)) Logger.log("saw xml view service v4 - time out: " +
                                                timeOutSec, 1);
            // timeOutSec Sec, call setTimeout Millis sec
            mXmlViewService.setTimeout(timeOutSec * 1000);
        }
    }
}
