/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.nav;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.tree.SimpleTreeData;

/**
 * Nested lists of the nodes; each node renders the node stamp with the node as current data,
 * after its icon ("icon") and an expander ("expandable": expanded, collapsed, no) that opens and
 * closes the node in the browser. A node with "selected" true is marked.
 */
public class TreeBean extends BaseWebBean
{
  public TreeBean() { super("tree"); }

  public void setNodes(DataObjectList nodes) { setAttributeValue("nodes", nodes); }

  public DataObjectList getNodes() { return (DataObjectList) getAttributeValue("nodes"); }

  public void setNodeStamp(UINode stamp) { setNamedChild("nodeStamp", stamp); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "div");
    ctx.write(" class=\"uixTree\">");
    renderNodes(ctx, getNodes());
    ctx.write("</div>");
  }

  private void renderNodes(ServletRenderingContext ctx, DataObjectList nodes) throws IOException
  {
    if (nodes == null || nodes.getLength() == 0) return;
    ctx.write("<ul>");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      DataObject node = nodes.getItem(i);
      DataObjectList children = (node instanceof SimpleTreeData) ? ((SimpleTreeData) node).getChildren() : null;
      Object exp = node.selectValue(ctx, "expandable");
      boolean collapsed = "collapsed".equals(exp);
      boolean expandable = "expanded".equals(exp) || collapsed;
      ctx.write(collapsed ? "<li class=\"uixCollapsed\">" : "<li>");
      if (expandable)
        ctx.write("<a href=\"#\" class=\"uixExpander\" onclick=\"return _uixToggle(this)\"></a>");
      else
        ctx.write("<span class=\"uixLeaf\"></span>");
      Object icon = node.selectValue(ctx, "icon");
      if (icon != null)
      {
        Object desc = node.selectValue(ctx, "iconShortDesc");
        ctx.write("<img border=\"0\"");
        ctx.writeAttribute("src", icon);
        ctx.writeAttribute("alt", desc == null ? "" : desc);
        ctx.write("/> ");
      }
      boolean selected = toBoolean(node.selectValue(ctx, "selected"), false);
      ctx.write(selected ? "<span class=\"uixSelected\">" : "<span>");
      UINode stamp = getNamedChild("nodeStamp");
      ctx.pushDataObject(node);
      try
      {
        if (stamp != null) stamp.render(ctx);
      }
      finally
      {
        ctx.popDataObject();
      }
      ctx.write("</span>");
      renderNodes(ctx, children);
      ctx.write("</li>");
    }
    ctx.write("</ul>");
  }
}
