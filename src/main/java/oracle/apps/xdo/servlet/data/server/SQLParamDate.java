/*
 * Binds a java.util.Date as a JDBC Timestamp at a fixed position, keeping the Date's milliseconds,
 * and binds a typed SQL NULL when the date is null.
 */
package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class SQLParamDate implements SQLParam {
    private Date m_value;
    private int m_position;


    public SQLParamDate(int position, Date date){
        m_value = date;
        m_position = position;
    }

    /**
     * A null date binds SQL NULL.
     */
    public void set(PreparedStatement pstmt) throws SQLException {
        if(m_value!=null) {
            pstmt.setTimestamp(m_position, new Timestamp(m_value.getTime()));
        } else {
            pstmt.setNull(m_position, Types.TIMESTAMP);
        }
    }

    /**
     * Gives "null" for a null date, as String.valueOf does.
     */
    public String toString() {
      return String.valueOf(m_value);
    }

}
