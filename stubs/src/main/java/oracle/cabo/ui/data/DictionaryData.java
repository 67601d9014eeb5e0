/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data;

import java.util.HashMap;
import java.util.Map;

import oracle.cabo.ui.RenderingContext;

public class DictionaryData implements DataObject
{
  private final Map<Object, Object> _values = new HashMap<Object, Object>();

  public void put(Object key, Object value) { _values.put(key, value); }

  public void put(String key, boolean value) { _values.put(key, Boolean.valueOf(value)); }

  public Object selectValue(RenderingContext ctx, Object key) { return _values.get(key); }
}
