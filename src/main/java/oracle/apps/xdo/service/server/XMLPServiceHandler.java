package oracle.apps.xdo.service.server;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;

import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.axis.message.PrefixedQName;
import org.apache.axis.message.Text;
import org.apache.axis.transport.http.HTTPConstants;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLPServiceHandler extends BasicHandler
{
  private static final String ILLEGAL_CREATESESSION_CALL_MSG =
    "Illegal method call, can not use the createSession message when " +
    "running in a SSO protected environment.";

  private static final String SSO_USER_NOT_AUTHENTICATED_MSG =
    "User is not authenticated with SSO authority!";

  private static final String SSO_INVALID_USER_MSG =
    "User mismatch with SSO authority!";

  private static final long   serialVersionUID = 1L;

  public XMLPServiceHandler()
  {
  }

  /**
   * Handler interface.  Inspect the SOAP message context to determine
   * the services method call and check it against the SSO settings.
   *
   * @param mc message context which will hold the SOAP service invocation
   * method
   * @exception XMLPServiceException service exception
   */
  public void invoke(MessageContext mc)
  throws  XMLPServiceException
  {
    Logger.log("Enter XMLPServiceHandler.invoke", 2);

    //SOAPMessage will represent a service method call
    SOAPMessage msg = mc.getMessage();
    Logger.log("SOAP Message=" + msg.toString(), 1);

    //get the SOAP Part associated with the SOAP message
    SOAPPart part = msg.getSOAPPart();
    try
    {
      //get the SOAP envelope
      SOAPEnvelope envelope = part.getEnvelope();

      //get the SOAP body contained by the envelope
      SOAPBody body = envelope.getBody();

      //iterate through the node list and match up properties
      //this should find all nodes...
      NodeList nl = body.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node node = nl.item(i);
        if (node instanceof SOAPElement)
        {
          SOAPElement se = (SOAPElement) node;

          //get the xdo method invoked (a convenience)
          String opName = se.getLocalName();
          Logger.log("Performing: " + opName, 2);

          //for SSO protected "catalog", use SSO information provided in request
          //header for user authentication so that no credentials
          //(username/password) are needed, etc
          HttpServletRequest req = getRequest();


//debugging
if (Logger.isDebugMode())
{
  StringBuffer sb = new StringBuffer();
  sb.append("\tremoteUser=").append(req.getRemoteUser());
  sb.append("\n\tOsso-User-Guid=").append(req.getHeader("Osso-User-Guid"));
  sb.append("\n\tOsso-Subscriber-Guid=").append(req.getHeader("Osso-Subscriber-Guid"));
  sb.append("\n\tOsso-User-Dn=").append(req.getHeader("Osso-User-Dn"));
  sb.append("\n\tSINGLE_SIGN_OFF_URL=").append(GlobalContext.getProperty("SINGLE_SIGN_OFF_URL"));
  Logger.log(sb.toString(), 2);
}




          boolean ssoEnabled = isSSOEnabled(req);

          //throw an exception if SSO is enabled and we're calling direct
          //service.. catalog must be the main point of entry
          if (ssoEnabled && "createSession".equals(opName))
          {
            throw new XMLPServiceException(
              ILLEGAL_CREATESESSION_CALL_MSG);
          }
          //verify if we're here to create a SSO service session
          else if ("ssoCreateSession".equals(opName))
          {
            String ssoUsername = null;

            if (ssoEnabled)
            {
              //we should have a header value to work with, and a user the
              //container signed on, as the web pages ask: a header alone is no sign-on
              ssoUsername = (req.getRemoteUser() == null) ? null : req.getHeader("Osso-User-Dn");
              if (ssoUsername == null)
              {
                throw new XMLPServiceException(SSO_USER_NOT_AUTHENTICATED_MSG);
              }

              //clense the username to see if we can match
              ssoUsername = ssoUsername.trim();
              int commaIdx = ssoUsername.indexOf(",");
              ssoUsername = (commaIdx < 0) ? ssoUsername.substring(3)
                                           : ssoUsername.substring(3, commaIdx);
              ssoUsername = ssoUsername.trim();

              //Now that we have the username, we'll make a check here and see
              //if the parameter specified matches (this is that extra level
              //of security)....if param NOT matches then throw an exception
              //as we don't match...

              //only doing a quick check...
              Name n = new PrefixedQName("", "in0", "");
              Iterator iter = se.getChildElements(n);

              if (iter.hasNext())
              {
                SOAPElement elem = (SOAPElement) iter.next();
                Logger.log("in0 elem name=" + elem.getLocalName(), 1);
                Iterator iter2 = elem.getChildElements();
                if (iter2.hasNext())
                {
                  Text value = (Text) iter2.next();
                  Logger.log("value=" + value, 1);

                  if (!ssoUsername.equals(value.getValue()))
                  {
                    throw new XMLPServiceException(SSO_INVALID_USER_MSG);
                  }
                }
              }
            }
            //otherwise, we can't perform any of the SSO operations
            else
            {
              throw new XMLPServiceException(SSO_USER_NOT_AUTHENTICATED_MSG);
            }
          }
        }
      }
    }
    catch (Exception  e)
    {
      Logger.log("Caught " + e.getClass().toString() +
        " in XMLPServiceHandler.invoke, message=" + e.getMessage(),
        5);
      e.printStackTrace();
      if (e instanceof XMLPServiceException)
      {
        throw (XMLPServiceException) e;
      }
      else
      {
        throw new XMLPServiceException(e,
                                       e.getLocalizedMessage(),
                                       e.getMessage());
      }
    }

    Logger.log("Exit XMLPServiceHandler.invoke", 2);
  } //invoke()

  //method to get at the servlet request instance within the SOAP message
  //context
  private HttpServletRequest getRequest()
  {
    MessageContext context = MessageContext.getCurrentContext();

    HttpServletRequest request = (HttpServletRequest) context.getProperty(
      HTTPConstants.MC_HTTP_SERVLETREQUEST);
    return request;
  } //getRequest()

  //method to determine if SSO is enabled or not
  private boolean isSSOEnabled(HttpServletRequest request)
  {
    String ssoSignoffUrl = GlobalContext.getProperty(
      "SINGLE_SIGN_OFF_URL");

    if ((ssoSignoffUrl != null) && !"".equals(ssoSignoffUrl))
    {
      return true;
    }
    return false;
  } //isSSOEnabled()

}
