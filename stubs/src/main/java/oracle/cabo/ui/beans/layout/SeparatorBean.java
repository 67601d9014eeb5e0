/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

public class SeparatorBean extends BaseWebBean
{
  public SeparatorBean() { super("separator"); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    ctx.write("<hr class=\"uixSeparator\"/>");
  }
}
