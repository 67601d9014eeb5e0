/*
 * Turns a crosstab design element into a styled hypercube model for rendering.
 * buildCrosstabStyleSection reads the design's Property elements into the style maps inherited
 * from XslHypercubeModeler. These are global, total, subtotal, per-level header and per-measure
 * maps, keyed by level or measure index. It then builds a tree-decoration element and the row,
 * column and measure field-info maps. Each entry point that takes a design node calls it first,
 * takes the longest select path among those fields as the context path (optionally rewritten for a
 * repeater or given a filter predicate), and builds a tree-model through makeHypercubeModel. The
 * generateModel variants wrap the result in mDomDoc with an xml-stylesheet instruction and, when
 * given data, append the output of running the generated stylesheet over it.
 */
package oracle.apps.xdo.template.online.model.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

public class XslCrosstabModeler extends XslHypercubeModeler
{
    /**
     * Cell width reported by getDefaultCellWidth; starts at "50px" and initCrosstabStyleSection
     * replaces it with the level 0 row width and then the level 0 column width, so a column width
     * wins when both are set.
     */
    String mDefaultCellWidth = "50px";

    public XslCrosstabModeler(
        XslModelContext context, XMLDocument doc, XDOModelStateManager mgr)
    {
        super(context, doc, mgr);
    }

    public String getDefaultCellWidth()
    {
        return mDefaultCellWidth;
    }

    /**
     * Files one total or subtotal property into a global column or row map. sub_k is the key with
     * its "total-" or "subtotal-" prefix already removed. The label map is chosen when "-label"
     * follows the axis name. The stored key is what remains after "column-label-", "column-",
     * "row-label-" or "row-", or the full key k when sub_k is only the axis name. For example
     * "subtotal-column-label-color" gives sub_k "column-label-color" and puts "color" into
     * mGlobalSubtotalColLabelStyle. Keys naming neither axis are dropped.
     */
    private void classifyProperties(String sub_k, String k, String v,
                                    boolean isSubtotal)
    {
        if (sub_k.startsWith("column"))
        {
            Map<String, String> propMap = null;
            // A length under 7 means sub_k has nothing after "column", so there is no suffix to
            // test.
            boolean isLabel =
                sub_k.length() < 7 ? false :
                sub_k.substring(6).startsWith("-label");
            if (isSubtotal)
            {
                propMap =
                        isLabel ? mGlobalSubtotalColLabelStyle :
                        mGlobalSubtotalColStyle;
            }
            else
            {
                propMap =
                        isLabel ? mGlobalTotalColLabelStyle :
                        mGlobalTotalColStyle;
            }

            if (sub_k.length() < 7)
            {
                propMap.put(k, v);
            }
            else if (isLabel)
                     propMap.put(sub_k.substring(13), v);
            else
                     propMap.put(sub_k.substring(7), v);
        }
        else if (sub_k.startsWith("row"))
                 {
        Map<String, String> propMap = null;
        // Same scheme for rows: "row-label-height" has "-label" at offset 3 and keeps "height"
        // from offset 10, while "row-height" keeps "height" from offset 4.
        boolean isLabel =
            sub_k.length() < 5 ? false :
            sub_k.substring(3).startsWith("-label");
        if (isSubtotal)
        {
            propMap =
                    isLabel ? mGlobalSubtotalRowLabelStyle :
                    mGlobalSubtotalRowStyle;
        }
        else
        {
            propMap =
                    isLabel ? mGlobalTotalRowLabelStyle : mGlobalTotalRowStyle;
        }

        if (sub_k.length() < 5)
        {
            propMap.put(k, v);
        }
        else if (isLabel)
                 propMap.put(sub_k.substring(4 + 6), v);
        else
                 propMap.put(sub_k.substring(4), v);
             }
    }

    /**
     * Writes the global, total, subtotal, header and measure style maps to standard output, one
     * after another.
     */
    private void debugPrintMaps()
    {
        System.out.println(mGlobalTotalColLabelStyle);

        System.out.println("/nGlobal: ");
        System.out.println(mGlobalStyle);

        System.out.println("/nGlobalSubtotalColStyle");
        System.out.println(mGlobalSubtotalColStyle);

        System.out.println("/nGlobalTotalColStyle");
        System.out.println(mGlobalTotalColStyle);
        System.out.println(mGlobalTotalColLabelStyle);

        System.out.println("/nGlobalSubtotalRowStyle");
        System.out.println(mGlobalSubtotalRowStyle);

        System.out.println("/nGlobalTotalRowStyle");
        System.out.println(mGlobalTotalRowStyle);

        System.out.println("/nGlobalSubtotalColStyle Label");
        System.out.println(mGlobalSubtotalColLabelStyle);

        System.out.println("/nGlobalTotalColStyle Label");
        System.out.println(mGlobalTotalColLabelStyle);

        System.out.println("/nGlobalSubtotalRowStyle Label");
        System.out.println(mGlobalSubtotalRowLabelStyle);

        System.out.println("/nGlobalTotalRowStyle Label");
        System.out.println(mGlobalTotalRowLabelStyle);

        System.out.println("\n");
        System.out.println("\n SubtotalColStyle");
        System.out.println(mSubtotalColStyle);

        System.out.println("\n SubtotalColLabelStyle");
        System.out.println("\n SubtotalRowStyle");

        System.out.println(mSubtotalRowStyle);

        System.out.println("\n SubtotalRowLabelStyle");

        System.out.println(mMeasureHeaderLabelStyle);
        System.out.println(mMeasureLabelStyle);
        System.out.println(mMeasureHeaderSubtotalLabelStyle);
        System.out.println(mMeasureSubtotalLabelStyle);
        System.out.println(mMeasureHeaderTotalLabelStyle);
        System.out.println(mMeasureTotalLabelStyle);


        System.out.println("\n mColHeaderStyle");
        System.out.println(mColHeaderStyle);

        System.out.println("\n mRowHeaderStyle");
        System.out.println(mRowHeaderStyle);
        System.out.println(mMeasureTotalColStyle);

        System.out.println("\n mColHeaderSubtotalStyle");
        System.out.println(mColHeaderSubtotalStyle);

        System.out.println("\n SubtotalColLabelStyle");

        System.out.println("\n mRowHeaderSubtotalStyle");
        System.out.println(mRowHeaderSubtotalStyle);

        System.out.println(mSubtotalRowStyle);

        System.out.println("\n Measure Style");
        System.out.println(mMeasureStyle);

        System.out.println("\n Measure Subtoal Col Style");
        System.out.println(mMeasureSubtotalColStyle);

        System.out.println("\n Measure Total Col Style");
        System.out.println(mMeasureTotalColStyle);

        System.out.println("\n Measure Subtoal Row Style");
        System.out.println(mMeasureSubtotalRowStyle);

        System.out.println("\n Measure Total Row Style");
        System.out.println(mMeasureTotalRowStyle);

    }

