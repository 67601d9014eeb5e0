/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.nav.SubTabBarBean;

/** The sub-tab bar, then the children. */
public class SubTabLayoutBean extends BaseWebBean
{
  public SubTabLayoutBean() { super("subTabLayout"); }

  public void setSubTabs(SubTabBarBean tabs) { setNamedChild("subTabs", tabs); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    startTag(ctx, "div");
    ctx.write(">");
    UINode tabs = getNamedChild("subTabs");
    if (tabs != null) tabs.render(ctx);
    renderIndexedChildren(ctx);
    ctx.write("</div>");
  }
}
