package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Binds through a Timestamp so the time of day is kept along with the date.
 */
public class SQLParamDate implements SQLParam {
    private Date m_value;
    private int m_position;


    public SQLParamDate(int position, Date date){
        m_value = date;
        m_position = position;
    }

    /**
     * A null date binds nothing at all, unlike the other parameter types.
     */
    public void set(PreparedStatement pstmt) throws SQLException {
        if(m_value!=null) {
            pstmt.setTimestamp(m_position, new Timestamp(m_value.getTime()));
        }
    }

    public String toString() {
      return m_value.toString();
    }

}