    /**
     * Loads all style state for one crosstab design element. Counts come from descendant
     * RowLabels, ColLabels and RowData elements. Direct Property children supply cell defaults
     * (border, padding, margin) and total or subtotal keys, which go to the global maps. Those
     * maps are then copied per level and per measure, header and measure elements override the
     * copies, and missing total or subtotal widths and heights are filled from neighbouring maps.
     * Each per-index map is its own HashMap copy, so an override on one level or measure leaves
     * the others untouched.
     */
    private void initCrosstabStyleSection(Element crosstab)
    {
        XMLElement cr = (XMLElement)crosstab;
        NodeList rowSectionList = cr.getElementsByTagName("RowLabels");
        NodeList colSectionList = cr.getElementsByTagName("ColLabels");
        NodeList measureSectionList = cr.getElementsByTagName("RowData");

        // The three counts bound every per-level and per-measure loop below, and the n-th
        // RowLabels, ColLabels or RowData element is the source for index n.
        m_rcnt = rowSectionList != null ? rowSectionList.getLength() : 0;
        m_ccnt = colSectionList != null ? colSectionList.getLength() : 0;
        m_mcnt = measureSectionList != null ? measureSectionList.getLength() : 0;

        sLog.info("The shape of the Pivot Table (ROWS, COLS, MEASURES) is (" +
                  m_rcnt + ", " + m_ccnt + ", " + m_mcnt + ")!");


        NodeList nl = ((XMLElement)crosstab).getChildrenByTagName("Property");

        // Total and subtotal keys are held here and classified only after all Property children
        // are read; keys outside these prefixes and border, padding or margin are ignored.
        Map<String, String> gMap = new HashMap<String, String>();
        if (nl != null && nl.getLength() > 0)
        {
            int len = nl.getLength();
            for (int i = 0; i < len; i++)
            {
                String k = ((Element)nl.item(i)).getAttribute("key");
                String v = ((Element)nl.item(i)).getAttribute("value");

                // "subtotal" does not start with "total", so the two prefixes never overlap.
                if (k.startsWith("total") || k.startsWith("subtotal"))
                {
                    gMap.put(k, v);
                }
                else if (k.startsWith("border") || k.startsWith("padding") ||
                         k.startsWith("margin"))
                {
                    if (k.startsWith("margin"))
                    {
                        addMarginProperty(k, v);
                    }
                    else
                        mDefaultCellProperties.put(k, v);
                }
            }
        }

        for (Map.Entry<String, String> ent : gMap.entrySet())
        {
            String k = ent.getKey();
            String v = ent.getValue();

            if (k.startsWith("total"))
            {
                // A key shorter than 7 characters has nothing after "total-", so it is skipped
                // with a warning; "total-row-height" yields sub_k "row-height".
                if (k.length() < 7)
                {
                    sLog.warning("Property key for total must contain at least 7 chars");
                    continue;
                }
                String sub_k = k.substring(6);
                classifyProperties(sub_k, k, v, false);
            }
            else if (k.startsWith("subtotal"))
                  {
            // Likewise the 9-character "subtotal-" prefix is removed, so "subtotal-column-width"
            // yields sub_k "column-width".
            if (k.length() < 10)
            {
                sLog.warning("Property key for total must contain at least 10 chars");
                continue;
            }
            String sub_k = k.substring(9);
            classifyProperties(sub_k, k, v, true);
                  }
            else
            {
                mGlobalStyle.put(k, v);
            }
        }

        // preserve default cell properties and add to total styles
        mDefaultCellProperties.put("vertical-align", "middle");
        // Only the two total label maps receive the default cell properties, which by now include
        // vertical-align middle.
        mGlobalTotalColLabelStyle.putAll(mDefaultCellProperties);
        mGlobalTotalRowLabelStyle.putAll(mDefaultCellProperties);
        // These per-level copies must exist before initRowOrColHeaderMaps runs, because it fetches
        // each level's map from mColHeaderSubtotalStyle or mRowHeaderSubtotalStyle and writes into
        // it.
        initRowOrColPropertyMaps(mGlobalSubtotalColStyle, mSubtotalColStyle,
                                 m_ccnt);
        initRowOrColPropertyMaps(mGlobalSubtotalColLabelStyle,
                                 mColHeaderSubtotalStyle, m_ccnt);
        initRowOrColPropertyMaps(mGlobalSubtotalRowStyle, mSubtotalRowStyle,
                                 m_rcnt);
        initRowOrColPropertyMaps(mGlobalSubtotalRowLabelStyle,
                                 mRowHeaderSubtotalStyle, m_rcnt);
        initRowOrColHeaderMaps(colSectionList, mColHeaderStyle,
                               mColHeaderSubtotalStyle, false);
        initRowOrColHeaderMaps(rowSectionList, mRowHeaderStyle,
                               mRowHeaderSubtotalStyle, true);

        // Level 0 widths set the default cell width; the column check runs second, so a row width
        // of "120px" and a column width of "80px" give "80px".
        Map<String, String> rowStyleMap =
            mRowHeaderStyle.get(new Integer(0));
        if (rowStyleMap != null)
        {
            String rowWidth = rowStyleMap.get("width");
            if (rowWidth != null && rowWidth.length() > 0)
            {
                mDefaultCellWidth = rowWidth;
            }
        }

        Map<String, String> colStyleMap =
            mColHeaderStyle.get(new Integer(0));
        if (colStyleMap != null)
        {
            String colWidth = colStyleMap.get("width");
            if (colWidth != null && colWidth.length() > 0)
            {
                mDefaultCellWidth = colWidth;
            }
        }

        // Get the measure label properties
        NodeList measureLabelList = cr.getElementsByTagName("MeasureHeader");
        // Measure header keys with no total, subtotal or measure-label prefix collect here and
        // seed every measure's mMeasureStyle below.
        Map<String, String> measuresHeaderProps = new HashMap<String, String>();
        if (measureLabelList != null && measureLabelList.getLength() > 0)
        {
            // Only the first MeasureHeader element is read.
            XMLElement propParent = (XMLElement)measureLabelList.item(0);
            NodeList labelPropList =
                propParent.getChildrenByTagName("Property");
            if (labelPropList != null && labelPropList.getLength() > 0)
            {
                int len = labelPropList.getLength();
                for (int i = 0; i < len; i++)
                {
                    String k = ((Element)labelPropList.item(i)).getAttribute("key");
                    String v = ((Element)labelPropList.item(i)).getAttribute("value");


                    // "total-measure-label-text-color" gives sub_k "measure-label-text-color" and
                    // stores "text-color" after dropping the 14-character "measure-label-";
                    // "total-label-color" stores "color" through the "label-" search;
                    // "total-width" stays "width".
                    if (k.startsWith("total"))
                    {
                        if (k.length() < 7)
                        {
                            sLog.warning("Property key for total must contain at least 7 chars");
                            continue;
                        }
                        else
                        {
                            String sub_k = k.substring(6);
                            if (sub_k.startsWith("measure-label-text"))
                                mMeasureHeaderTotalLabelStyle.put(sub_k.substring(14),
                                                                  v);
                            else
                            {
                                // keep only the part after "label-" if present
                                int ind = k.indexOf("label-");
                                if (ind >= 0)
                                    sub_k = k.substring(ind + 6);
                                mMeasureHeaderTotalLabelStyle.put(sub_k, v);
                            }
                        }
                    }
                    else if (k.startsWith("subtotal"))
                          {
                              // Same rules after the 9-character "subtotal-" prefix, writing into
                              // mMeasureHeaderSubtotalLabelStyle.
                              if (k.length() < 10)
                              {
                                  sLog.warning("Property key for total must contain at least 10 chars");
                                  continue;
                              }
                              else
                              {
                                  String sub_k = k.substring(9);
                                  if (sub_k.startsWith("measure-label-text"))
                                      mMeasureHeaderSubtotalLabelStyle.put(sub_k.substring(14),
                                                                           v);
                                  else
                                  {
                                      int ind = k.indexOf("label-");
                                      if (ind >= 0)
                                          sub_k = k.substring(ind + 6);
                                      mMeasureHeaderSubtotalLabelStyle.put(sub_k,
                                                                       v);
                                  }
                              }
                          }
                          else if (k.startsWith("measure-label-"))
                          {
                              // Drops the 14-character "measure-label-" prefix, so
                              // "measure-label-font-size" becomes "font-size".
                              k = k.substring(14);
                              mMeasureHeaderLabelStyle.put(k, v);
                          }
                          else
                          {
                              measuresHeaderProps.put(k, v);
                          }
                }
            }
        }
        else
        {
            sLog.warning("No measure header exists!");
        }

        // Label maps for every measure are created in this first pass because
        // overrideMeasureProperties, called in the second pass, writes into the label, total label
        // and subtotal label maps of its index.
        for (int h = 0; h < m_mcnt; h++)
        {
            Integer index = new Integer(h);
            Map<String, String> propMap =
                new HashMap<String, String>(mMeasureHeaderLabelStyle);
            mMeasureLabelStyle.put(index, propMap);

            propMap =
                    new HashMap<String, String>(mMeasureHeaderSubtotalLabelStyle);
            mMeasureSubtotalLabelStyle.put(index, propMap);

            propMap =
                    new HashMap<String, String>(mMeasureHeaderTotalLabelStyle);
            mMeasureTotalLabelStyle.put(index, propMap);
        }


        // Within each pass the five value maps for index h must be stored before
        // overrideMeasureProperties, which looks them up by the same index.
        for (int h = 0; h < m_mcnt; h++)
        {
            Integer index = new Integer(h);

            Map<String, String> propMap =
                new HashMap<String, String>(measuresHeaderProps);
            mMeasureStyle.put(index, propMap);

            propMap =
                    new HashMap<String, String>(mGlobalTotalColStyle);
            mMeasureTotalColStyle.put(index, propMap);

            propMap =
                    new HashMap<String, String>(mGlobalSubtotalColStyle);
            mMeasureSubtotalColStyle.put(index, propMap);

            propMap =
                    new HashMap<String, String>(mGlobalTotalRowStyle);
            mMeasureTotalRowStyle.put(index, propMap);

            propMap =
                    new HashMap<String, String>(mGlobalSubtotalRowStyle);
            mMeasureSubtotalRowStyle.put(index, propMap);

            overrideMeasureProperties(measureSectionList, mMeasureLabelStyle.get(index),
                                      h);

            //iterate over measure col subtotals and fill not-filled attributes with non-subtotal
            //values

            Map<String, String> measureSubtotalColStyle =
                mMeasureSubtotalColStyle.get(index);
            Map<String, String> measureTotalColStyle =
                mMeasureTotalColStyle.get(index);
            Map<String, String> measureSubtotalRowStyle =
                mMeasureSubtotalRowStyle.get(index);
            Map<String, String> measureTotalRowStyle =
                mMeasureTotalRowStyle.get(index);
            Map<String, String> measureStyle =
                mMeasureStyle.get(index);

            // Width fallback chain: the subtotal column width, else the measure's own width, else
            // "75px". The total column then takes the subtotal column width, which at this point
            // is always non-empty.
            String width = null;
            String subtotalWidth = measureSubtotalColStyle.get("width");

            if (subtotalWidth == null ||
                subtotalWidth.length() == 0)
            {
                width = measureStyle.get("width");
                if (width == null ||
                    width.length() == 0)
                    width = "75px";
                measureSubtotalColStyle.put("width", width);
            }
            String totalWidth = measureTotalColStyle.get("width");

            if (totalWidth == null ||
                totalWidth.length() == 0) // no Total Width specified
            {
                width = measureSubtotalColStyle.get("width");
                measureTotalColStyle.put("width", width);
            }
            // Heights follow a similar chain but have no literal default, so a measure with no
            // height leaves null in both the subtotal and total row maps.
            String subtotalHeight = measureSubtotalRowStyle.get("height");
            if (subtotalHeight == null ||
                subtotalHeight.length() == 0)
            {
                String height = measureStyle.get("height");
                measureSubtotalRowStyle.put("height", height);
            }
            String totalHeight = measureTotalRowStyle.get("height");
            if (totalHeight == null ||
                totalHeight.length() == 0)
            {

                String height = measureSubtotalRowStyle.get("height");
                measureTotalRowStyle.put("height", height);
            }

        }
    }

