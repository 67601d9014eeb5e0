package oracle.apps.xdo.servlet.data.server;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A bind value that holds its own placeholder position and sets itself on a statement.
 */
public interface SQLParam {

   public void set(PreparedStatement pstmt) throws SQLException;

   /** Frees what set() made in the database session, once the statement has run. */
   default void free() throws SQLException {
   }

   /** Frees each non-null param; a failure to free is swallowed, as a failure to close is. */
   static void free(SQLParam[] params) {
      for (int i = 0; params != null && i < params.length; i++) {
         try {
            if (params[i] != null) params[i].free();
         } catch (SQLException e) {
         }
      }
   }

}
