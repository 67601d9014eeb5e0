/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.message;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.OptionBean;

/** Choice with prompt; a primary client action runs on change. */
public class MessageChoiceBean extends ChoiceBean
{
  public String getLocalName() { return "messageChoice"; }

  public void setPrompt(String prompt) { setAttributeValue(PROMPT_ATTR, prompt); }

  /** An OptionBean selects that option's value. */
  public void setSelectedValueBinding(Object value)
  {
    if (value instanceof String) setSelectedValueBinding((String) value);
    else setAttributeValue(SELECTED_VALUE_ATTR, value);
  }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    Object state = MessageSupport.before(ctx, this);
    super.renderContent(ctx);
    MessageSupport.after(ctx, this, state);
  }
}