    /**
     * Gives each of levelCnt levels its own copy of srcMap under keys 0 to levelCnt-1; a count of
     * zero adds nothing.
     */
    private void initRowOrColPropertyMaps(Map<String, String> srcMap,
                                          Map<Integer, Map<String, String>> tgtMap,
                                          int levelCnt)
    {
        for (int i = 0; i < levelCnt; i++)
        {
            Integer index = new Integer(i);
            Map<String, String> propMap =
                new HashMap<String, String>(srcMap);
            tgtMap.put(index, propMap);
        }
    }

    /**
     * Builds a fresh header style map for each level from the Property children of the matching
     * RowLabels or ColLabels element, and adds subtotal-specific keys to that level's existing
     * subtotal map. Requires the subtotal maps to be prefilled for every level, and headerProps to
     * hold at least levelCnt items, which holds when it is the list the counts were taken from.
     */
    private void initRowOrColHeaderMaps(NodeList headerProps,
                                        Map<Integer, Map<String, String>> headerStyleMap,
                                        Map<Integer, Map<String, String>> headerSubtotalStyleMap,
                                        boolean isRow)
    {
        int levelCnt = isRow ? m_rcnt : m_ccnt;
        for (int i = 0; i < levelCnt; i++)
        {
            Integer index = new Integer(i);

            Map<String, String> propSubtotalMap =
                headerSubtotalStyleMap.get(index);

            Map<String, String> propMap =
                new HashMap<String, String>();
            headerStyleMap.put(index, propMap);


            // Level i reads the i-th element in document order.
            Element parent = (Element)headerProps.item(i);
            NodeList prpts = ((XMLElement)parent).getChildrenByTagName("Property");
            if (prpts != null && prpts.getLength() > 0)
            {
                int pcnt = prpts.getLength();
                for (int j = 0; j < pcnt; j++)
                {
                    String k = ((Element)prpts.item(j)).getAttribute("key");
                    String v = ((Element)prpts.item(j)).getAttribute("value");
                    // All three spellings of the subtotal switch are stored under the single key
                    // "subtotal".
                    if (k.equals("subtotal") || k.equals("subtotal-row") ||
                        k.equals("subtotal-column"))
                    {
                        propSubtotalMap.put("subtotal", v);
                    }
                    else if (k.startsWith("subtotal-"))
                          {
                      // strip off the leading "subtotal-"
                      String sub_k = k.substring(9);
                      // "subtotal-label-color" leaves sub_k "label-color", so the subtotal map
                      // gets "color"; a subtotal key without "label-" is kept under its full name
                      // in the regular map.
                      int ind = sub_k.indexOf("label-");
                      if (ind >= 0)
                      {
                          sub_k = sub_k.substring(ind + 6);
                          propSubtotalMap.put(sub_k, v);
                      }
                      else
                          propMap.put(k, v);
                          }
                          else if (k.startsWith("total-"))
                          {
                    // "total-" keys go to the subtotal map with the prefix removed, e.g.
                    // "total-color" becomes "color".
                    propSubtotalMap.put(k.substring(6), v);

                          }
                          else // regular style
                          {
                    propMap.put(k, v);
                    // Regular styles also fill the subtotal map where it has no value yet, so
                    // subtotal labels inherit header styling unless a global subtotal value or an
                    // earlier subtotal key has already set it.
                    if (propSubtotalMap.get(k) == null)
                        propSubtotalMap.put(k, v);
                          }
                }
            }
        }
    }

