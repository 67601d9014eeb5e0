/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.nav;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;

/** Row of tab links; the selected one is marked. */
public class TabBarBean extends BaseWebBean
{
  public TabBarBean() { super("tabBar"); }

  public void addLink(LinkBean link) { addIndexedChild(link); }

  public void addLink(String text, String destination) { addIndexedChild(new LinkBean(text, destination)); }

  public void setSelectedIndex(int index) { setAttributeValue("selectedIndex", Integer.valueOf(index)); }

  protected String tabClass() { return "uixTabs"; }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    int selected = integer(ctx, "selectedIndex", -1);
    startTag(ctx, "div");
    ctx.write(" class=\"" + tabClass() + "\">");
    for (int i = 0; i < getIndexedChildCount(ctx); i++)
    {
      UINode link = getIndexedChild(ctx, i);
      ctx.write(i == selected ? "<span class=\"uixTab uixTabSelected\">" : "<span class=\"uixTab\">");
      link.render(ctx);
      ctx.write("</span>");
    }
    ctx.write("</div>");
  }
}
