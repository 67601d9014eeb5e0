/*
 * Contract for a bounded, expiring cache of Entry objects under arbitrary keys, with a default
 * capacity of 1000 entries.
 */
package oracle.apps.xdo.servlet.data.server;

public interface Cache
{
  public static final int DEFAULT_CAPACITY = 1000;
  public static final int DEFAULT_CACHE_EXPIRATION_TIME = 1800000; // 1/2 hour
  
  public abstract void clean();
  public abstract Entry get(Object datakey);
  public abstract void put(Object datakey, Entry data);
  public abstract void remove(Object datakey);
  public abstract int size();
  public abstract int capacity();
  public Entry createNewEntry(Object key);

}