    /**
     * Applies one RowData element's settings to measure index mindex. The text of its first Field
     * child becomes an XDOFieldInfo registered in mMeasureInfoMap. Its Property children are
     * routed by key prefix into that measure's format info, formula, style, total, subtotal and
     * label maps. The measure maps for mindex must already exist, and the list must have an item
     * at mindex.
     */
    private void overrideMeasureProperties(NodeList measureSections,
                                           Map<String, String> propMap,
                                           Integer mindex)
    {
        XMLElement rowData =
            (XMLElement)measureSections.item(mindex);


        NodeList fList = rowData.getChildrenByTagName("Field");
        XDOFieldInfo fldInfo = null;
        // Without a non-empty Field path no field info is registered, and formula keys then go to
        // the plain style map.
        if (fList != null && fList.getLength() > 0 )
        {
            String fieldPath = 
                ((XMLElement)fList.item(0)).getText();
            if ( fieldPath != null && fieldPath.length() > 0)
            {
                fldInfo = new XDOFieldInfo(fieldPath);
                mMeasureInfoMap.put(mindex, fldInfo);
            }
        }


        NodeList propList = rowData.getChildrenByTagName("Property");
        if (propList != null && propList.getLength() > 0)
        {
            Map<String, String> style = mMeasureStyle.get(mindex);
            Map<String, String> totalColStyle =
                mMeasureTotalColStyle.get(mindex);
            Map<String, String> subtotalColStyle =
                mMeasureSubtotalColStyle.get(mindex);
            Map<String, String> totalRowStyle =
                mMeasureTotalRowStyle.get(mindex);
            Map<String, String> subtotalRowStyle =
                mMeasureSubtotalRowStyle.get(mindex);

            Map<String, String> labelStyle =
                mMeasureLabelStyle.get(mindex);
            Map<String, String> labelTotalStyle =
                mMeasureTotalLabelStyle.get(mindex);
            Map<String, String> labelSubtotalStyle =
                mMeasureSubtotalLabelStyle.get(mindex);

            int len = propList.getLength();
            for (int i = 0; i < len; i++)
            {
                String k = ((Element)propList.item(i)).getAttribute("key");
                String v = ((Element)propList.item(i)).getAttribute("value");
                // When fldInfo is null, a "format..." key skips this branch and reaches the final
                // else, landing in the style map.
                if ( k.startsWith("format") && fldInfo != null  )
                {
                    fldInfo.addFormatInfo(k, v);
                }
                else if (k.startsWith("formula") || k.startsWith("function") || k.startsWith("totalAggregation"))
                {
                    // A value of "total" is turned into "sum" before it is used as the formula.
                    if ( "total".equals(v) )
                        v = "sum";
                    if ( fldInfo != null )
                    {
                      fldInfo.setFormula(v);
                    }
                    else
                    {
                      style.put(k, v);
                    }
                }
                else if (k.startsWith("measure"))
                {
                    // ind + 6 skips "label" plus one separator, so "measure-label-color" (ind 8)
                    // stores "color"; a key without "label" is ignored.
                    int ind = k.indexOf("label");
                    if (ind > 0)
                        labelStyle.put(k.substring(ind + 6), v);
                }
                else if (k.startsWith("total-measure"))
                {
                    // The "total-measure" and "subtotal-measure" tests come before the generic
                    // "total-" and "subtotal-" branches, so measure label keys never reach the row
                    // or column maps.
                    int ind = k.indexOf("label");
                    if (ind > 0)
                        labelTotalStyle.put(k.substring(ind + 6), v);
                }
                else if (k.startsWith("subtotal-measure"))
                {
                    int ind = k.indexOf("label");
                    if (ind > 0)
                        labelSubtotalStyle.put(k.substring(ind + 6), v);
                }
                else if (k.startsWith("total-"))
                {
                    // "total-row-height" stores "height" in the total row map and
                    // "total-column-width" stores "width" in the total column map; other "total-"
                    // keys are dropped.
                    String sub_k = k.substring(6);
                    if (sub_k.startsWith("row-"))
                        totalRowStyle.put(sub_k.substring(4), v);
                    else if (sub_k.startsWith("column-"))
                                 totalColStyle.put(sub_k.substring(7), v);


                }
                else if (k.startsWith("subtotal-"))
                      {
                // Same split for subtotals, after the 9-character "subtotal-" prefix.
                String sub_k = k.substring(9);
                if (sub_k.startsWith("row-"))
                    subtotalRowStyle.put(sub_k.substring(4), v);
                else if (sub_k.startsWith("column-"))
                             subtotalColStyle.put(sub_k.substring(7), v);

                      }
                else
                {
                    style.put(k, v);
                }
            }
        }
    }

