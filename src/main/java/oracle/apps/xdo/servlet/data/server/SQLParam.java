package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A bind value that holds its own placeholder position and sets itself on a statement.
 */
public interface SQLParam {

   public void set(PreparedStatement pstmt) throws SQLException;

}
