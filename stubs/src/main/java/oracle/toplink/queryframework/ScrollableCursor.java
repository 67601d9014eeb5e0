/* Stand-in for outside code that can't be had: the persistence library's scrollable cursor. It holds the rows read (the connection went back to its pool at once). Position n means next() returns row n+1; absolute(0) is the place before the first row. */
package oracle.toplink.queryframework;

import java.util.List;

public class ScrollableCursor
{
  private final List rows;
  private int position;

  public ScrollableCursor(List rows)
  {
    this.rows = rows;
  }

  /** True when 0 <= n <= the number of rows. */
  public boolean absolute(int n)
  {
    if (n < 0 || n > rows.size())
      return false;
    position = n;
    return true;
  }

  public boolean hasNext()
  {
    return position < rows.size();
  }

  public Object next()
  {
    return rows.get(position++);
  }

  /** Moves onto the last row; getPosition() is then the number of rows. */
  public boolean last()
  {
    if (rows.isEmpty())
      return false;
    position = rows.size();
    return true;
  }

  public int getPosition()
  {
    return position;
  }

  public void close()
  {
  }
}