    /**
     * Sets the model filter when the design carries one, loads all style state, and returns a
     * tree-decoration element. When the crosstab has direct Property children, the element gets
     * five decorators (global, row, row label, column, column label), each with one tile filled
     * from the matching global or total map. The row, column and measure sections then come from
     * populateSection, whose returned field-info maps are what the callers read afterwards.
     */
    private Element buildCrosstabStyleSection(Element crosstab)
        throws XDOEngineException
    {
        String filterStr =
            BaseNodeHelper.getNodeFilterString((XDOElement)crosstab, mModelMgr.getFieldTypeMap());
        if (filterStr != null && filterStr.length() > 0)
        {
            setModelFilter(filterStr);
        }


        initCrosstabStyleSection(crosstab);
        
        Element styleSection = mXslDoc.createElement("tree-decoration");
        NodeList nl = ((XMLElement)crosstab).getChildrenByTagName("Property");
        if (nl != null && nl.getLength() > 0)
        {
            Element globalDecor = mXslDoc.createElement("decorator");
            styleSection.appendChild(globalDecor);
            Element rowDecor = mXslDoc.createElement("row-decorator");
            styleSection.appendChild(rowDecor);
            Element rowLabelDecor = mXslDoc.createElement("row-label-decorator");
            styleSection.appendChild(rowLabelDecor);
            Element colDecor = mXslDoc.createElement("col-decorator");
            styleSection.appendChild(colDecor);
            Element colLabelDecor = mXslDoc.createElement("col-label-decorator");
            styleSection.appendChild(colLabelDecor);

            Element globalTile = mXslDoc.createElement("tile");
            globalDecor.appendChild(globalTile);
            Element rowTile = mXslDoc.createElement("tile");
            rowDecor.appendChild(rowTile);
            Element rowLabelTile = mXslDoc.createElement("tile");
            rowLabelDecor.appendChild(rowLabelTile);
            Element colTile = mXslDoc.createElement("tile");
            colDecor.appendChild(colTile);
            Element colLabelTile = mXslDoc.createElement("tile");
            colLabelDecor.appendChild(colLabelTile);

            mDecor.applyRCTotalProperties(mGlobalStyle, globalTile);

            // The suffix passed with each map (".R", ".RL", ".C", ".CL") tells row, row label,
            // column and column label totals apart in the decorator output.
            mDecor.applyRTotalProperties(mGlobalTotalRowStyle, rowTile, ".R");
            mDecor.applyRTotalProperties(mGlobalTotalRowLabelStyle, rowLabelTile, ".RL");

            mDecor.applyCTotalProperties(mGlobalTotalColStyle, colTile, ".C");
            mDecor.applyCTotalProperties(mGlobalTotalColLabelStyle, colLabelTile, ".CL");

        }

        // mRowFieldInfoMap and mColFieldInfoMap are assigned only when labels exist; otherwise
        // they keep whatever value they held before.
        NodeList rowLabels = crosstab.getElementsByTagName("RowLabels");
        Element row = (Element)((XMLElement)crosstab).getChildrenByTagName("Row").item(0);
        if (rowLabels != null && rowLabels.getLength() > 0)
        {
            mRowFieldInfoMap = populateSection(row, rowLabels, "row-section", styleSection);
        }
        NodeList colLabels = crosstab.getElementsByTagName("ColLabels");
        Element col = (Element)((XMLElement)crosstab).getChildrenByTagName("Column").item(0);
        if (colLabels != null && colLabels.getLength() > 0)
        {
            mColFieldInfoMap = populateSection(col, colLabels, "col-section", styleSection);
        }

        NodeList crosstabMeasure = crosstab.getElementsByTagName("DataValues");
        NodeList measureItems = crosstab.getElementsByTagName("RowData");

        // With no DataValues or RowData, populateSection still runs with a null parent and list,
        // so mMeasureInfoMap is reassigned on both paths.
        if (crosstabMeasure != null && crosstabMeasure.getLength() > 0 && measureItems.getLength() > 0)
        {
            Element parent = (Element)crosstabMeasure.item(0);
            mMeasureInfoMap = populateSection(parent, measureItems, "measure-section", styleSection);
        }
        else
        {
          mMeasureInfoMap = populateSection(null, null, "measure-section", styleSection);
        }
        return styleSection;
    }

