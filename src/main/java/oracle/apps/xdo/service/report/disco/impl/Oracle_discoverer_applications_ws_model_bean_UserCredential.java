/*
 * Pairs the two identity beans of a user; either field may be left null, since neither the
 * constructors nor the setters require one of them to be set.
 */
package oracle.apps.xdo.service.report.disco.impl;

/**
 * Bean of the Discoverer SOAP interface: who a session or query is for.
 */
public class Oracle_discoverer_applications_ws_model_bean_UserCredential implements java.io.Serializable
{
  private Oracle_discoverer_applications_ws_model_bean_SSOUsername ssoUsername;
  private Oracle_discoverer_applications_ws_model_bean_GUID guid;

  public Oracle_discoverer_applications_ws_model_bean_UserCredential()
  {
  }

  /**
   * Stores both references as given; the SSOUsername and GUID beans are shared with the caller,
   * not copied.
   */
  public Oracle_discoverer_applications_ws_model_bean_UserCredential(Oracle_discoverer_applications_ws_model_bean_SSOUsername ssoUsername, Oracle_discoverer_applications_ws_model_bean_GUID guid)
  {
    this.ssoUsername = ssoUsername;
    this.guid = guid;
  }

  /**
   * Returns null when only the no-argument constructor and setGuid were used.
   */
  public Oracle_discoverer_applications_ws_model_bean_SSOUsername getSsoUsername()
  {
    return ssoUsername;
  }

  public void setSsoUsername(Oracle_discoverer_applications_ws_model_bean_SSOUsername ssoUsername)
  {
    this.ssoUsername = ssoUsername;
  }

  public Oracle_discoverer_applications_ws_model_bean_GUID getGuid()
  {
    return guid;
  }

  public void setGuid(Oracle_discoverer_applications_ws_model_bean_GUID guid)
  {
    this.guid = guid;
  }
}
