/*
 * Binds one fixed boolean to a single bind position with setBoolean; toString gives "true" or
 * "false", which QueryCall puts in its cache key.
 */
package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SQL parameter holding a boolean value.
 */
public class SQLParamBoolean
       implements SQLParam
{
    private boolean m_value;
    private int m_position;


    public SQLParamBoolean(int position, boolean value){
        m_value = value;
        m_position = position;
    }

    public void set(PreparedStatement pstmt) throws SQLException {
        pstmt.setBoolean(m_position, m_value);
  }

    public String toString() {
        return ""+m_value;
    }

}
