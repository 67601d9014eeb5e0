/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.layout;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.UINode;

/**
 * Form layout: each message bean child is a prompt cell and a field cell, "columns" of them per
 * row; other children span both cells. With one column, a message bean with an id gets the row
 * id "id__row", which partial-page updates replace together with the field.
 */
public class LabeledFieldLayoutBean extends BaseWebBean
{
  public LabeledFieldLayoutBean() { super("labeledFieldLayout"); }

  public void setColumns(int columns) { setAttributeValue("columns", Integer.valueOf(columns)); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    int columns = Math.max(1, integer(ctx, "columns", 1));
    startTag(ctx, "table");
    ctx.writeAttribute("width", str(ctx, "width"));
    ctx.write(" class=\"uixLabeledFieldLayout\" border=\"0\" cellpadding=\"2\" cellspacing=\"0\">");
    Object old = ctx.setState("layout", null);
    try
    {
      int n = 0;
      for (int i = 0; i < getIndexedChildCount(ctx); i++)
      {
        UINode child = getIndexedChild(ctx, i);
        boolean message = child.getLocalName() != null && child.getLocalName().startsWith("message") &&
          !"messageBox".equals(child.getLocalName());
        Object idv = child.getAttributeValue(ctx, oracle.cabo.ui.AttributeKey.getAttributeKey("id"));
        String id = (idv == null) ? null : idv.toString();
        boolean rendered = toBoolean(child.getAttributeValue(ctx, RENDERED_ATTR), true);
        if (!rendered && id == null) continue;
        boolean rowed = columns == 1 && message && id != null;
        boolean entered = rowed && ctx.enterNode(id);
        try
        {
          if (n % columns == 0)
          {
            ctx.write("<tr");
            if (rowed)
            {
              ctx.writeAttribute("id", id + "__row");
              if (!rendered) ctx.write(" style=\"display:none\"");
            }
            ctx.write(">");
          }
          if (message)
          {
            ctx.write("<td class=\"OraPromptText\" align=\"" + CellFormatBean.align(ctx, "end") + "\" nowrap>");
            Object prompt = child.getAttributeValue(ctx, PROMPT_ATTR);
            Object required = child.getAttributeValue(ctx, oracle.cabo.ui.AttributeKey.getAttributeKey("required"));
            if (prompt != null && (rendered || rowed))
            {
              if ("yes".equals(required) || "true".equals(required))
                ctx.write("<span class=\"OraRequiredIcon\">*</span>");
              ctx.writeText(prompt);
            }
            ctx.write("</td><td>");
            Object oldField = ctx.setState("fieldOnly", Boolean.TRUE);
            try
            {
              child.render(ctx);
            }
            finally
            {
              ctx.setState("fieldOnly", oldField);
            }
            ctx.write("</td>");
          }
          else
          {
            ctx.write("<td colspan=\"2\">");
            child.render(ctx);
            ctx.write("</td>");
          }
          n++;
          if (n % columns == 0) ctx.write("</tr>");
        }
        finally
        {
          ctx.leaveNode(entered);
        }
      }
      if (n % columns != 0) ctx.write("</tr>");
    }
    finally
    {
      ctx.setState("layout", old);
    }
    ctx.write("</table>");
  }
}