    /**
     * method to help getting fields involved in the RC structure
     * @param designNode
     * @return the longest select path of the row, column and measure fields
     * @throws XDOEngineException
     */
    private String collectModelProperties(XMLElement designNode)
                                       throws XDOEngineException
    {
        if (designNode == null)
        {
            sLog.warning("Design Node if null for generateModel()!");
            return null;
        }

        List<String> colFields = new ArrayList<String>();
        // The longest select path wins across column, row and measure fields, read in that order.
        // On equal length the earlier path stays, since the test is strictly greater. For example
        // a column "/A/B" and a row "/A/B/C" give "/A/B/C". With no select at all the result is
        // the empty string.
        String sel = "";
        if (mColFieldInfoMap != null && mColFieldInfoMap.size() > 0 )
        {
          for (Map.Entry<Integer,XDOFieldInfo> ent : mColFieldInfoMap.entrySet())
          {
            String sel0 = ent.getValue().getSelect();
            if ( sel0 != null )
            {
              if ( sel0.length() > sel.length())
                sel = sel0;
            }
            colFields.add(ent.getValue().getFieldName());
          }
        }

        List<String> rowFields = new ArrayList<String>();
        if ( mRowFieldInfoMap != null )
        {
            for (Map.Entry<Integer,XDOFieldInfo> ent : mRowFieldInfoMap.entrySet())
            {
              String sel0 = ent.getValue().getSelect();
              if ( sel0 != null )
              {
                if ( sel0.length() > sel.length())
                  sel = sel0;
              }
              rowFields.add(ent.getValue().getFieldName());
            }
        }

        List<String> measureFields = new ArrayList<String>();
        if ( mMeasureInfoMap != null )
        {
            for (Map.Entry<Integer,XDOFieldInfo> ent : mMeasureInfoMap.entrySet())
            {
              String sel0 = ent.getValue().getSelect();
              if ( sel0 != null )
              {
                if ( sel0.length() > sel.length())
                  sel = sel0;
              }
      
              XDOFieldInfo fldInfo = ent.getValue();
              measureFields.add(fldInfo.getFieldName());
            }
        }

        return sel;
    }
          
    /**
     * Returns a fragment holding the tree-decoration element followed by the tree-model. Inside a
     * repeater the context path is rewritten. Under current grouping it becomes "current-group()".
     * Otherwise, when intersecting the last binding with the path gives back the binding itself,
     * it becomes ".//" plus the path's last step. A filter predicate, if any, is appended to the
     * rewritten path.
     */
    public XMLDocumentFragment createHypercubeModel(XMLElement designNode,
                                           RepeaterHelper rh)
        throws XDOEngineException
    {
        Element styleSection = buildCrosstabStyleSection(designNode);

        String sel = collectModelProperties(designNode);
        if ( rh != null )
        {
          if ( !rh.isCurrentGrouping() )
          {
            String bind = rh.getLastBinding();
            if ( bind != null && bind.equals(BaseNodeHelper.pathIntersect(bind, sel)))
              sel = ".//"+BaseNodeHelper.getPathEnd(sel);
          }
          else
            sel = "current-group()";
        }
        Map<String, String> fldTypeMap = mModelMgr.getFieldTypeMap();
        String pred =
            XDOFilterHelper.createFilterPredict(designNode, sel, fldTypeMap);
        if ( pred != null && pred.length() > 0 ) 
          sel += pred;

        Element treeModel = makeHypercubeModel(sel);
        XMLDocumentFragment docFrag =
            (XMLDocumentFragment)mXslDoc.createDocumentFragment();
        docFrag.appendChild(styleSection);
        docFrag.appendChild(treeModel);

        return docFrag ;
    }

    /**
     * The returned decoration element is dropped; only the field-info maps that
     * buildCrosstabStyleSection fills are needed by collectModelProperties, and no filter
     * predicate is added to the path.
     */
    public void attachHypercubeModel(XMLElement designNode, Element parent) throws XDOEngineException {
                buildCrosstabStyleSection(designNode);

                        String sel = collectModelProperties(designNode);
            parent.appendChild(makeHypercubeModel(sel));
    }

