/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.AttributeKey;
import oracle.cabo.ui.BaseMutableUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.action.FirePartialAction;
import oracle.cabo.ui.data.DataBoundValue;

/**
 * Base of the beans: the setters store attributes by name in the node's one attribute map; the
 * HTML helpers write id, class, style, title and the "on..." handlers of a bean.
 */
public class BaseWebBean extends BaseMutableUINode implements UIConstants
{
  public BaseWebBean(String localName) { super(localName); }

  public BaseWebBean() { super(null); }

  // ---- setters shared by the beans ---------------------------------------

  public void setID(String id) { setAttributeValue("id", id); }

  public void setStyleClass(String styleClass) { setAttributeValue("styleClass", styleClass); }

  public void setInlineStyle(CSSStyle style) { setAttributeValue("inlineStyle", style); }

  public static void setInlineStyle(BaseMutableUINode node, CSSStyle style)
  {
    node.setAttributeValue("inlineStyle", style);
  }

  public void setShortDesc(String desc) { setAttributeValue(SHORT_DESC_ATTR, desc); }

  public void setText(String text) { setAttributeValue(TEXT_ATTR, text); }

  public void setTextBinding(String key) { setAttributeValue(TEXT_ATTR, new DataBoundValue(key)); }

  public void setName(String name) { setAttributeValue(NAME_ATTR, name); }

  public void setDestination(String destination) { setAttributeValue(DESTINATION_ATTR, destination); }

  public void setDisabled(boolean disabled) { setAttributeValue(DISABLED_ATTR, Boolean.valueOf(disabled)); }

  public void setReadOnly(boolean readOnly) { setAttributeValue(READ_ONLY_ATTR, Boolean.valueOf(readOnly)); }

  public void setOnClick(String js) { setAttributeValue("onClick", js); }

  public void setOnChange(String js) { setAttributeValue("onChange", js); }

  public void setPrimaryClientAction(FirePartialAction action) { setAttributeValue("primaryClientAction", action); }

  public void setWidth(String width) { setAttributeValue("width", width); }

  public void setHAlign(String hAlign) { setAttributeValue(H_ALIGN_ATTR, hAlign); }

  public void setVAlign(String vAlign) { setAttributeValue("vAlign", vAlign); }

  public void setSummary(String summary) { setAttributeValue("summary", summary); }

  /** A text child. */
  public void addIndexedChild(String text) { addIndexedChild(new TextNode(text)); }

  // ---- render helpers ----------------------------------------------------

  protected Object attr(RenderingContext ctx, String name)
  {
    return getAttributeValue(ctx, AttributeKey.getAttributeKey(name));
  }

  protected String str(RenderingContext ctx, String name)
  {
    Object v = attr(ctx, name);
    return (v == null) ? null : v.toString();
  }

  protected boolean bool(RenderingContext ctx, String name, boolean def)
  {
    return toBoolean(attr(ctx, name), def);
  }

  protected int integer(RenderingContext ctx, String name, int def)
  {
    Object v = attr(ctx, name);
    if (v instanceof Number) return ((Number) v).intValue();
    try { return (v == null) ? def : Integer.parseInt(v.toString().trim()); }
    catch (NumberFormatException e) { return def; }
  }

  /** Event handlers: every "on..." attribute (lower-cased), plus the primary client action. */
  protected Map<String, String> handlers(ServletRenderingContext ctx)
  {
    Map<String, String> h = new LinkedHashMap<String, String>();
    for (AttributeKey key : getAttributeKeys())
    {
      String n = key.getAttributeName();
      if (n.length() > 2 && n.regionMatches(true, 0, "on", 0, 2) && attr(ctx, n) instanceof String)
        addHandler(h, n.toLowerCase(), str(ctx, n));
    }
    Object action = attr(ctx, "primaryClientAction");
    if (action instanceof FirePartialAction)
      addHandler(h, primaryEvent(), ((FirePartialAction) action).getScript(ctx, str(ctx, "id")));
    return h;
  }

  protected static void addHandler(Map<String, String> h, String event, String js)
  {
    if (js == null || js.length() == 0) return;
    String old = h.get(event);
    h.put(event, (old == null) ? js : old + ";" + js);
  }

  /** The HTML event the primary client action runs on. */
  protected String primaryEvent() { return "onclick"; }

  protected String style(RenderingContext ctx)
  {
    Object inline = attr(ctx, "inlineStyle");
    String raw = str(ctx, "style");
    String s = (inline == null ? "" : inline.toString()) + (raw == null ? "" : raw);
    return (s.length() == 0) ? null : s;
  }

  /** Writes "&lt;tag" with id, class, style, title and handlers (the caller closes the tag). */
  protected void startTag(ServletRenderingContext ctx, String tag) throws IOException
  {
    startTag(ctx, tag, true);
  }

  /** startTag for renderers outside the bean. */
  public void renderStart(ServletRenderingContext ctx, String tag) throws IOException
  {
    startTag(ctx, tag, true);
  }

  protected void startTag(ServletRenderingContext ctx, String tag, boolean withId) throws IOException
  {
    startTag(ctx, tag, withId, true);
  }

  protected void startTag(ServletRenderingContext ctx, String tag, boolean withId, boolean withHandlers)
    throws IOException
  {
    ctx.write("<" + tag);
    if (withId) ctx.writeAttribute("id", str(ctx, "id"));
    ctx.writeAttribute("class", str(ctx, "styleClass"));
    ctx.writeAttribute("style", style(ctx));
    ctx.writeAttribute("title", str(ctx, "shortDesc"));
    if (withHandlers) writeHandlers(ctx, handlers(ctx));
  }

  protected static void writeHandlers(ServletRenderingContext ctx, Map<String, String> h) throws IOException
  {
    for (Map.Entry<String, String> e : h.entrySet())
      ctx.writeAttribute(e.getKey(), e.getValue());
  }

  /** The stand-in's style sheet and script, once per page. */
  public static void writeAssets(ServletRenderingContext ctx) throws IOException
  {
    String base = (ctx.getServletRequest() == null) ? "" : ctx.getServletRequest().getContextPath();
    if (ctx.firstTime("uix.css"))
      ctx.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + base + "/cabo/uix.css\"/>\n");
    if (ctx.firstTime("uix.js"))
      ctx.write("<script type=\"text/javascript\" src=\"" + base + "/cabo/uix.js\"></script>\n");
  }

  /** Plain text child. */
  public static class TextNode implements UINode
  {
    private final String _text;

    public TextNode(String text) { _text = text; }

    public String getLocalName() { return null; }

    public int getIndexedChildCount(RenderingContext ctx) { return 0; }

    public UINode getIndexedChild(RenderingContext ctx, int i) { throw new IndexOutOfBoundsException(); }

    public Object getAttributeValue(RenderingContext ctx, AttributeKey key) { return null; }

    public void render(RenderingContext ctx) throws IOException
    {
      ((ServletRenderingContext) ctx).writeText(_text);
    }
  }
}
