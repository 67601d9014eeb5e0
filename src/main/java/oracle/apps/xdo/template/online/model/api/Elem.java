/*
 * Two lookup tables for report design elements: mMap from canonical name to a Type with its
 * sequence id, and aliasMap from each tag accepted in a design to the canonical name. A tag
 * resolves in two steps, aliasMap then mMap, e.g. "totalRow" to "Row" to id 54. AliasMap is built
 * from mMap's keys, so mMap must be declared first. Unlike Chart.Type, these Types do not register
 * themselves.
 */
package oracle.apps.xdo.template.online.model.api;

import java.util.Hashtable;

// Elem - element types of the report design model, and the design tags that alias them
public interface Elem
{
  /**
   * Maps canonical element names to Type.
   */
  public static final Hashtable mMap = new ElemMap();
  /**
   * Maps design tags to canonical element names.
   */
  public static final Hashtable aliasMap = new AliasMap();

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

  static class ElemMap extends Hashtable
  {
    private void add(String name, int seqId)
    {
      super.put(name, new Type(name, seqId));
    }
    public ElemMap()
    {
      add("Element", 40);
      add("Report", 42);
      add("Property", 44);
      add("Page", 46);
      add("Body", 48);
      add("Header", 50);
      add("Footer", 51);
      add("LayoutGrid", 52);
      add("Row", 54);
      add("Cell", 312);
      add("Column", 58);
      add("PageBreak", 70);
      add("IMG", 72);
      add("TextBox", 86);
      add("Image", 88);
      add("repeatWith", 90);
      add("repeatSection", 91);
      add("binding", 92);
      add("Chart", 202);
      add("Graph", 204);
      add("ColLabels", 208);
      add("RowLabels", 210);
      add("DataValues", 212);
      add("RowData", 214);
      add("Label", 310);
      add("ImageSize", 322);
      add("LocalGridData", 398);
      add("Crosstab", 833);
      add("Table", 834);
      add("TableHeader", 835);
      add("HeaderCell", 836);
      add("ColumnCell", 837);
      add("TableBody", 838);
      add("TableFooter", 840);
      add("Field", 847);
      add("U", 902);
      add("B", 904);
      add("I", 912);
      add("FONT", 914);
      add("BR", 930);
      add("P", 940);
      add("SPAN", 944);
      add("DIV", 948);
    }
  }

  static class AliasMap extends Hashtable
  {
    public AliasMap()
    {
      // Each canonical name maps to itself, and all-upper-case names of four letters or fewer
      // (IMG, U, B, I, FONT, BR, P, SPAN, DIV) also get a lower-case alias.
      for (Object name : mMap.keySet())
      {
        super.put(name, name);
        // rich-text tags are also written in lower case
        if (((String)name).length() <= 4 && ((String)name).toUpperCase().equals(name))
          super.put(((String)name).toLowerCase(), name);
      }
      // Drops only the alias; "Element" stays in mMap, so no design tag resolves to it.
      super.remove("Element");
      // Design tags with no Type of their own reuse an existing one, and several may share a
      // target, as totalRow and CrosstabRow both give Row.
      super.put("ReportHeader", "Header");
      super.put("ReportFooter", "Footer");
      super.put("totalRow", "Row");
      super.put("CrosstabRow", "Row");
      super.put("CrosstabColumn", "Column");
      super.put("ColumnHeader", "ColLabels");
      super.put("RowHeader", "RowLabels");
      super.put("CrosstabMeasure", "DataValues");
      super.put("MeasureItem", "RowData");
      super.put("DataField", "Field");
    }
  }
}