    /**
     * Generates HyperCube XSL creatiion where compound layout is to be used:
     * variable definitions plus model itself
     * @param designNode
     * @return XMLDocumentFragment
     * @throws XDOEngineException
     */
    public XMLDocumentFragment generateXslModel( XMLElement designNode )
        throws XDOEngineException
    {
        // Building the style section first fills the field-info maps that collectModelProperties
        // reads.
        buildCrosstabStyleSection(designNode);

        String sel = collectModelProperties(designNode);

        XMLDocumentFragment docFrag = createXslFragment(sel);
        return docFrag;
    }

    /**
     * Generates HyperCube XSL creatiion where compound layout is to be used: model itself only
     * @param designNode
     * @return XMLDocument
     * @throws XDOEngineException
     */
    public XMLDocument generateModel(XMLElement designNode)
        throws XDOEngineException
    {
        // A null design node returns null after a console message instead of throwing.
        if (designNode == null)
        {
            System.out.println("Design Node if null for generateModel()!");
            return null;
        }

        setModelID(designNode.getAttribute("id"));

        Element styleSection = buildCrosstabStyleSection(designNode);

        //generate Fields
        List<String> colFields = new ArrayList<String>();
        // Same longest-select rule as collectModelProperties, done inline here.
        String sel = "";
        if (mColFieldInfoMap != null && mColFieldInfoMap.size() > 0 )
        {
            for (Map.Entry<Integer,XDOFieldInfo> ent : mColFieldInfoMap.entrySet())
            {
              String sel0 = ent.getValue().getSelect();
              if ( sel0 != null && sel0.length() > sel.length())
                sel = sel0;
              colFields.add(ent.getValue().getFieldName());
            }
        }
        List<String> rowFields = new ArrayList<String>();
        if ( mRowFieldInfoMap != null )
        {
            for (Map.Entry<Integer,XDOFieldInfo> ent : mRowFieldInfoMap.entrySet())
            {
              String sel0 = ent.getValue().getSelect();
              if ( sel0 != null && sel0.length() > sel.length())
                sel = sel0;
              rowFields.add(ent.getValue().getFieldName());
            }
        }

        List<String> measureFields = new ArrayList<String>();
        if ( mMeasureInfoMap != null )
        {
            for (Map.Entry<Integer,XDOFieldInfo> ent : mMeasureInfoMap.entrySet())
            {
                String sel0 = ent.getValue().getSelect();
                if ( sel0 != null && sel0.length() > sel.length())
                    sel = sel0;
            
                XDOFieldInfo fldInfo = ent.getValue();
                measureFields.add(fldInfo.getFieldName());        
            }
        }
        // The filter predicate is appended before the path is stored as the current context and
        // passed to createXSL.
        Map<String, String> fldTypeMap = mModelMgr.getFieldTypeMap();
        String pred =
            XDOFilterHelper.createFilterPredict(designNode, sel, fldTypeMap);
        if ( pred != null && pred.length() > 0 ) 
          sel += pred;

        setCurrentContextPath(sel);

        // createXSL fills mXslDoc; mDomDoc below receives only the style section and the
        // processing instruction.
        createXSL(sel);

        Element root = mDomDoc.createElement(designNode.getTagName());
        mDomDoc.appendChild(root);

        // Set the decoration XML fragment
        Node imported = mDomDoc.importNode(styleSection, true);
        root.appendChild(imported);

        String piTag = "xml-stylesheet";
        String piVal = "type=\"text/xsl\" href=\"model_presenter.xsl\"" ;

        ProcessingInstruction pi = mDomDoc.createProcessingInstruction(piTag, piVal);

        // The xml-stylesheet instruction is inserted before the root so it sits in the document
        // prolog.
        mDomDoc.insertBefore(pi, root);
        mDecor.populateTableStyle();

        return mDomDoc;

    }

    /**
     * Like the single-argument overload, but also runs the generated stylesheet over dataModel and
     * appends the result under the root, after the style section. A null design node returns null,
     * while a null data stream throws XDOEngineException. No filter predicate is applied here. The
     * row and measure maps are read without null checks, so the design must have produced a row
     * field map through its RowLabels.
     */
    public XMLDocument generateModel(XMLElement designNode,
                                     InputStream dataModel)
        throws XDOEngineException
    {
        if (designNode == null)
        {
            System.out.println("Design Node if null for generateModel()!");
            return null;
        }
        if (dataModel == null)
        {
            throw new XDOEngineException("Data source if null for generateModel()!");
        }
        Element styleSection = buildCrosstabStyleSection(designNode);

        List<String> colFields = new ArrayList<String>();
        String sel = "";
        if (mColFieldInfoMap != null && mColFieldInfoMap.size() > 0 )
        {
          for (Map.Entry<Integer,XDOFieldInfo> ent : mColFieldInfoMap.entrySet())
          {
            String sel0 = ent.getValue().getSelect();
            if ( sel0 != null && sel0.length() > sel.length())
              sel = sel0;
            colFields.add(ent.getValue().getFieldName());
          }
        }
        List<String> rowFields = new ArrayList<String>();
        for (Map.Entry<Integer,XDOFieldInfo> ent : mRowFieldInfoMap.entrySet())
        {
          String sel0 = ent.getValue().getSelect();
          if ( sel0 != null && sel0.length() > sel.length())
            sel = sel0;
          rowFields.add(ent.getValue().getFieldName());
        }

        List<String> measureFields = new ArrayList<String>();
        String func = null;
        String measureFld = null;
        for (Map.Entry<Integer,XDOFieldInfo> ent : mMeasureInfoMap.entrySet())
        {
          String sel0 = ent.getValue().getSelect();
          if ( sel0 != null && sel0.length() > sel.length())
            sel = sel0;
          XDOFieldInfo fldInfo = ent.getValue();
          measureFields.add(fldInfo.getFieldName());
          func = fldInfo.getFuncName();
          measureFld = fldInfo.getFieldName();
        }

        mModelContext.getContextRoot();

        createXSL(sel);

        Element root = mDomDoc.createElement(designNode.getTagName());
        mDomDoc.appendChild(root);

        // Set the decoration XML fragment
        Node imported = mDomDoc.importNode(styleSection, true);
        root.appendChild(imported);

        String piTag = "xml-stylesheet";
        String piVal = "type=\"text/xsl\" href=\"model_presenter.xsl\"" ;

        ProcessingInstruction pi = mDomDoc.createProcessingInstruction(piTag, piVal);

        mDomDoc.insertBefore(pi, root);

        // The transform uses mXslDoc as built by createXSL above, so that call must come first.
        XMLDocumentFragment result =
            XDOXsltHelper.transform(
                mXslDoc, dataModel);
        // adoptNode moves the fragment's ownership to mDomDoc so it can be appended under its
        // root.
        mDomDoc.adoptNode(result);
        root.appendChild(result);
        mDecor.populateTableStyle();

        return mDomDoc;
    }

