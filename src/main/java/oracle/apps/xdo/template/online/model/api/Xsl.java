/*
 * Names the XSL element kinds used to model a stylesheet. Each Type pairs an element's local name
 * with a fixed sequence id, and XslMap, shared through mMap, finds a Type by that local name.
 */
package oracle.apps.xdo.template.online.model.api;

import java.util.Hashtable;

// Xsl - Xql abstractions for a stylesheet
public interface Xsl
{
  public static final String NS_PREFIX = "xsl";
  public static final XslMap mMap = new XslMap();

  final static class Type
  {
    static Hashtable mMap;
    String mType;
    int    mIntSeqId;
    static int mIntSeqCount = 101;
    /**
     * The id is set by the caller rather than counted, so ids need not follow declaration order:
     * IF has 528 while SORT, declared after it, has 524.
     */
    public Type(String typeName, int seqId)
    {
      mIntSeqId = seqId;
      mType = typeName;
    }
    public int getSeqId()
    {
      return mIntSeqId;
    }
    public String toString() 
    { 
      return mType; 
    }
    public final static Type STYLESHEET = new Type("stylesheet", 510);
    public final static Type PARAM = new Type("param", 512);
    public final static Type VARIABLE = new Type("variable", 514);
    public final static Type TEMPLATE = new Type("template", 516);
    public final static Type FOR_EACH = new Type("for-each", 518);
    public final static Type FOR_EACH_GROUP =
      new Type("for-each-group", 520);
    public final static Type VALUE_OF = new Type("value-of", 522);
    public final static Type IF = new Type("if", 528);
    public final static Type SORT = new Type("sort", 524);
    public final static Type COPY = new Type("copy", 526);
    public final static Type OUTPUT = new Type("output", 530);

  }

  /**
   * Keys are local names without the NS_PREFIX, and Hashtable matches the exact string. For
   * example, "for-each" returns FOR_EACH (id 518), but "xsl:for-each" returns null.
   */
  static class XslMap extends Hashtable
  {
    public XslMap()
    {
      super.put("stylesheet", Type.STYLESHEET);
      super.put("param", Type.PARAM);
      super.put("variable", Type.VARIABLE);
      super.put("template", Type.TEMPLATE);
      super.put("for-each", Type.FOR_EACH);
      super.put("for-each-group", Type.FOR_EACH_GROUP);
      super.put("value-of", Type.VALUE_OF);
      super.put("if", Type.IF);
      super.put("sort", Type.SORT);
      super.put("output", Type.OUTPUT);
    }
  }
}
