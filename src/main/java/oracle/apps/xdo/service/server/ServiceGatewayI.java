package oracle.apps.xdo.service.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is the contract for the template processing service. 
 * This is the interface for the ServiceGateway class.
 *
 */
public interface ServiceGatewayI extends Remote
{
    /**
     * Main method for the service gateway. The incoming XML is passed to
     * this service which handles processing of the XML request.
     * 
     * @throws java.rmi.RemoteException
     */
    public String replyToXML(String incomingXML) throws RemoteException;
}
