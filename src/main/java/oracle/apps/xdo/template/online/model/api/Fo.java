/*
 * Lookup table from XSL-FO element local name to a Type with a sequence id between 810 and 854.
 * Four ids (834, 835, 838, 840) equal those of Elem's Table, TableHeader, TableBody and
 * TableFooter, while the Type classes are distinct.
 */
package oracle.apps.xdo.template.online.model.api;

import java.util.Hashtable;

// Fo - element types of the XSL-FO result
public interface Fo
{
  /**
   * Maps XSL-FO local names to Type.
   */
  public static final Hashtable mMap = new FoMap();

  /**
   * Taken from the table rather than built, so it is the same object as
   * mMap.get("instream-foreign-object"); this relies on mMap being declared above it.
   */
  public final static Type INSTREAM_FOREIGN_OBJECT = (Type)mMap.get("instream-foreign-object");

  final static class Type
  {
    String mType;
    int    mIntSeqId;
    public Type(String typeName, int seqId)
    {
      mIntSeqId = seqId;
      mType = typeName;
    }
    public int getSeqId()
    {
      return mIntSeqId;
    }
    public String getTypeName()
    {
      return mType;
    }
    public String toString()
    {
      return mType;
    }
  }

  static class FoMap extends Hashtable
  {
    private void add(String name, int seqId)
    {
      super.put(name, new Type(name, seqId));
    }
    public FoMap()
    {
      add("root", 810);
      add("layout-master-set", 812);
      add("simple-page-master", 814);
      add("region-before", 816);
      add("region-body", 818);
      add("region-after", 820);
      add("page-sequence", 822);
      add("title", 824);
      add("static-content", 826);
      add("flow", 828);
      add("block", 830);
      add("inline", 832);
      add("table", 834);
      add("table-header", 835);
      add("table-body", 838);
      add("table-footer", 840);
      add("table-column", 842);
      add("table-row", 844);
      add("table-cell", 846);
      add("instream-foreign-object", 848);
      add("external-graphic", 850);
      add("horizontal-break-table", 854);
    }
  }
}
