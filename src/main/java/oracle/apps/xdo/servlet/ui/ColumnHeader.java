/*
 * A data object that answers only the key col_header, returning the header text it was built with;
 * every other key returns null.
 */
package oracle.apps.xdo.servlet.ui;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;

public class ColumnHeader implements DataObject
{
  public ColumnHeader(String header)
  {
    m_header = header;
  }

  public Object selectValue(RenderingContext renderingContext, Object o)
  {
    if ("col_header".equals(o))
    {
      return m_header;
    }

    return null;
  }

  private String m_header;
}
