/* Stand-in for outside code that can't be had: the vendor JDBC driver's own types that the code names, over plain JDBC (the vendor database itself is not available). */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

/** Hands out connections to the URL through DriverManager (any JDBC driver on the class path). */
public class OracleOCIConnectionPool {
    public static final String CONNPOOL_MAX_LIMIT = "connpool_max_limit";
    public static final String CONNPOOL_MIN_LIMIT = "connpool_min_limit";
    public static final String CONNPOOL_INCREMENT = "connpool_increment";

    private String user;
    private String password;
    private String url;

    public OracleOCIConnectionPool() throws SQLException {
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setURL(String url) {
        this.url = url;
    }

    /** Connections are opened one per request, so the pool limits have nothing to bound. */
    public void setPoolConfig(Properties config) throws SQLException {
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    public Connection getProxyConnection(String proxyType, Properties props) throws SQLException {
        throw new SQLFeatureNotSupportedException("Proxy sessions need the vendor's database driver");
    }
}
