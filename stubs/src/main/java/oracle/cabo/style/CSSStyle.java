/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.style;

import java.util.LinkedHashMap;
import java.util.Map;

/** Inline style properties, written as "name:value;...". */
public class CSSStyle
{
  private final Map<String, String> _props = new LinkedHashMap<String, String>();

  public void setProperty(String name, String value)
  {
    if (value == null) _props.remove(name); else _props.put(name, value);
  }

  public String toInlineString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : _props.entrySet())
      sb.append(e.getKey()).append(':').append(e.getValue()).append(';');
    return sb.toString();
  }

  public String toString() { return toInlineString(); }
}
