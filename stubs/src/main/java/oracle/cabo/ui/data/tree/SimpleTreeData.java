/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.data.tree;

import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.DictionaryData;
import oracle.cabo.ui.data.ListDataObjectList;

/** Tree node record; its children are under key "children" (null when it has none). */
public class SimpleTreeData extends DictionaryData
{
  private ListDataObjectList _children;

  public void addChild(DataObject child)
  {
    if (_children == null) _children = new ListDataObjectList();
    _children.addItem(child);
  }

  public DataObjectList getChildren() { return _children; }

  public void setDestination(String destination) { put("destination", destination); }

  /** "expanded", "collapsed" or "no". */
  public void setExpandable(String expandable) { put("expandable", expandable); }

  public void setIcon(String icon) { put("icon", icon); }

  public void setSelected(boolean selected) { put("selected", selected); }
}
