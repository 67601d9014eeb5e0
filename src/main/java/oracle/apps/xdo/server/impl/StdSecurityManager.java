/*
 * Turns credentials or a session token into a DefaultServerSession. Each entry point asks the
 * current SecurityHandler for a principal, passes it to checkUser, which rejects null with a
 * SecurityException, and wraps the principal in a new session. No state is kept between calls.
 */
package oracle.apps.xdo.server.impl;

import oracle.apps.xdo.server.ServerSession;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

public class StdSecurityManager
    implements oracle.apps.xdo.server.SecurityManager
{

    public StdSecurityManager()
    {
    }

    public int getHTTPSessionInterval()
    {
        SecurityHandler handler = SecurityHandler.getHandler();
        return handler.getHTTPSessionInterval();
    }

    public ServerSession login(String username, String password)
    {
        SecurityHandler handler = SecurityHandler.getHandler();
        XDOPrincipal user = handler.getPrincipal(username, password);
        checkUser(user);
        return new DefaultServerSession(user);
    }

    public ServerSession loginWithSessionToken(String username, String password)
        throws SecurityException
    {
        SecurityHandler handler = SecurityHandler.getHandler();
        XDOPrincipal user = handler.getPrincipalWithXDOToken(username, password);
        checkUser(user);
        return new DefaultServerSession(user);
    }

    public ServerSession getSession(String sessionToken)
        throws SecurityException
    {
        SecurityHandler handler = SecurityHandler.getHandler();
        XDOPrincipal user = handler.validateXDOToken(sessionToken);
        checkUser(user);
        return new DefaultServerSession(user);
    }

    /**
     * Resolves the principal for username using the admin's credentials; a null result from the
     * handler fails the same way as a bad login.
     */
    public ServerSession impersonate(String adminUsername, String adminPassword, String username)
    {
        SecurityHandler handler = SecurityHandler.getHandler();
        XDOPrincipal user = handler.impersonate(adminUsername, adminPassword, username);
        checkUser(user);
        return new DefaultServerSession(user);
    }

    /**
     * The one message is used by all four entry points, including session-token and impersonation
     * failures.
     */
    protected void checkUser(XDOPrincipal user)
    {
        if (user==null)
        {
            throw new SecurityException(
                "Failed to log into BI Publisher: invalid username or password.");
        }
    }
}
