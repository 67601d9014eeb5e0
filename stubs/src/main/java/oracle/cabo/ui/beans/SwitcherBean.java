/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.data.DataBoundValue;

/** Renders the named child whose name is the bound child name (nothing when there is none). */
public class SwitcherBean extends BaseWebBean
{
  public SwitcherBean() { super("switcher"); }

  public void setChildNameBinding(String key) { setAttributeValue("childName", new DataBoundValue(key)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    String name = str(ctx, "childName");
    UINode child = (name == null) ? null : getNamedChild(name);
    if (child != null) child.render(ctx);
  }
}
