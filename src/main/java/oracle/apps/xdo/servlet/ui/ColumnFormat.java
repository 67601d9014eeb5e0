/*
 * A data object for one table column: the key columnDataFormat returns the format, the key width
 * returns the width, and any other key returns null.
 */
package oracle.apps.xdo.servlet.ui;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;

public class ColumnFormat implements DataObject
{
  public ColumnFormat(String dataFormat, String width)
  {
    m_dataFormat = dataFormat;
    m_width = width;
  }

  public Object selectValue(RenderingContext renderingContext, Object o)
  {
    if ("columnDataFormat".equals(o))
    {
      return m_dataFormat;
    }
    else if ("width".equals(o))
    {
      return m_width;
    }

    return null;
  }

  private String m_dataFormat;
  private String m_width;
}
