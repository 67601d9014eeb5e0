/*
 * Binds one fixed float to a single bind position with setFloat; toString renders it with Java's
 * float formatting, for example 1.0 for 1.
 */
package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLParamFloat
       implements SQLParam
{
    private float m_value;
    private int m_position;


    public SQLParamFloat(int position, float value){
        m_value = value;
        m_position = position;
    }

    public void set(PreparedStatement pstmt) throws SQLException {
        pstmt.setFloat(m_position, m_value);
  }

    public String toString() {
        return ""+m_value;
    }

}
