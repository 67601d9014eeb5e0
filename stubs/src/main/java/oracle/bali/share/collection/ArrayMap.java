/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.bali.share.collection;

import java.util.LinkedHashMap;

public class ArrayMap extends LinkedHashMap<Object, Object>
{
  public ArrayMap(int size) { super(size); }
}
