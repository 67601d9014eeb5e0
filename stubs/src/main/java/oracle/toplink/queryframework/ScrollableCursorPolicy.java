/* Stand-in for outside code that can't be had: the persistence library's scrollable cursor policy. */
package oracle.toplink.queryframework;

public class ScrollableCursorPolicy
{
  public ScrollableCursorPolicy()
  {
  }

  public void setResultSetType(int resultSetType)
  {
    // the stand-in's cursor holds its rows, so any result set type serves
  }
}
