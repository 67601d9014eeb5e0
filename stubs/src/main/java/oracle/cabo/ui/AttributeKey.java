/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui;

import java.util.concurrent.ConcurrentHashMap;

/** Attribute name, one instance per name. */
public final class AttributeKey
{
  private static final ConcurrentHashMap<String, AttributeKey> KEYS =
    new ConcurrentHashMap<String, AttributeKey>();
  private final String _name;

  private AttributeKey(String name) { _name = name; }

  public static AttributeKey getAttributeKey(String name)
  {
    AttributeKey key = KEYS.get(name);
    if (key == null)
    {
      KEYS.putIfAbsent(name, new AttributeKey(name));
      key = KEYS.get(name);
    }
    return key;
  }

  public String getAttributeName() { return _name; }

  public String toString() { return _name; }
}
