/*
 * Defines the abstract security service (logins by password, single sign-on or tokens,
 * impersonation, role and folder checks, encryption) and keeps one process-wide instance of it.
 * getHandler builds that instance lazily as a SecurityManagerImpl. update swaps in a freshly built
 * instance. destroy clears it, so the next getHandler builds a new one. All three coordinate
 * through one private lock and a volatile field, and any construction failure surfaces as a
 * RuntimeException.
 */
package oracle.apps.xdo.servlet.security;

import oracle.apps.xdo.servlet.CreateException;

public abstract class SecurityHandler {
  public static final String ADMINISTRATOR="XMLP_ADMIN";
  public static final String DEVELOPER="XMLP_DEVELOPER";
  public static final String SCHEDULER="XMLP_SCHEDULER";
  public static final String ANALYZER_ONLINE="XMLP_ANALYZER_ONLINE";
  public static final String TEMPLATE_ONLINE="XMLP_TEMPLATE_ONLINE";
  public static final String TEMPLATE_DESIGNER="XMLP_TEMPLATE_DESIGNER";
  public static final String ANALYZER_EXCEL="XMLP_ANALYZER_EXCEL";
  public static final String GUEST="XMLP_GUEST";

  private static Object s_securityLock = new Object();
  /**
   * Volatile, so a handler assigned inside the lock is seen fully built by threads that read it in
   * getHandler without locking.
   */
  static volatile SecurityHandler s_securityManager;

  public abstract XDOPrincipal createAdminUser();
  public abstract String encrypt(String text);
  public abstract String decrypt(String text);
  public abstract XDOPrincipal impersonateAdminUser(String username);
  public abstract XDOPrincipal getUserWithSystemRole(String rolename);

  public abstract boolean isLDAPEnabled();
  public abstract boolean isXDOSecurityEnabled();

  public abstract boolean isPrincipalInRole(XDOPrincipal user, String rolename);

  public abstract boolean checkFolderPermission(XDOPrincipal user, String path);
  public abstract boolean checkPathPermission(XDOPrincipal user, String path);

  public abstract XDOPrincipal getPrincipal(String username, String password);
  public abstract XDOPrincipal getPrincipalWithSSO(String ssoID);
  public abstract XDOPrincipal getPrincipalWithXDOToken(String xdo_token,
                                                        String application);
  public abstract int getHTTPSessionInterval();
  public abstract XDOPrincipal getPrincipalFromCSS (String token);

  public abstract XDOPrincipal impersonate(String fullUserName, String password,
                                           String realmName);

  public abstract XDOPrincipal impersonate(String userName);

  public abstract String[] getAllRolenames();


  protected abstract SecurityContext getContext();

  public abstract XDOPrincipal validateXDOToken(String subjectToken);
  public abstract void invalidateXDOToken(String subjectToken);
  public abstract void updatePrincipal(String name, String property, String value);


  public static SecurityHandler getHandler() {
    // Reads the field once, so the null test and the return use the same value. Only when it is
    // null does the code lock and test again, so two racing first callers build just one
    // SecurityManagerImpl.
    SecurityHandler handler = s_securityManager;
    if (handler == null) {
      synchronized (s_securityLock) {
        handler = s_securityManager;
        if (handler == null) {
          try {
            handler = new SecurityManagerImpl();
            s_securityManager = handler;
          } catch (CreateException e) {
            throw new RuntimeException(e);
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
        }
      }
    }
    return handler;
  }

  /**
   * Update security access control list.
   *
   */
  public static void update() {
    try {
      // Builds the replacement before taking the lock, so getHandler callers keep getting the old
      // handler until the assignment below. If construction throws, the old handler stays in
      // place.
      SecurityHandler securityManager = new SecurityManagerImpl();

      synchronized(s_securityLock) {
        s_securityManager = securityManager;
      }
    } catch (CreateException e) {
      throw new RuntimeException(e);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }


  public static void destroy() {
    synchronized(s_securityLock) {
      // The next getHandler call then builds a new SecurityManagerImpl.
      s_securityManager = null;
    }
  }

  public static PolicyHandler getPolicyHandler() {
    // Returns a new PolicyHandler on each call; nothing is cached.
    return new PolicyHandler();
  }
}
