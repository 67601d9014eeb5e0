/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;

/** Writes the stand-in's style sheet and script links, once per page. */
public class StyleSheetBean extends BaseWebBean
{
  private static final StyleSheetBean INSTANCE = new StyleSheetBean();

  public StyleSheetBean() { super("styleSheet"); }

  public static StyleSheetBean sharedInstance() { return INSTANCE; }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    writeAssets(ctx);
  }
}
