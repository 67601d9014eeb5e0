/*
 * Copies a whole ResultSet into memory when constructed, reading every value as a string and
 * storing each column as a Vector of its rows. Each Vector can be fetched by zero-based position
 * or by column name, and the map also keeps the row count and a character total. A null result set
 * leaves the counts at zero and builds no columns.
 */
package oracle.apps.xdo.servlet.data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class ResultSetMap
{
  private String m_name;
  private int m_columnCount;
  private int m_rowCount;
  private Vector m_columnNames;

  private long m_size; // approximate total size of the data, in characters

  /**
   * Keys are "c" plus the zero-based index and the column name, both pointing to the same Vector;
   * with duplicate column names the name key ends up on the last such column.
   */
  private Hashtable m_data;
   

  // ///////////////////////////////////////////////////////////
  //  Constructor
  // ///////////////////////////////////////////////////////////

  public ResultSetMap(ResultSet rs) throws SQLException
  {
    if (rs != null)
    {
      ResultSetMetaData metaData = rs.getMetaData();
      String v;

      m_columnCount = metaData.getColumnCount();
      int i = 1;
      m_columnNames = new Vector(m_columnCount);

      while (i <= m_columnCount)
      {
          m_columnNames.add(metaData.getColumnName(i++));
      }
      
      int k = 0;

      m_data = new Hashtable(5 * m_columnCount);

      // each column is stored under both "c<index>" and its column name
      for (int n = 0; n < m_columnCount; ++n)
      {
        m_data.put("c" + n, new Vector());
        m_data.put(metaData.getColumnName(n + 1),
                   m_data.get("c" + n));
      }

      while (rs.next())
      {
        for (int j = 1; j <= m_columnCount; ++j)
        {
          // SQL NULL comes back as null, is stored as null and adds 0 to the size: a row of "ab"
          // and NULL adds 2.
          v = rs.getString(j);
          m_size += (v != null) ? v.length() : 0;
          ((Vector)m_data.get("c" + (j - 1))).add(v);
        }

        ++k;
      }

      m_rowCount = k;
    }
  }
  

  // ///////////////////////////////////////////////////////////
  //  Accessors
  // ///////////////////////////////////////////////////////////

  public String[] getColumn(int columnIndex)
  {
    // Zero-based, unlike JDBC: getColumn(0) returns the first column; each call returns a new
    // array.
    Vector v = (Vector)m_data.get("c" + columnIndex);

    return (String[])v.toArray(new String[0]);
  }


  public String[] getColumn(String columnName)
  {
    Vector v = (Vector)m_data.get(columnName);

    return (String[])v.toArray(new String[0]);
  }


  public int getColumnCount()
  {
    return m_columnCount;
  }


  public Vector getColumnNames()
  {
    return m_columnNames;
  }


  public String getName()
  {
    return m_name;
  }


  public long getSize()
  {
    return m_size;
  }


  public int getRowCount()
  {
    return m_rowCount;
  }


  // ///////////////////////////////////////////////////////////
  //  "sets"
  // ///////////////////////////////////////////////////////////

  void setName(String name)
  {
    m_name = name;
  }
}
