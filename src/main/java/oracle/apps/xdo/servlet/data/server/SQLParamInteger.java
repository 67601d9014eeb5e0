/*
 * Binds one fixed int to a single bind position with setInt; toString gives its decimal text, for
 * example "42", used in cache keys.
 */
package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLParamInteger
       implements SQLParam
{
    private int m_value;
    private int m_position;


    public SQLParamInteger(int position, int value){
        m_value = value;
        m_position = position;
    }

    public void set(PreparedStatement pstmt) throws SQLException {
        pstmt.setInt(m_position, m_value);
  }

    public String toString() {
        return ""+m_value;
    }

}
