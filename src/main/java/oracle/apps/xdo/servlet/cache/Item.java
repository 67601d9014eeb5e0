package oracle.apps.xdo.servlet.cache;

import java.io.Serializable;

/**
 * One cache entry: a key and its value, both serializable so a store can write them to disk.
 */
public class Item implements Serializable
{
  private Serializable m_key;
  private Serializable m_value;

  public Item(Serializable key, Serializable value)
  {
    m_key = key;
    m_value = value;
  }

  public Serializable getKey()
  {
    return m_key;
  }

  public Serializable getValue()
  {
    return m_value;
  }
}
