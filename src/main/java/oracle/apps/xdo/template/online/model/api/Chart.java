/*
 * Named chart element types, each with a sequence id, and a lookup table from name to type. Every
 * Type constructor puts itself into mMap, so initialising the interface fills mMap with all 24
 * constants; mMap.get("Y1Axis") then gives Y1AXIS with id 356. Some ids equal those in Elem (Graph
 * 204, ImageSize 322, LocalGridData 398), but the Type classes are distinct.
 */
package oracle.apps.xdo.template.online.model.api;

import java.util.Hashtable;

// Chart - element types of the chart description handed to the graph renderer
public interface Chart
{
  /**
   * Maps chart element names to Type.
   */
  public static final Hashtable mMap = new Hashtable();

  public final static Type TITLE = new Type("Title", 352);
  public final static Type SERIES_ITEMS = new Type("SeriesItems", 420);
  public final static Type SERIES = new Type("Series", 410);
  public final static Type O1TITLE = new Type("O1Title", 344);
  public final static Type O1AXIS = new Type("O1Axis", 332);
  public final static Type O1TICK_LABEL = new Type("O1TickLabel", 340);
  public final static Type LEGEND_AREA = new Type("LegendArea", 324);
  public final static Type LEGEND_TEXT = new Type("LegendText", 326);
  public final static Type BACKGROUND = new Type("Background", 320);
  public final static Type PLOT_AREA = new Type("PlotArea", 348);
  public final static Type MARKER_TEXT = new Type("MarkerText", 328);
  public final static Type X1MAJOR_TICK = new Type("X1MajorTick", 354);
  public final static Type Y1AXIS = new Type("Y1Axis", 356);
  public final static Type Y2AXIS = new Type("Y2Axis", 372);
  public final static Type Y1TICK_LABEL = new Type("Y1TickLabel", 364);
  public final static Type Y2TICK_LABEL = new Type("Y2TickLabel", 380);
  public final static Type Y1TITLE = new Type("Y1Title", 368);
  public final static Type Y2TITLE = new Type("Y2Title", 384);
  public final static Type Y1MAJOR_TICK = new Type("Y1MajorTick", 360);
  public final static Type Y2MAJOR_TICK = new Type("Y2MajorTick", 376);
  public final static Type GRAPH = new Type("Graph", 204);
  public final static Type GRAPH_FONT = new Type("GraphFont", 386);
  public final static Type IMAGE_SIZE = new Type("ImageSize", 322);
  public final static Type LOCAL_GRID_DATA = new Type("LocalGridData", 398);

  final static class Type
  {
    String mType;
    int    mIntSeqId;
    public Type(String typeName, int seqId)
    {
      mIntSeqId = seqId;
      mType = typeName;
      // Needs mMap to exist already, which holds because its declaration precedes the constants; a
      // second Type with the same name would replace the first entry.
      mMap.put(typeName, this);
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
}
