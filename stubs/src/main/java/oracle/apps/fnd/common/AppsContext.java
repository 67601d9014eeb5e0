/* Stand-in for outside code that can't be had: the suite sign-on of another application server (not available here; sign-on through it fails with a clear message). */
package oracle.apps.fnd.common;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.apps.fnd.security.SessionManager;

public class AppsContext {
    static final String NOT_AVAILABLE = "The suite sign-on is not available on this server";

    public AppsContext(String dbcFile) {
        throw new UnsupportedOperationException(NOT_AVAILABLE + " (" + dbcFile + ")");
    }

    public SessionManager getSessionManager() {
        throw new UnsupportedOperationException(NOT_AVAILABLE);
    }

    public int getSessionId() {
        throw new UnsupportedOperationException(NOT_AVAILABLE);
    }

    public Connection getExtraJDBCConnection(AppsContext ctx, int sessionId) throws SQLException {
        throw new SQLException(NOT_AVAILABLE);
    }

    public void releaseExtraJDBCConnection(Connection conn) {
    }

    public void logOut() {
    }
}
