/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.message;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.form.CheckBoxBean;

/** Check box with prompt. */
public class MessageCheckBoxBean extends CheckBoxBean
{
  public String getLocalName() { return "messageCheckBox"; }

  public void setPrompt(String prompt) { setAttributeValue(PROMPT_ATTR, prompt); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    Object state = MessageSupport.before(ctx, this);
    super.renderContent(ctx);
    MessageSupport.after(ctx, this, state);
  }
}
