/*
 * Entry point for obtaining server sessions: login, session-token login, session lookup and
 * impersonation are each passed unchanged to a StdSecurityManager. The field initializer creates
 * that manager, so each repository instance has its own.
 */
package oracle.apps.xdo.server.impl;

import oracle.apps.xdo.server.Repository;
import oracle.apps.xdo.server.ServerSession;

public class RepositoryImpl implements Repository
{
  oracle.apps.xdo.server.SecurityManager m_securityManager = new StdSecurityManager();

  protected RepositoryImpl()
  {
  }


  public ServerSession login(String username, String password)
      throws SecurityException
  {
    return m_securityManager.login(username, password);
  }

  public ServerSession loginWithSessionToken(String username, String password)
      throws SecurityException
  {
    return m_securityManager.loginWithSessionToken(username, password);
  }


  public ServerSession getSession(String sessionToken)
    throws SecurityException
  {
    // Resolves an existing token to its session rather than checking credentials; any failure
    // comes from the manager as SecurityException.
    return m_securityManager.getSession(sessionToken);
  }

  public ServerSession impersonate(String adminUsername, String adminPassword,
                                   String username)
    throws SecurityException
  {
    // Needs administrator credentials plus a target username and returns the session the manager
    // issues for that user.
    return m_securityManager.impersonate(adminUsername, adminPassword, username);
  }

}
