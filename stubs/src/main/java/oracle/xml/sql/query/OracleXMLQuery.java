/* Stand-in for outside code that can't be had: the XML SQL utility's query. Reads the rows of a JDBC result set
 * into <ROWSET><ROW><COLUMN>value</COLUMN>...</ROW>...</ROWSET>, one element per non-null column named by the
 * result set's column label (the alias where the query gives one). */
package oracle.xml.sql.query;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class OracleXMLQuery {

    private final ResultSet rs;
    private boolean raiseException;
    private boolean raiseNoRows;
    private String encoding = "UTF-8";

    public OracleXMLQuery(Connection conn, ResultSet rs) {
        this.rs = rs;
    }

    public void setRaiseException(boolean raise) {
        raiseException = raise;
    }

    public void setRaiseNoRowsException(boolean raise) {
        raiseNoRows = raise;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** The rows as XML text; a failure gives an ERROR element unless exceptions are raised. */
    public String getXMLString() throws SQLException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
        try {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            String[] names = new String[n];
            for (int i = 0; i < n; i++) {
                names[i] = md.getColumnLabel(i + 1).replaceAll("[^\\w.\\-]", "_");
            }
            StringBuilder rows = new StringBuilder();
            int count = 0;
            while (rs.next()) {
                count++;
                rows.append("<ROW>");
                for (int i = 0; i < n; i++) {
                    String v = rs.getString(i + 1);
                    if (v != null) {
                        rows.append('<').append(names[i]).append('>');
                        escape(rows, v);
                        rows.append("</").append(names[i]).append('>');
                    }
                }
                rows.append("</ROW>\n");
            }
            if (count == 0) {
                if (raiseNoRows) {
                    throw new SQLException("No rows selected");
                }
                return sb.append("<ROWSET/>\n").toString();
            }
            return sb.append("<ROWSET>\n").append(rows).append("</ROWSET>\n").toString();
        } catch (SQLException e) {
            if (raiseException) {
                throw e;
            }
            sb.append("<ERROR>");
            escape(sb, e.toString());
            return sb.append("</ERROR>\n").toString();
        }
    }

    private static void escape(StringBuilder sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
    }
}
