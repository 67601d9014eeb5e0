/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.message;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.form.TextInputBean;

/** Text field with prompt, required mark and tip. */
public class MessageTextInputBean extends TextInputBean
{
  public String getLocalName() { return "messageTextInput"; }

  public void setPrompt(String prompt) { setAttributeValue(PROMPT_ATTR, prompt); }

  public void setRequired(String required) { setAttributeValue("required", required); }

  public void setTip(String tip) { setAttributeValue("tip", tip); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    Object state = MessageSupport.before(ctx, this);
    super.renderContent(ctx);
    MessageSupport.after(ctx, this, state);
  }
}
