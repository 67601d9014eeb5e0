/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.form;

import java.io.IOException;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.BaseWebBean;

/** Text field (input, password or textarea when rows &gt; 1). */
public class TextInputBean extends BaseWebBean
{
  public TextInputBean() { super("textInput"); }

  public TextInputBean(String name)
  {
    this();
    setName(name);
  }

  public TextInputBean(String name, String text, int columns, int rows)
  {
    this(name);
    setText(text);
    setColumns(columns);
    setRows(rows);
  }

  public void setColumns(int columns) { setAttributeValue("columns", Integer.valueOf(columns)); }

  public void setRows(int rows) { setAttributeValue("rows", Integer.valueOf(rows)); }

  public void setMaximumLength(int max) { setAttributeValue("maximumLength", Integer.valueOf(max)); }

  public void setSecret(boolean secret) { setAttributeValue("secret", Boolean.valueOf(secret)); }

  public void setOnKeyPress(String js) { setAttributeValue("onKeyPress", js); }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    renderField(ctx, str(ctx, "text"));
  }

  protected void renderField(ServletRenderingContext ctx, String text) throws IOException
  {
    int rows = integer(ctx, "rows", 1);
    boolean textarea = rows > 1;
    startTag(ctx, textarea ? "textarea" : "input");
    ctx.writeAttribute("name", ctx.getFieldName(str(ctx, "name")));
    if (textarea)
    {
      ctx.writeAttribute("rows", String.valueOf(rows));
      ctx.writeAttribute("cols", str(ctx, "columns"));
    }
    else
    {
      ctx.writeAttribute("type", bool(ctx, "secret", false) ? "password" : "text");
      ctx.writeAttribute("size", str(ctx, "columns"));
      ctx.writeAttribute("value", text == null ? "" : text);
    }
    ctx.writeAttribute("maxlength", str(ctx, "maximumLength"));
    if (bool(ctx, "readOnly", false)) ctx.write(" readonly");
    if (bool(ctx, "disabled", false)) ctx.write(" disabled");
    if (textarea)
    {
      ctx.write(">");
      ctx.writeText(text);
      ctx.write("</textarea>");
    }
    else
      ctx.write("/>");
  }
}
