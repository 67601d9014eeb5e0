/* Stand-in for outside code that can't be had: the vendor JDBC driver's own types that the code names, over plain JDBC (the vendor database itself is not available). */
package oracle.jdbc;

import java.sql.Types;

public class OracleTypes {
    public static final int CLOB = Types.CLOB;
}
