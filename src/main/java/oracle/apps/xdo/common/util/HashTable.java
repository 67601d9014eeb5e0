package oracle.apps.xdo.common.util;

import java.util.Hashtable;

/**
 * Hash table of the engine.
 */
public class HashTable extends Hashtable
{
  public HashTable()
  {
    super();
  }

  public HashTable(int initialCapacity)
  {
    super(initialCapacity);
  }
}
