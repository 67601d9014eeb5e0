/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

public class ArrayDataSet implements DataSet
{
  private final DataObject[] _items;

  public ArrayDataSet(DataObject[] items)
  {
    _items = (items == null) ? new DataObject[0] : items;
  }

  public int getLength() { return _items.length; }

  public DataObject getItem(int index) { return _items[index]; }

  public Object selectValue(RenderingContext ctx, Object key) { return null; }
}
