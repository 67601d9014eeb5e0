/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

import java.util.ArrayList;
import java.util.List;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.tree.SimpleTreeData;

/**
 * Tree table: one row per node of the tree (root first, pre-order); the first column is the node
 * stamp, indented by depth with an expander ("expandable": expanded, collapsed, no) that opens
 * and closes the node in the browser.
 */
public class HGridBean extends TableBean
{
  public String getLocalName() { return "hGrid"; }

  public void setTreeData(DataObject root) { setAttributeValue("treeData", root); }

  public void setNodeStamp(UINode stamp) { setNamedChild("nodeStamp", stamp); }

  protected UINode getNodeColumn() { return getNamedChild("nodeStamp"); }

  protected List<Row> getRows(ServletRenderingContext ctx)
  {
    List<Row> rows = new ArrayList<Row>();
    Object root = attr(ctx, "treeData");
    if (root instanceof DataObject) walk(ctx, (DataObject) root, 0, false, rows);
    return rows;
  }

  private static void walk(ServletRenderingContext ctx, DataObject node, int depth, boolean hidden, List<Row> rows)
  {
    rows.add(new Row(node, depth, hidden));
    DataObjectList children = (node instanceof SimpleTreeData) ? ((SimpleTreeData) node).getChildren() : null;
    if (children == null) return;
    boolean closed = hidden || "collapsed".equals(node.selectValue(ctx, "expandable"));
    for (int i = 0; i < children.getLength(); i++)
      walk(ctx, children.getItem(i), depth + 1, closed, rows);
  }
}
