/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data;

import java.util.ArrayList;
import java.util.List;

public class ListDataObjectList implements DataObjectList
{
  private final List<DataObject> _items = new ArrayList<DataObject>();

  public void addItem(DataObject item) { _items.add(item); }

  public int getLength() { return _items.size(); }

  public DataObject getItem(int index) { return _items.get(index); }
}
