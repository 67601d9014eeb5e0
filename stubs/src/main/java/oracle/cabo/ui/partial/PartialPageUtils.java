/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.partial;

import java.io.IOException;
import java.util.Set;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UINode;

public class PartialPageUtils
{
  public static void setPartialPageContext(RenderingContext ctx, PartialPageContext ppc)
  {
    ((ServletRenderingContext) ctx).setPartialPageContextObject(ppc);
  }

  /** Null when the page is rendered in full. */
  public static PartialPageContext getPartialPageContext(RenderingContext ctx)
  {
    return (PartialPageContext) ((ServletRenderingContext) ctx).getPartialPageContextObject();
  }

  /**
   * Renders the whole tree but writes only the target subtrees, inside a template element the
   * page script reads: it replaces each element of the page whose id is a target.
   */
  public static void renderPartialPage(RenderingContext ctx, UINode root, PartialPageContext ppc)
    throws IOException
  {
    ServletRenderingContext sc = (ServletRenderingContext) ctx;
    Set<String> targets = ppc.getPartialTargets();
    StringBuilder ids = new StringBuilder();
    for (String id : targets)
      ids.append(ids.length() == 0 ? "" : " ").append(id);
    sc.write("<template id=\"__uixPartial\" data-targets=\"" +
             ServletRenderingContext.escape(ids.toString()) + "\">");
    sc.beginPartial(targets);
    try
    {
      root.render(ctx);
    }
    finally
    {
      sc.endPartial();
    }
    sc.write("</template>");
  }
}