    /**
     * Applies only mGlobalStyle, to the global tile.
     */
    protected void initGlobalProperties(NodeList nl, Element globalTile, Element rowTile, Element colTile)
    {
        mDecor.applyRCTotalProperties(mGlobalStyle, globalTile);
    }

    /**
     * Builds the tree-model element: an optional xsl variable ctxSet, then grandtotal, a decorator
     * with a label, and the row and column cube nodes. Each cube holds a section node built from
     * its field-info map and grand total label, expanded by makeForEach from level 0.
     */
    public Element makeHypercubeModel(String ctxPath)
    {
        Element tree_model = createElement("tree-model");

        // add variable definition only for non-HTML rendering
        if ( mDecor.getRenderType() != TagDef.HTML )
        {
          // The variable is attached only when the filtered path is non-empty, and for HTML
          // rendering it is never created.
          XMLElement var = (XMLElement)createXslElement("variable", "name", "ctxSet");
          ctxPath = getFilteredContextPath(ctxPath);
          if ( ctxPath != null && ctxPath.length() > 0 )
          {
            var.setAttribute("select", ctxPath);
            tree_model.appendChild(var);
          }
        }

        Element gtotal = createElement("grandtotal");
        tree_model.appendChild(gtotal);

        Element decor = createElement("decorator");
        tree_model.appendChild(decor);

        Element lbl = createElement("label");
        decor.appendChild(lbl);

        Element rowCubeNode = createElement(RCUBE[0]);
        String row_total = getGrandTotalLabel(true);
        Element rD0 = makeSectionNode(mRowFieldInfoMap, rowCubeNode, "row-section", row_total);
        rowCubeNode.appendChild(rD0);
        tree_model.appendChild(rowCubeNode);

        makeForEach(0, rD0, mRowFieldInfoMap, true);

        Element colCubeNode = createElement(CCUBE[0]);
        String col_total = getGrandTotalLabel(false);
        Element cD0 = makeSectionNode(mColFieldInfoMap, colCubeNode, "col-section", col_total);
        colCubeNode.appendChild(cD0);
        tree_model.appendChild(colCubeNode);

        makeForEach(0, cD0, mColFieldInfoMap, false);

        return tree_model;
    }


    /**
     * Creates document fragment for the model
     * @param ctxPath
     * @return XML document fragment "model_definition"
     */
    protected XMLDocumentFragment createXslFragment(String ctxPath)
    {
        DocumentFragment docFrag = getDocument().createDocumentFragment();

        // This ctxSet variable uses the unfiltered path; for non-HTML rendering makeHypercubeModel
        // may add a second ctxSet inside tree-model with the filtered path.
        Element var = createXslElement("variable");
        var.setAttribute("name", "ctxSet");
        var.setAttribute("select", ctxPath);
        setContextRoot(ctxPath);
        docFrag.appendChild(var);

        docFrag.appendChild(makeHypercubeModel(ctxPath));

        return (XMLDocumentFragment)docFrag;
    }


    /**
     * Builds an XSLT 2.0 stylesheet whose single template, matching the root, outputs the
     * tree-model. mXslDoc must not yet have a document element, since a DOM document accepts only
     * one.
     */
    protected XMLDocument createXSL(String ctxPath)
    {
        Element tree_model;

        Element xslTop = createXslElement("stylesheet", "version", "2.0");

        Element template = createXslElement("template", "match", "/");

        tree_model = makeHypercubeModel( ctxPath);

        template.appendChild(tree_model);

        mXslDoc.appendChild(xslTop);
        xslTop.appendChild(template);

        return mXslDoc;
    }

    /**
     * Sums widths over the nested data tree. Each child tagged TagDef.D[level] with no "v"
     * children counts as a subtotal and adds mAggrWidthSubtotal. Any other child adds the width of
     * its own subtree at level+1. An element with no children at this level counts as one measure
     * and adds mAggrWidthMeasure. For example, a subtotal child plus a data child with no deeper
     * level gives mAggrWidthSubtotal + mAggrWidthMeasure, such as 40 + 75 = 115.
     */
    int evaluateWidth(XMLElement elem, int level)
    {
        NodeList nl = elem.getChildrenByTagName(TagDef.D[level]);
        int cum = 0;
        if (nl != null && nl.getLength() > 0)
        {
            int len = nl.getLength();
            for (int i = 0; i < len; i++)
            {
                XMLElement child = (XMLElement)nl.item(i);
                NodeList vl = child.getChildrenByTagName("v");
                if (vl == null || vl.getLength() == 0) //subtotal
                {
                    cum += mAggrWidthSubtotal;
                }
                else // data
                {
                    cum += evaluateWidth(child, level + 1);
                }
            }
        }
        else // no deeper level: measure width
        {
            cum += mAggrWidthMeasure;
        }

        return cum;
    }

    /**
     * Overrides the parent's column-width step with an empty body, so no widths are written to the
     * table here.
     */
    @Override
      void generateColumnWidths(Element table) {
      }

   
}
