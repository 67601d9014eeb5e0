/* Stand-in for outside code that can't be had: the web-service client library's value of a complex type. */
package oracle.webservices.mdds.adt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of child elements (String, Number, Date, ComplexNode, ArrayNode or null) and attributes by
 * name, and the text content.
 */
public class ComplexNode
{
  private final Map mParts = new LinkedHashMap();
  private final Map mAtts = new LinkedHashMap();
  private String mContent;

  public void setPart(String name, Object value)
  {
    mParts.put(name, value);
  }

  public boolean hasPart(String name)
  {
    return mParts.containsKey(name);
  }

  public Object getPart(String name)
  {
    return mParts.get(name);
  }

  public void setAtt(String name, Object value)
  {
    mAtts.put(name, value);
  }

  public Map getAtts()
  {
    return mAtts;
  }

  public void setContent(String content)
  {
    mContent = content;
  }

  public String getContent()
  {
    return mContent;
  }
}
