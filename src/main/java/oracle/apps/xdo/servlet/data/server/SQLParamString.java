/*
 * Binds a string to a single bind position. The value "*" is sent as SQL NULL while toString still
 * returns "*", so the key text and the bound value differ there.
 */
package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SQLParamString
       implements SQLParam
{
    private String m_string;
    private int m_position;


    public SQLParamString(int position, String string){
        m_string = string;
        m_position = position;
    }

    public void set(PreparedStatement pstmt) throws SQLException {
        // "*" is bound as SQL NULL
        if("*".equals(m_string))
            pstmt.setString(m_position, null);
        else
            pstmt.setString(m_position, m_string);
  }

  public String toString() {
      return m_string;
  }


}
