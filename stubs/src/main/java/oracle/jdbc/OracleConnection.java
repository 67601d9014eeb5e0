/* Stand-in for outside code that can't be had: the vendor JDBC driver's own types that the code names, over plain JDBC (the vendor database itself is not available). */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/** A connection able to open a proxy session for another user; no driver here gives one. */
public interface OracleConnection extends Connection {
    int PROXYTYPE_USER_NAME = 1;
    String PROXY_USER_NAME = "PROXY_USER_NAME";

    void openProxySession(int type, Properties props) throws SQLException;
}
