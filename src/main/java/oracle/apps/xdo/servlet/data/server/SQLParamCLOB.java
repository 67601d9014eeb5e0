package oracle.apps.xdo.servlet.data.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.apps.xdo.common.log.Logger;
import oracle.sql.CLOB;

/**
 * Binds a string as an Oracle CLOB, using a temporary LOB created on the statement's own
 * connection.
 */
public class SQLParamCLOB
       implements SQLParam
{
    private String m_string;
    private int m_position;
    private CLOB m_clob;


    public SQLParamCLOB(int position, String string){
        m_string = string;
        m_position = position;
    }

    /**
     * A null string binds a null CLOB. Otherwise the LOB is created on pstmt's connection, so it
     * belongs to the same session, and free() frees it once the statement has run.
     */
    public void set(PreparedStatement pstmt) throws SQLException {
        CLOB clob = null;
        if(m_string!=null) {
            Connection conn = pstmt.getConnection();
            clob = createTempClob(conn);
            m_clob = clob;
            write(clob, m_string);
        }
        pstmt.setClob(m_position, clob);
  }

  public void free() throws SQLException {
      if (m_clob != null) m_clob.free();
      m_clob = null;
  }

  public String toString() {
      return m_string;
  }

  /**
   * With DBMS_LOB.SESSION duration, the temporary LOB stays valid beyond this call until free()
   * or the end of the session. The false argument turns off LOB caching.
   */
  private CLOB createTempClob(Connection conn) throws SQLException {
      CallableStatement cstmt = null;
      CLOB clob = null;
      try
      {
          cstmt =
              conn.prepareCall("{call dbms_lob.createtemporary(?, false, " +
                "DBMS_LOB.SESSION)}");
          cstmt.registerOutParameter(1, oracle.jdbc.OracleTypes.CLOB);
          cstmt.execute();
          clob = (CLOB) cstmt.getObject(1);
      }
      finally
      {
          if (cstmt != null) cstmt.close();
      }

      return clob;
  }

  /**
   * Copies in 1024-char chunks. An IOException is logged and rethrown as an SQLException, so set()
   * does not bind a partly written CLOB.
   */
  private void write(CLOB clob, String content) throws SQLException {

      StringReader r = new StringReader(content);
      int num = -1;
      char[] cbuf = new char[1024];
      Writer outstream = null;
      try
      {
          outstream = clob.getCharacterOutputStream();
          while ((num = r.read(cbuf)) != -1)
          {
              outstream.write(cbuf, 0, num);
          }
      }
      catch (IOException e)
      {
          Logger.log(e, 4);
          throw new SQLException(e.getMessage(), e);
      }
      finally
      {
          try
          {
              outstream.close();
              r.close();
          }
          catch (Exception e)
          {
              Logger.log(e, 4);
          }
      }


  }

  private void printClobOut(Clob p_clob) throws Exception {

      BufferedReader lob = new BufferedReader(p_clob.getCharacterStream());
      System.out.println("Clob length: " + p_clob.length());
      String line = null;
      try
      {
          while ( (line = lob.readLine()) != null)
          {
              System.out.println(line);
          }
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
  }


}
