/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cabo.ui.data.BoundValue;

/**
 * Node with one attribute map (keyed by AttributeKey; values may be BoundValues resolved at render
 * time), indexed children in the order added and named children.
 */
public class BaseMutableUINode implements UINode
{
  private final String _localName;
  private final Map<AttributeKey, Object> _attrs = new HashMap<AttributeKey, Object>();
  private final List<UINode> _indexed = new ArrayList<UINode>();
  private final Map<String, UINode> _named = new HashMap<String, UINode>();

  public BaseMutableUINode(String localName)
  {
    _localName = localName;
  }

  public String getLocalName() { return _localName; }

  public int getIndexedChildCount(RenderingContext ctx) { return _indexed.size(); }

  public UINode getIndexedChild(RenderingContext ctx, int i) { return _indexed.get(i); }

  public void addIndexedChild(UINode child) { _indexed.add(child); }

  public void addIndexedChild(int i, UINode child) { _indexed.add(i, child); }

  public UINode getNamedChild(String name) { return _named.get(name); }

  public void setNamedChild(String name, UINode child)
  {
    if (child == null) _named.remove(name); else _named.put(name, child);
  }

  public Object getAttributeValue(AttributeKey key) { return _attrs.get(key); }

  public Object getAttributeValue(String name)
  {
    return _attrs.get(AttributeKey.getAttributeKey(name));
  }

  /** The value, with a BoundValue resolved against the context. */
  public Object getAttributeValue(RenderingContext ctx, AttributeKey key)
  {
    Object v = _attrs.get(key);
    if (v instanceof BoundValue) v = ((BoundValue) v).getValue(ctx);
    return v;
  }

  public void setAttributeValue(AttributeKey key, Object value)
  {
    if (value == null) _attrs.remove(key); else _attrs.put(key, value);
  }

  public void setAttributeValue(String name, Object value)
  {
    setAttributeValue(AttributeKey.getAttributeKey(name), value);
  }

  /** Names of the attributes set, for renderers that copy them all. */
  protected Iterable<AttributeKey> getAttributeKeys() { return new ArrayList<AttributeKey>(_attrs.keySet()); }

  public void setRendered(boolean rendered)
  {
    setAttributeValue(UIConstants.RENDERED_ATTR, Boolean.valueOf(rendered));
  }

  public boolean isRendered(RenderingContext ctx)
  {
    return toBoolean(getAttributeValue(ctx, UIConstants.RENDERED_ATTR), true);
  }

  /** Boolean or "true"/"false" string; anything else gives the default. */
  public static boolean toBoolean(Object v, boolean def)
  {
    if (v instanceof Boolean) return ((Boolean) v).booleanValue();
    if (v != null)
    {
      String s = v.toString().trim();
      if ("true".equalsIgnoreCase(s)) return true;
      if ("false".equalsIgnoreCase(s)) return false;
    }
    return def;
  }

  /**
   * Renders the node unless rendered is false; a node left out that has an id writes an empty
   * placeholder, so a later partial-page update can replace it.
   */
  public void render(RenderingContext ctx) throws IOException
  {
    ServletRenderingContext sc = (ServletRenderingContext) ctx;
    Object idv = getAttributeValue(ctx, AttributeKey.getAttributeKey("id"));
    String id = (idv == null) ? null : idv.toString();
    boolean entered = sc.enterNode(id);
    try
    {
      if (isRendered(ctx))
        renderContent(sc);
      else if (id != null)
        sc.write("<span id=\"" + ServletRenderingContext.escape(id) + "\"></span>");
    }
    finally
    {
      sc.leaveNode(entered);
    }
  }

  protected void renderContent(ServletRenderingContext ctx) throws IOException
  {
    renderIndexedChildren(ctx);
  }

  protected void renderIndexedChildren(ServletRenderingContext ctx) throws IOException
  {
    for (int i = 0; i < _indexed.size(); i++)
      _indexed.get(i).render(ctx);
  }
}
