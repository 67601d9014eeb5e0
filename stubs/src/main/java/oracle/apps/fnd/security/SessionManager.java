/* Stand-in for outside code that can't be had: the suite sign-on of another application server (not available here; sign-on through it fails with a clear message). */
package oracle.apps.fnd.security;

import oracle.apps.fnd.common.RespInfo;

/** Only an AppsContext hands one out, and none can be made here. */
public class SessionManager {
    private SessionManager() {
    }

    public boolean validateLogin(String user, String password) {
        throw new UnsupportedOperationException("The suite sign-on is not available on this server");
    }

    public RespInfo[] getResponsibilities() {
        throw new UnsupportedOperationException("The suite sign-on is not available on this server");
    }
}
