/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** form element; POST unless set, multipart when it carries an upload. */
public class FormBean extends BaseWebBean
{
  public FormBean() { super("form"); }

  public FormBean(String name)
  {
    this();
    setName(name);
  }

  public FormBean(String name, String destination)
  {
    this(name);
    setDestination(destination);
  }

  public void setMethod(String method) { setAttributeValue("method", method); }

  public void setTargetFrame(String target) { setAttributeValue("targetFrame", target); }

  public void setUsesUpload(boolean upload) { setAttributeValue("usesUpload", Boolean.valueOf(upload)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    writeAssets(ctx);
    String name = str(ctx, "name");
    String id = str(ctx, "id");
    String action = str(ctx, "destination");
    if (action == null) action = str(ctx, "action");
    ctx.write("<form");
    ctx.writeAttribute("name", name);
    ctx.writeAttribute("id", id != null ? id : name);
    String method = str(ctx, "method");
    ctx.writeAttribute("method", method == null ? "POST" : method);
    ctx.writeAttribute("action", action);
    ctx.writeAttribute("target", str(ctx, "targetFrame"));
    if (bool(ctx, "usesUpload", false))
      ctx.writeAttribute("enctype", "multipart/form-data");
    ctx.writeAttribute("class", str(ctx, "styleClass"));
    ctx.writeAttribute("style", style(ctx));
    writeHandlers(ctx, handlers(ctx));
    ctx.write(">");
    renderIndexedChildren(ctx);
    ctx.write("</form>");
  }
}
