package oracle.apps.xdo.service.report.saw.soap.v4;

/**
 * Bean of the v4 analytics SOAP interface: the result of a logon: the new session's id.
 */
public class AuthResult implements java.io.Serializable
{
  private String sessionID;

  public AuthResult()
  {
  }

  public String getSessionID()
  {
    return sessionID;
  }

  public void setSessionID(String sessionID)
  {
    this.sessionID = sessionID;
  }
}
