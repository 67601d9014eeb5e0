/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.message;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** File field with prompt. */
public class MessageFileUploadBean extends BaseWebBean
{
  public MessageFileUploadBean() { super("messageFileUpload"); }

  public void setPrompt(String prompt) { setAttributeValue(PROMPT_ATTR, prompt); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    Object state = MessageSupport.before(ctx, this);
    startTag(ctx, "input");
    ctx.writeAttribute("type", "file");
    ctx.writeAttribute("name", ctx.getFieldName(str(ctx, "name")));
    ctx.write("/>");
    MessageSupport.after(ctx, this, state);
  }
}
