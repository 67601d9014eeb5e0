/*
 * Turns a layout description of row labels, column labels, measure labels and row data into model
 * elements for an XSL pivot table. These elements are field info objects, decorator tiles, CSS
 * property lists and XSLT grouping loops. For each section, populateSection hands every element to
 * deriveFieldInfo: makeSectionFieldInfo reads the element's binding, classifyProperties builds
 * tiles seeded with default properties, and processSectionProperties hangs those tiles under a
 * decorator and records merged CSS lists in mStylePropertyMap, keyed by table id and style class.
 * makeForEach then recursively nests xsl:for-each-group loops over the row or column fields,
 * emitting aggregates, grand totals, subtotals and width children. It reads measure info from
 * mMeasureInfoMap, and style maps and counters shared with the parent modeler are read and filled
 * throughout.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/***************************************************************************
 * Abstract class for XSL Hypercube modelers
 ***************************************************************************/
public abstract class XslHypercubeModeler extends XDOXslModeler
{

  protected static String sDefaultMeasure = "default measure";
  protected static Logger sLog =
    XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");

  String mDefaultMeasureCellWidth = "50px";
  /**
   * Added once per measure to every width built by the two-argument addWidthChild, so it scales
   * with the number of measures rather than being added once.
   */
  protected int mBorderWidth = 1;
  /**
   * Fallback used by both addWidthChild overloads whenever a caller passes a width of 0.
   */
  protected int mCellWidthDefault = 50; //default column width
  /**
   * Running sums over measures of field, subtotal and grand-total widths, increased by
   * populateSection each time it handles a measure section.
   */
  int mAggrWidthMeasure = 0;
  int mAggrWidthSubtotal = 0;
  int mAggrWidthGrandtotal = 0;
  /**
   * Filled with three summary property keys by the constructor.
   */
  Set<String> mExcludedSummaryProperties = new TreeSet<String>();
  //the areas used to assemble css style
  Map<String, String> mStyleNameMap = new HashMap<String, String>();
  Map<String, Map<Integer, Map<String, String>>> mSectionTotalPropertyMap   = new HashMap<String, Map<Integer, Map<String, String>>>();
  /**
   * Maps a measure label type to the class prefix used by applyMeasureLabelProperties, which
   * appends the 1-based measure index, so the subtotal label of the second measure gets class
   * "MLST2".
   */
  Map<String, String> mTileTypeMap = new HashMap<String, String>();
  XslHypercubeDecorator mDecor = null;

  /**
   * Generate the column widths under the given element
   */
  abstract void generateColumnWidths(Element root);

  //Currently set it here. TODO: external CSS property map
  protected XslHypercubeModeler(XslModelContext modelContext, XMLDocument xslDoc,
                             XDOModelStateManager mgr)
  {
    super(modelContext, xslDoc, mgr);
    mExcludedSummaryProperties.add("total");
    mExcludedSummaryProperties.add("total-text");
    mExcludedSummaryProperties.add("totalAggregation");

    // Class prefixes per section name; processSectionProperties appends the 1-based level, so
    // row-section level 1 becomes ".R2" in the CSS key.
    mStyleNameMap.put("measure-section", ".M");
    mStyleNameMap.put("row-section", ".R");
    mStyleNameMap.put("col-section", ".C");

    mTileTypeMap.put("tile", "ML");
    mTileTypeMap.put("subtotal", "MLST");
    mTileTypeMap.put("grandtotal", "MLGT");

    // The decorator receives this modeler as well as the render type; initHeaderStyle and
    // processSectionProperties branch on that render type.
    mDecor = new XslHypercubeDecorator(modelContext.getRenderType(), this);

  }

  /**
   * Set default cell border width. By default it is 1 px. 
   * Cell width =: user specified value + border width * number
   * of measure
   * if measure cell width is not defined, then cell width
   * defaults to mCellWidthDefault + border width * number of measure
   */
  public void setDefaultCellBorderWidth(int w)
  {
    // Only widths computed after this call change, because addWidthChild reads the field each time
    // it runs.
    mBorderWidth = w;
  }


  public int getDefaultCellBorderWidth()
  {
    return mBorderWidth;
  }

  /**
   * Assemble Column width string as 
   * px + borderwidth * number of measure
   */
  protected void addWidthChild(Element parent, int width)
  {
    // Example: width 0, border 1 and 3 measures give 50 + 1*3 = 53, written as the text "53" in a
    // new <width> child with no unit.
    int numMeasure = getNumberOfMeasures();
    //if no width is defined, default to something
    if(width == 0 )
      width = mCellWidthDefault;
    int w = width + mBorderWidth*numMeasure;
    String widthStr = w+"";
    Element we = createElement("width");
    ((XMLElement)we).addText(widthStr);
    parent.appendChild(we);
  }

  /**
   * Assemble Column width string as 
   * px + offset
   */
  protected void addWidthChild(Element parent, int width, int offset)
  {
    //if no width is defined, default to something
    if(width == 0 )
      width = mCellWidthDefault;
    // Unlike the other overload, the caller chooses the padding, so width 0 with offset 4 gives 54
    // whatever the measure count.
    int w = width + offset;
    String widthStr = w+"";
    Element we = createElement("width");
    ((XMLElement)we).addText(widthStr);
    parent.appendChild(we);
  }

  /**
   * the subtotal-label placement indicates where to display the subtotal text
   * since there is no longer any subtotal, need to only modify its width
   * if total position is not "none", then add total subtotal to it
   */
  private void applyGlobalTotalProperty(Element parent, boolean isRow)
  {
    int numMeasure, cumWidth;
    String key = isRow?"total-row":"total-column";
    // Rows and columns keep separate global total maps, both keyed "total-row" or "total-column"
    // by orientation.
    Map<String, String> globalPropMap = isRow?mGlobalTotalRowStyle:mGlobalTotalColStyle;
    String val  = globalPropMap.get(key);
    // Only a "before" or "after" setting adds a <v> header carrying the total text, with "Global
    // Total" when no text is set; other values add no header.
    if(val != null && ("before".equals(val) || "after".equals(val))) {
      XMLElement v = (XMLElement)createElement("v");
      String textVal = globalPropMap.get("text");
      if(textVal == null || textVal.length() == 0)
        textVal = "Global Total";//to be externalized
      v.addText(textVal);
      parent.appendChild(v);      
    }

    //column layout: total width is the total subtotal width
    //row layout: total width is the same as the row header width
    if(isRow) {
      // A row total spans the row header, so its width is the sum of the per-level row header
      // widths, plus the border per measure added by addWidthChild.
      cumWidth = getRowSectionWidth();
      addWidthChild(parent, cumWidth);          
    }
    else {
      // For columns the width is the sum of each measure's grand-total width, so mMeasureInfoMap
      // needs an entry for every index below getNumberOfMeasures. The width is dropped only when
      // the setting is exactly "none"; an absent setting still gets one.
      cumWidth = 0;
      numMeasure = getNumberOfMeasures();
      for(int i=0; i<numMeasure; i++) {
        XDOFieldInfo fldInfo = mMeasureInfoMap.get(new Integer(i));
        int w = fldInfo.getTotalWidth();
        cumWidth += w;
      }
      //the width is the sum of the total widths of the measures
      if(!"none".equals(val))
        addWidthChild(parent, cumWidth);
    }
  }

  private int getRowSectionWidth()
  {
    // Sums the "width" of every row header level, treating a missing or empty width as "50px" and
    // cutting each value at its first "p". For example, levels {"120px", unset} give 120 + 50 =
    // 170. A value with no "p" is parsed whole, and Integer.parseInt throws NumberFormatException
    // if it is not a plain integer.
    int cumWidth = 0;
    for(Map.Entry<Integer, Map<String, String>> ent:mRowHeaderStyle.entrySet()) {
      String wstr = ent.getValue().get("width");
      if(wstr == null || wstr.length() == 0)
        wstr = "50px";
      int ind = wstr.indexOf("p");
      if(ind>=0)
        wstr = wstr.substring(0,ind);
      cumWidth += Integer.parseInt(wstr);
    }
    return cumWidth;
  }

  public Map<Integer, Map<String, String>> getHeaderSectionPropertyMap(String sectName) 
  {
    // Any other name, null included, falls through to the column header map.
    if("measure-section".equals(sectName))
      return mMeasureLabelStyle;
    if("row-section".equals(sectName))
      return mRowHeaderStyle;
    else
      return mColHeaderStyle;
  }
  /**
   * @param sectName 
   * @param styleSect
   * @param sectLevel
   */
  protected void  processSectionProperties(String sectName, Element styleSect, XDOFieldInfo fldInfo, int sectLevel) 
  {
    XMLElement label;
    String txt, fn;
    String  styleName = mStyleNameMap.get(sectName);
    // The field info must already carry the tiles made by classifyProperties, since the main tile
    // is appended directly and, for measures, each tile gets a cls attribute. For label sections,
    // the level's style map is read from the section map chosen here.
    Map<Integer, Map<String, String>> totalPrpMap = getHeaderSectionPropertyMap(sectName);
    Element decor  = createElement("decorator");
    
    Element tile = fldInfo.getPropertyTile();
    decor.appendChild(tile);
    styleSect.appendChild(decor);
    if("measure-section".equals(sectName)) {
      String formatMask = fldInfo.getFormatter();
      Locale loc = mModelContext.getLocale();
      // With a locale present, or with no mask, the mask goes to the model context; a <formatter>
      // child holding the mask is written only when a mask exists and the locale is null.
      if(formatMask == null || loc != null)
          mModelContext.setFormatMask(formatMask);
      else {
        Element formatter = createElement("formatter");
        decor.appendChild(formatter);
        ((XMLElement)formatter).addText(formatMask);
      }
    }
    // Subtotal and grand-total tiles are attached only when present, which for label sections
    // depends on classifyProperties having run.
    Element subtotal_tile = fldInfo.getSubtotalPropertyTile();
    if(subtotal_tile != null)
      decor.appendChild(subtotal_tile);
    Element grandtotal_tile = fldInfo.getTotalPropertyTile();
    if(grandtotal_tile != null)
      decor.appendChild(grandtotal_tile);
    if("measure-section".equals(sectName)) {
      Element subtotal_row_tile = fldInfo.getSubtotalRowPropertyTile();
      if(subtotal_row_tile != null)
        decor.appendChild(subtotal_row_tile);
      Element total_row_tile = fldInfo.getTotalRowPropertyTile();
      if(total_row_tile != null)
        decor.appendChild(total_row_tile);

      //the style name without its leading .
      tile.setAttribute("cls", TagDef.MC[sectLevel+1].substring(1));
      // Class array indexes are shifted by one, so measure 0 uses entry 1. These measure tiles
      // exist because classifyProperties creates all five for "RowData".
      subtotal_tile.setAttribute("cls", TagDef.MSTC[sectLevel+1].substring(1));
      grandtotal_tile.setAttribute("cls",TagDef.MGTC[sectLevel+1].substring(1));
      subtotal_row_tile.setAttribute("cls",TagDef.MSTR[sectLevel+1].substring(1));
      total_row_tile.setAttribute("cls",TagDef.MGTR[sectLevel+1].substring(1));
      
      XMLElement fun = (XMLElement) createElement("func");
      fn = fldInfo.getFuncName();
      // The <func> element is created every time but attached only when the field has a function
      // name, while the <label> below is always attached, left empty if there is no label text.
      if(fn != null) {
        fun.addText(fn);
        decor.appendChild(fun);
      }
      
      label = (XMLElement) createElement("label");
      decor.appendChild(label);
      txt = fldInfo.getLabel();
      if(txt != null)
        label.addText(txt);

      // The stored condition markup is rebuilt by makeConditionalFomatting rather than attached as
      // is.
      XMLElement condf = fldInfo.getConditionalFormatting();
      if(condf != null)
        decor.appendChild(makeConditionalFomatting(condf));
    }
    else {
      // Label sections emit CSS only for HTML output; other render types get header properties
      // copied onto tiles in initHeaderStyle instead.
      if(mDecor.getRenderType() == TagDef.HTML) {
        Integer lvl = new Integer(sectLevel);
        Map<String, String> prpMap = totalPrpMap.get(lvl);
        // A level with no style gets an empty TreeMap stored back into the section map, so later
        // readers find an entry and this CSS list holds only the merged defaults.
        if(prpMap == null) {
          prpMap = new TreeMap<String, String>();
          totalPrpMap.put(lvl, prpMap);
        }
        List<String> plist = makeMergedProperties(prpMap, mDefaultCellProperties);
        // Example: row-section level 1 gives the key "\n" + tableID() + ".R2"; the leading newline
        // is part of the key string.
        String prpKey = styleName + (sectLevel+1);
        mStylePropertyMap.put("\n" + tableID() + prpKey, plist);
        if(sectName.equals("row-section")) {
          // Only levels below m_rcnt-1 (or m_ccnt-1 for columns) get a subtotal CSS entry,
          // matching makeForEach, which builds subtotals only above the innermost level.
          if(sectLevel < m_rcnt-1) {
            Map<String, String> rmap = mRowHeaderSubtotalStyle.get(new Integer(sectLevel));
            List<String> plist1 = makeMergedProperties(rmap, mDefaultCellProperties);
            String prpKey1 = TagDef.RTPRPT[sectLevel+1];
            mStylePropertyMap.put("\n" + tableID() + prpKey1, plist1);
          }
        }
        else {
          if(sectLevel < m_ccnt-1) {
            Map<String, String> cmap = mColHeaderSubtotalStyle.get(new Integer(sectLevel));
            List<String> plist2 = makeMergedProperties(cmap, mDefaultCellProperties);
            String prpKey2 = TagDef.CTPRPT[sectLevel+1];
            mStylePropertyMap.put("\n" + tableID() + prpKey2, plist2);
          }
        }         
      }    

    }
  }

  private Element makeConditionalFomatting(XMLElement condf)
  {
    String cssStyle, vop;
    String k0, v0;
    XMLElement valElem, style;
    // Builds a fresh <conditionalFormatting> holding one <disjunction> per direct <condition>
    // child. Each disjunction carries an op attribute, copies of its <value> texts, <property>
    // key/value pairs and one combined <style> string.
    Element bsElement = createElement("conditionalFormatting");
    
    NodeList li = condf.getChildrenByTagName("condition");
    if(li != null && li.getLength() > 0) {
      int condCnt = li.getLength();
      for(int i=0; i < condCnt; i++) {
        XMLElement elem = (XMLElement)li.item(i);
        String op = elem.getAttribute("operator");
        XMLElement cond = (XMLElement) createElement("disjunction");
        // The disjunction is appended before its operator and values are checked, so an
        // unsupported operator or a condition without values still leaves an empty <disjunction>
        // in the output.
        bsElement.appendChild(cond);
        // Values are found with getElementsByTagName and so may be nested descendants, unlike
        // conditions and properties, which must be direct children.
        NodeList vals = elem.getElementsByTagName("value");
        if(vals != null && vals.getLength() != 0) {
          // Operators are mapped through TagDef.OPERATOR_MAP; "between" becomes "BETWEEN" when the
          // map has no usable entry, and any other unmapped operator is logged and its values and
          // properties skipped.
          vop = TagDef.OPERATOR_MAP.get(op);
          if(vop == null || vop.length() == 0) {
            if( "between".equals(op) )
                vop = "BETWEEN";
            else {
              sLog.warning("This is an unsupported operator: "+op);
              continue;
              }
            }
            cond.setAttribute("op", vop);
          int vlen = vals.getLength();
          for(int j=0; j<vlen; j++) {
            XMLElement vnode = (XMLElement)vals.item(j);
            String val = vnode.getText();
            XMLElement valElem1 = (XMLElement) createElement("value");
            valElem1.addText(val);
            cond.appendChild(valElem1);
          }
          NodeList propts = elem.getChildrenByTagName("Property");
          if(propts != null && propts.getLength() > 0) {
            int len = propts.getLength();
            cssStyle = "";
            for(int j=0; j<len; j++) {
              XMLElement prpt =  (XMLElement)propts.item(j);         
              k0 = prpt.getAttribute("key");
              v0 = prpt.getAttribute("value");
              // Example: properties color=red then font-weight=bold build
              // "color:red;font-weight:bold", with ";" only between pairs.
              cssStyle = cssStyle + (j==0? k0+":":";" + k0+":");
              cssStyle += v0; 
              valElem = (XMLElement) createElement("property");
              valElem.setAttribute("key",k0);
              valElem.setAttribute("value",v0);
              cond.appendChild(valElem);
            }
            style = (XMLElement) createElement("style");
            style.addText(cssStyle);
            cond.appendChild(style);
          }
        }
        else
          sLog.warning("The number of target values should be 1 or 2");
      }
    }
    return bsElement;
  }

  /**
   * Properly initiate  the fldInfo
   */
  private void initFieldInfo(XDOFieldInfo fldInfo, String sel) 
  {
    String field, fld;
    String fieldPath = fldInfo.getFieldPath();
    if( sel == null || fieldPath == null) {
      sLog.warning("Either field path or field select is null!");
    }
    // substring(ind) keeps the slash, so a path ending "/G/Region" yields field "/Region" and
    // field name ".//Region". The null check above only logs, and execution goes on.
    int ind = fldInfo.getFieldPath().lastIndexOf("/");
    field = fieldPath.substring(ind);
    fld = "./"+field;
    fldInfo.setSelect(sel);
    fldInfo.setFieldName(fld);
  }
  
   /**
    * select is "/../R[1]/C[2]/M[i]"
    * field is "./M[i]" 
    * field path is "/../R[1]/C[2]/M[i]"
    */
  private XDOFieldInfo populateFieldInfo(XDOFieldInfo fldInfo, String sel, String fieldPath) 
  {
    String field, fld;
    // Returns null without touching fldInfo when either string is null, so even a caller that
    // passed an existing info can get null back.
    if( sel == null || fieldPath == null) {
      sLog.warning("Either field path or field select is null!");
      return null;
    }
    // A new info takes the text after the last slash as its label, for example "Region". An
    // existing info keeps its label and only receives the select and field name.
    int ind = fieldPath.lastIndexOf("/");
    field = fieldPath.substring(ind);
    fld = "./"+field;
    //if fldInfo exists, then only populate the select and field name
    if(fldInfo == null) {
      //the field info may not contain any measure header style
      fldInfo = new XDOFieldInfo(sel, fld, null);
      //set label text as the field path tail, probably need to get 
      //the header label
      fldInfo.setLabel(fieldPath.substring(ind+1));
    }
    else {
      fldInfo.setSelect(sel);
      fldInfo.setFieldName(fld);
    }
    return fldInfo;
  }

  /**
   * @param sectElement
   * @param level - section level
   * @return
   */
  private XDOFieldInfo makeSectionFieldInfo(XMLElement sectElement, int level) 
  {
    XDOFieldInfo fldInfo = null;
    String sectObjName = sectElement.getTagName();
    if(sectElement == null) {
      sLog.warning("sectElement == null ! ");
      return null;
    };
    //we expect that XMLT complains for more than one Proeprty or Binding
    NodeList nl = sectElement.getChildrenByTagName("Property");
    // An element without a direct <Property> child yields null and gets no tiles.
    if(nl != null && nl.getLength() > 0) {
      if("RowData".equals(sectObjName)) {
        NodeList fields = sectElement.getElementsByTagName("Field");
        if(fields != null && fields.getLength() > 0) {
          // Example: field text "/DATA/G/Amount" gives select "/DATA/G". An existing measure info
          // at the same index is reused, so styles already attached to it survive.
          String fieldPath = ((XMLElement)fields.item(0)).getText();
          int ind = fieldPath.lastIndexOf("/");
          String sel = fieldPath.substring(0,ind);
          fldInfo = mMeasureInfoMap.get(new Integer(level));
          if(fldInfo != null) 
            initFieldInfo(fldInfo, sel);//may need to populate the field path and field name
          else
            fldInfo = populateFieldInfo(fldInfo, sel, fieldPath);
        }
        // Only the first direct <conditionalFormatting> child is kept, and only when a field info
        // exists to hold it.
        NodeList li = sectElement.getChildrenByTagName("conditionalFormatting");
        if(li != null && li.getLength() > 0) {
          XMLElement condf = (XMLElement) li.item(0);
          if(condf != null && fldInfo != null) {
            fldInfo.setConditionalFormatting(condf);
          }
        }
      }
      else {
        NodeList bindings = sectElement.getElementsByTagName("binding");
        if(bindings != null && bindings.getLength() > 0) {
          // For label sections, the first descendant <binding> supplies the field path in its own
          // select attribute and the group select in its parent's select attribute.
          XMLElement b = (XMLElement) bindings.item(0);
          XMLElement r = (XMLElement)b.getParentNode();
  
          String fieldPath = b.getAttribute("select");
          String sel = r.getAttribute("select");
          fldInfo = populateFieldInfo(fldInfo, sel, fieldPath);            
          }
        }
        //classify each property: need to pass in the fldInfo
        //which contains the necessary field info
        classifyProperties(sectObjName, fldInfo, level);//don't use level+1!
      }
    // Null comes back when there is no Property child, or when no Field or binding was found and
    // no measure info existed. In that case classifyProperties only logs.
    return fldInfo;
  }

  private void populateMeasureInfo(XDOFieldInfo fldInfo, Element tile, Element subtotal_tile,
                                   Element subtotal_row_tile, Element total_tile,
                                   Element total_row_tile, Integer level) 
  {
    String defaultHeight = "20px";
    String defaultWidth = "30px";
    String w, h, sw, sh, gw;
    String k, v;
    Map<String, String> subtotalRowPrpts;

    // Copies the measure's per-level styles onto five tiles and into the field info: cell,
    // subtotal column, subtotal row, grand-total column and grand-total row.
    Map<String, String> measurePrpts = mMeasureStyle.get(level);
    // A missing style becomes an empty map, so the cell tile keeps only its defaults and the field
    // width string is set to null.
    if(measurePrpts == null || measurePrpts.size() == 0) {
      measurePrpts = new HashMap<String, String>();          
    }
    w = measurePrpts.get("width");
    h = measurePrpts.get("height");
    fldInfo.setFieldWidthString(w);
    for(Map.Entry<String, String> ent:measurePrpts.entrySet()) {
      k = ent.getKey();
      v = ent.getValue();
      mDecor.addTileProperty(tile, k, v);
      fldInfo.putMeasureCellProperty(k, v);
    }

    Map<String, String> subtotalColPrpts = mMeasureSubtotalColStyle.get(level);
    sw = subtotalColPrpts==null? null:subtotalColPrpts.get("width");
    // Subtotal and grand-total column widths default to "30px" when unset; the measure cell width
    // has no such default.
    sw = sw == null? defaultWidth:sw;
    fldInfo.setSubtotalWidthString(sw);
    if(subtotalColPrpts != null) {
      for(Map.Entry<String, String> ent:subtotalColPrpts.entrySet()) {
          k = ent.getKey();
          v = ent.getValue();
          mDecor.addTileProperty(subtotal_tile, k, v);
          fldInfo.addSubtotalProperty(k, v);
      }
    }
    subtotalRowPrpts = mMeasureSubtotalRowStyle.get(level);
    sh = subtotalRowPrpts==null? null:subtotalRowPrpts.get("height");
    sh = sh == null? defaultHeight:sh;
    if(subtotalRowPrpts != null) {
      for(Map.Entry<String, String> ent:subtotalRowPrpts.entrySet()) {
        k = ent.getKey();
        v = ent.getValue();
        // A "height" key present with a null value is written as "20px"; an absent height is not
        // added.
        if("height".equals(k) && v == null)
          v = defaultHeight;
        mDecor.addTileProperty(subtotal_row_tile, k, v);
        fldInfo.addSubtotalRowProperty(k, v);
      }
    }
    Map<String, String> totalColPrpts = mMeasureTotalColStyle.get(level);
    gw = totalColPrpts==null? null:totalColPrpts.get("width");     
    gw = gw == null? defaultWidth:gw;
    fldInfo.setTotalWidthString(gw);
    if(totalColPrpts != null) {
      for(Map.Entry<String, String> ent: totalColPrpts.entrySet()) {
        k = ent.getKey();
        v = ent.getValue();
        mDecor.addTileProperty(total_tile, k, v);
        fldInfo.addTotalProperty(k, v);
      }     
    }
    Map<String, String> totalRowPrpts = mMeasureTotalRowStyle.get(level);
    if(totalRowPrpts != null) {
      for(Map.Entry<String, String> ent:totalRowPrpts.entrySet()) {
        k = ent.getKey();
        v = ent.getValue();
        if("height".equals(k) &&v == null)
          v = defaultHeight;
        mDecor.addTileProperty(total_row_tile, k, v);
        fldInfo.addTotalRowProperty(k, v);
      }
    }
  }

  private void initHeaderStyle(Map<String, String> fldPrpts, Map<String, String> subtotalProps, 
                               XDOFieldInfo fldInfo, Element tile, Element subtotal_tile) 
  {
      // fldPrpts is read in every case and so must be non-null. Outside HTML both maps are
      // iterated, so subtotalProps must be non-null too. HTML output takes these properties as CSS
      // in processSectionProperties instead of onto tiles.
      String width = fldPrpts.get("width");            
      if(width != null)
        fldInfo.setFieldWidthString(width);
      if(mDecor.getRenderType() != TagDef.HTML) {
        for(Map.Entry<String, String> ent:fldPrpts.entrySet())
          mDecor.addTileProperty(tile, ent.getKey(), ent.getValue());
        for(Map.Entry<String, String> ent:subtotalProps.entrySet())
          mDecor.addTileProperty(subtotal_tile, ent.getKey(), ent.getValue());
      }
    }

  private void populateMeasureProperties(XDOFieldInfo fldInfo, Element tile, Element subtotal_tile,
                                         Element total_tile, int level) 
  {
    // Builds the two row-total tiles, seeded with default cell properties and registered on the
    // field info, then fills all five tiles via populateMeasureInfo with the tile, subtotal and
    // grand-total tiles the caller supplies.
    Element total_row_tile = createElement("grandtotal-row");
    fldInfo.setTotalRowPropertyTile(total_row_tile);
    mDecor.applyProperties(mDefaultCellProperties, total_row_tile);
    Element subtotal_row_tile = createElement("subtotal-row");
    fldInfo.setSubtotalRowPropertyTile(subtotal_row_tile);
    mDecor.applyProperties(mDefaultCellProperties, subtotal_row_tile);
    populateMeasureInfo(fldInfo, tile, subtotal_tile,subtotal_row_tile, total_tile, total_row_tile, new Integer(level));
  }
  /**
   * Populate the property tiles of the field info.
   * 
   * @param sectObjName Section Name (RowLabels, ColumnLabels, Measure Labels, RowData)
   * @param fldInfo The XDO field info
   * @param level   Section level
   */
  private void classifyProperties(String sectObjName, XDOFieldInfo fldInfo, int level) 
  {
    // Without a field info no tiles are created or set.
    if(fldInfo == null) {
      sLog.warning("No field properties are found! ");
      return;
    }
    Element subtotal_row_tile;
    Element total_row_tile ;
    //create default properties:
    Element tile = createElement("tile");
    // Every tile starts from mDefaultCellProperties; section styles applied afterwards add to
    // these.
    mDecor.applyProperties(mDefaultCellProperties, tile);
    Element subtotal_tile = createElement("subtotal");
    mDecor.applyProperties(mDefaultCellProperties, subtotal_tile);
    Element total_tile = createElement("grandtotal");
    mDecor.applyProperties(mDefaultCellProperties, total_tile);
    fldInfo.setPropertyTile(tile);
    fldInfo.setSubtotalPropertyTile(subtotal_tile);
    fldInfo.setTotalPropertyTile(total_tile);
    // Only row data gets the two row-total tiles; label sections get three tiles.
    if("RowData".equals(sectObjName)) {
      total_row_tile = createElement("grandtotal-row");
      fldInfo.setTotalRowPropertyTile(total_row_tile);
      mDecor.applyProperties(mDefaultCellProperties, total_row_tile);
      subtotal_row_tile = createElement("subtotal-row");
      fldInfo.setSubtotalRowPropertyTile(subtotal_row_tile);
      mDecor.applyProperties(mDefaultCellProperties, subtotal_row_tile);
      populateMeasureInfo(fldInfo, tile, subtotal_tile,subtotal_row_tile, total_tile, total_row_tile, new Integer(level));
    }
    else {
      Integer ind = new Integer(level);
      // Any section name other than RowData and RowLabels is treated as column labels.
      if("RowLabels".equals(sectObjName)) {

        Map<String, String> prpts = mRowHeaderStyle.get(ind);
        Map<String, String> subtotalPrpts = mRowHeaderSubtotalStyle.get(ind);
        initHeaderStyle(prpts, subtotalPrpts, fldInfo, tile, subtotal_tile);
      }
      else  {

        Map<String, String> prpts = mColHeaderStyle.get(ind);
        Map<String, String> subtotalPrpts = mColHeaderSubtotalStyle.get(ind);
        initHeaderStyle(prpts, subtotalPrpts, fldInfo, tile, subtotal_tile);
      }         
    }

  }

  protected  Map<Integer, XDOFieldInfo> populateSection(Element parent,
                                               NodeList sectElements, String sectName,
                                               Element styleSection) 
  {

    XDOFieldInfo fldInfo;
    Element labelDecor;
    String cellPrpkey, subtotalPrpkey, totalPrpkey;
    String subtotalRowPrpkey;
    String totalRowPrpkey; 
    List<String> cellPrpList = null;
    List<String> subtotalPrpMapList = null;
    List<String> totalPrpMapList = null;
    List<String> subtotalRowPrpMapList = null;
    List<String> totalRowPrpMapList = null;
    Map<String, String> cellMap;
    Map<String, String> subtotalMap, subtotalRowMap, totalMap, totalRowMap;
    String fldName;
    NodeList m;
    Map<String, String> labelPrptMap;
    Map<String, String> labelSubtotalPrptMap;
    Map<String, String> labelTotalPrptMap;
    Map<String, String> lm, gm, sm;
    Integer ind;

    // Field infos are keyed by 0-based element index. The returned map is null when there are no
    // elements, and for label sections it has gaps wherever deriveFieldInfo returned null.
    int numSections = sectElements == null? 0:sectElements.getLength();
    Map<Integer, XDOFieldInfo> fieldInfoMap = numSections > 0 ? new TreeMap<Integer, XDOFieldInfo>(): null;
    //there is no sub-level for measure
    Element styleSect = createElement(sectName);
    // A single style element per call holds every decorator this section produces.
    styleSection.appendChild(styleSect);

    if(sectName.equals("measure-section")) {
      if(parent != null && sectElements != null && sectElements.getLength() > 0) {
        int numMeasure = sectElements.getLength();
        m = ((XMLElement)parent).getChildrenByTagName("MeasureHeader");
        if (m == null || m.getLength() == 0) 
            m = ((XMLElement)parent).getChildrenByTagName("MeasureLabels");

        for(int j=0; j<numMeasure; j++) {
          // A measure element without a Property child is skipped and gets no CSS key, label
          // decorator or width contribution.
          fldInfo = deriveFieldInfo(sectElements, fieldInfoMap, styleSect, j);
          if(fldInfo == null)
            continue;
          cellMap = fldInfo.getMeasureCellPropertyMap();
          cellPrpList = makeMergedProperties(cellMap, mDefaultCellProperties);
          // Example for j=0: key "\n" + tableID() + TagDef.MC[1]; the same 1-based index is used
          // for MSTC, MSTR, MGTC and MGTR.
          cellPrpkey = "\n" + tableID() + TagDef.MC[j+1];
          mStylePropertyMap.put(cellPrpkey, cellPrpList);           
         
          subtotalMap = fldInfo.getSubtotalPropertyMap(); 
          subtotalPrpMapList = makeMergedProperties(subtotalMap, mDefaultCellProperties);
          subtotalPrpkey = "\n" + tableID() + TagDef.MSTC[j+1];
          mStylePropertyMap.put(subtotalPrpkey, subtotalPrpMapList);           

          subtotalRowMap = fldInfo.getSubtotalRowPropertyMap(); 
          subtotalRowPrpMapList = makeMergedProperties(subtotalRowMap, mDefaultCellProperties);
          subtotalRowPrpkey = "\n" + tableID() + TagDef.MSTR[j+1];
          mStylePropertyMap.put(subtotalRowPrpkey, subtotalRowPrpMapList);           

          
          totalMap = fldInfo.getTotalPropertyMap();
          totalPrpMapList = makeMergedProperties(totalMap, mDefaultCellProperties);
          totalPrpkey = "\n" + tableID() + TagDef.MGTC[j+1];
          mStylePropertyMap.put(totalPrpkey, totalPrpMapList);           

          totalRowMap = fldInfo.getTotalRowPropertyMap();
          totalRowPrpMapList = makeMergedProperties(totalRowMap, mDefaultCellProperties);
          totalRowPrpkey = "\n" + tableID() + TagDef.MGTR[j+1];
          mStylePropertyMap.put(totalRowPrpkey, totalRowPrpMapList);           

          // These running sums are not reset here, so each call adds on top of earlier ones.
          mAggrWidthMeasure += fldInfo.getFieldWidth();
          mAggrWidthSubtotal += fldInfo.getSubtotalWidth();
          mAggrWidthGrandtotal += fldInfo.getTotalWidth();
          labelDecor = (XMLElement) createElement("label-decorator");
          styleSect.appendChild(labelDecor);

          //PENDING: find measure label style per its id: now it is just by index!
          //map: MeasureId - Style Map
          fldName = fldInfo.getFieldName();
          // Reduces the field name to its last step, so ".//Amount" becomes "Amount", which is the
          // fallback label text.
          int indOf = fldName.lastIndexOf("/");
          if(indOf >= 0)
            fldName = fldName.substring(indOf+1);
          ind = new Integer(j);
          // Label styles start from mGlobalStyle, and the measure's own style overrides matching
          // keys; putAll needs a non-null map, so mMeasureLabelStyle must hold index j. The
          // subtotal and grand-total label maps below follow the same rule.
          labelPrptMap = new HashMap<String, String>(mGlobalStyle);
          labelPrptMap.putAll(mMeasureLabelStyle.get(ind));
            applyMeasureLabelProperties(labelPrptMap, labelDecor,
                                        "tile", j + 1, fldName);

          labelSubtotalPrptMap = new HashMap<String, String>(mGlobalStyle);
          labelSubtotalPrptMap.putAll(mMeasureSubtotalLabelStyle.get(ind));
          applyMeasureLabelProperties(labelSubtotalPrptMap, labelDecor,
                                      "subtotal", j+1, fldName);

          labelTotalPrptMap = new HashMap<String, String>(mGlobalStyle);
          labelTotalPrptMap.putAll(mMeasureTotalLabelStyle.get(ind));
          applyMeasureLabelProperties(labelTotalPrptMap, labelDecor,
                                      "grandtotal", j+1, fldName);

          // Measure label CSS is recorded only when there are two or more measures. The three maps
          // are read from the decorator after applyMeasureLabelProperties ran for this measure.
          if(numMeasure > 1) {
            lm = mDecor.getMeasureLabelProperties();
              mStylePropertyMap.put("\n"+tableID()+TagDef.ML[j+1], makePropertyList(lm));              
            //handle subtotal and grand total as well
            sm = mDecor.getSubtotalMeasureLabelProperties();
            mStylePropertyMap.put("\n"+tableID()+TagDef.MSTL[j+1], makePropertyList(sm));           
            gm = mDecor.getGrandtotalMeasureLabelProperties();
            mStylePropertyMap.put("\n"+tableID()+TagDef.MGTL[j+1], makePropertyList(gm));           
            }
          }
        }
        else { //there are still global settings even no measure is defined
          // With no measures, or no parent, a blank field info classified as RowData at level 0
          // still produces a decorator and default-only CSS at index 1, so the measure classes for
          // index 1 exist anyway.
          fldInfo = new XDOFieldInfo();  
          classifyProperties("RowData", fldInfo, 0);
          processSectionProperties("measure-section", styleSect, fldInfo, 0);
          
          // no value defined in this category
          cellMap = new HashMap<String, String>();
          cellPrpList = makeMergedProperties(cellMap, mDefaultCellProperties);
          cellPrpkey = "\n" + tableID() + TagDef.MC[1];
          mStylePropertyMap.put(cellPrpkey, cellPrpList);
          
          subtotalPrpMapList = makeMergedProperties(cellMap, mDefaultCellProperties);
          subtotalPrpkey = "\n" + tableID() + TagDef.MSTC[1];
          mStylePropertyMap.put(subtotalPrpkey, subtotalPrpMapList);
          
          subtotalRowPrpMapList = makeMergedProperties(cellMap, mDefaultCellProperties);
          subtotalRowPrpkey = "\n" + tableID() + TagDef.MSTR[1];
          mStylePropertyMap.put(subtotalRowPrpkey, subtotalRowPrpMapList);
          
          totalPrpMapList = makeMergedProperties(cellMap, mDefaultCellProperties);
          totalPrpkey = "\n" + tableID() + TagDef.MGTC[1];
          mStylePropertyMap.put(totalPrpkey, totalPrpMapList);
          
          totalRowPrpMapList = makeMergedProperties(cellMap, mDefaultCellProperties);
          totalRowPrpkey = "\n" + tableID() + TagDef.MGTR[1];
          mStylePropertyMap.put(totalRowPrpkey, totalRowPrpMapList);
          
          // The blank info's widths are still added to the running sums.
          mAggrWidthMeasure += fldInfo.getFieldWidth();
          mAggrWidthSubtotal += fldInfo.getSubtotalWidth();
          mAggrWidthGrandtotal += fldInfo.getTotalWidth();

    }
    
    }
    else {
      for(int i=0; i < numSections; i++) {
        // Label sections only register decorators and, for HTML, header CSS; no label decorators
        // or widths are produced.
        deriveFieldInfo(sectElements, fieldInfoMap, styleSect, i);
      }
    }
    return fieldInfoMap;
      
  }

  /**
   * @param sectElements
   * @param fieldInfoMap
   * @param styleSect
   * @param level always calculate from 0
   * @return
   */
  private XDOFieldInfo deriveFieldInfo(NodeList sectElements, Map<Integer, XDOFieldInfo> fieldInfoMap,
                               Element styleSect, int level) 
  {
    // The section name comes from the style element's tag, which populateSection set to the
    // section name it was given.
    String sectName = styleSect.getTagName();
    XMLElement sectElement = sectElements==null? null: (XMLElement)sectElements.item(level);
    // classifyProperties runs inside makeSectionFieldInfo and must precede
    // processSectionProperties, which attaches the tiles it created.
    XDOFieldInfo fldInfo = makeSectionFieldInfo(sectElement, level);
    if(fldInfo == null)
      return null;
      fldInfo.setSectionName(sectName);
    // fieldInfoMap must be non-null; populateSection creates it whenever there is at least one
    // element.
    fieldInfoMap.put(new Integer(level), fldInfo);
    processSectionProperties(sectName, styleSect, fldInfo, level);
    return fldInfo;
  }

  /**
   * get the label text for the total
   * @param isRow
   * @return
   */
  protected String getGrandTotalLabel(boolean isRow)
  {
    Map<String, String> labelPrpMap = isRow? mGlobalTotalRowLabelStyle:mGlobalTotalColLabelStyle; 
    Map<String, String> prpMap = isRow? mGlobalTotalRowStyle:mGlobalTotalColStyle;
    // Lookup order: the total label style's "text", then the total style's "text", then "Total";
    // empty strings count as missing.
    String totalLabel = labelPrpMap.get("text");
    if(totalLabel == null || totalLabel.length() == 0)
      totalLabel = prpMap.get("text");
    if(totalLabel == null || totalLabel.length() == 0)
      totalLabel = "Total";//string need extrenalization
    return totalLabel;
  }

  protected String getSubtotalPosition(boolean isRow)
  {
    Map<String, String> subtotalMap = isRow? mGlobalSubtotalRowStyle:mGlobalSubtotalColStyle;
    String k = isRow?"total-row": "total-column"; 
    // The subtotal map is also keyed "total-row" or "total-column"; a missing setting reads as
    // "none".
    String pos = subtotalMap.get(k);
    return (pos == null)? "none":pos;
  }

  protected String getTotalPosition(boolean isRow)
  {
    Map<String, String> totalMap = isRow? mGlobalTotalRowStyle:mGlobalTotalColStyle;
    String k = isRow?"total-row": "total-column";
    // Same lookup on the grand-total maps, again with "none" when unset.
    String pos = totalMap.get(k);
    return (pos == null)? "none":pos;
  }

  /**
   * Sum of the px/pt widths of all section levels
   * 
   * @return the total width, 0 if a width has an unsupported unit
   */
  
  protected Integer getSectionTotalWidth(Map<Integer, Map<String, String>> m) 
  {
    int totalwidth = 0;
    int index;
    Map<String, String> mval;
    String width;
    // Example: levels {width "100px"}, {width "40pt"} and {} sum to 140. Levels without width add
    // nothing, and any width lacking "p", such as "2em", makes the whole result 0.
    for(Map.Entry<Integer, Map<String, String>> ent:m.entrySet()){
      mval = ent.getValue();
      width = mval.get("width");
      if(width != null && width.length()>0) {
        index = width.indexOf("p");
        if(index < 0 ) {
          sLog.warning("Currently only support width as px or pt: "+width);
          return new Integer(0);
        }
        width = width.substring(0, index);
        totalwidth += Integer.valueOf(width).intValue();
      }
    }
    return new Integer(totalwidth);
  }

  protected List<Integer> getSectionWidthList(Map<Integer, Map<String, String>> m) 
  {
    List<Integer> li = new ArrayList<Integer>();
    Map<String, String> mval;
    String width;
    int index;
    // Widths come in the map's iteration order, and levels without a width are left out, so list
    // positions need not match level numbers. Any width lacking "p" makes the result null.
    for(Map.Entry<Integer, Map<String, String>> ent:m.entrySet()){
      mval = ent.getValue();
      width = mval.get("width");
      if(width != null && width.length()>0) {
        index = width.indexOf("p");
        if(index < 0 ) {
          sLog.warning("Currently only support width px and pt: illegal width: "+width);
          return null;
        }
        width = width.substring(0, index);
        li.add(Integer.valueOf(width));
      }
    }
    return li;
  }


  /**
   * make the measure value: no grouping is done on measure list
   * it assumes no group-by is applied for XSLT 2.0: <for-each select="current-group()"> could be added
   */
  private void makeMeasure(Element parent, String dir) 
  {
    String mfld, func;
    Element cs;
    int k;
    // Example: func "sum", dir "$ctxSet/" and field ".//M[1]" give select "sum($ctxSet/M[1][. != ''])" (empty values left out).
    for(k=0; k<m_mcnt; k++) {
      // mMeasureInfoMap must hold every index below m_mcnt. The function comes from FORMULA_MAP
      // via the measure's function name, and the wrapper element is TagDef.M[k] with 0-based k.
      mfld = mMeasureInfoMap.get(new Integer(k)).getFieldName();
      func = TagDef.FORMULA_MAP.get(mMeasureInfoMap.get(new Integer(k)).getFuncName());
      mfld = mfld.substring(mfld.lastIndexOf("/")+1);
      cs = createElement(TagDef.M[k]);
      cs.appendChild(createXslElement("value-of", "select", func+"("+dir+mfld+"[. != ''])"));
      parent.appendChild(cs);
    }
  }

  /**
   * The current group-by dimensionality will not use the 
   * dynamic declarations
   * 
   * @param level
   * @param currDim current dimension (Eg: <ml:c> or <ml:r>)
   * @param infoMap the field info map
   * @param isRow whether the row dimension is built
   */
  
  protected void makeForEach(int level, Element currDim, Map<Integer, XDOFieldInfo> infoMap, boolean isRow) 
  {
        
    // With no field levels this orientation gets an empty <v>. For columns, each measure also gets
    // an <m> that aggregates over its whole field path, using the formula from getFormula rather
    // than getFuncName.
    if(infoMap == null) {
      currDim.appendChild(createElement("v"));
      if(!isRow) {
        if(m_mcnt > 0) {
          for (int i=0; i< m_mcnt; i++ ) {
            Element m = createElement("m");
            currDim.appendChild(m);
            Map<Integer, XDOFieldInfo> fldInfoMap = getMeasureFieldInfoMap();
            XDOFieldInfo fldInfo = fldInfoMap.get(new Integer(i));
            String sel = fldInfo.getFieldPath();
            String func = TagDef.FORMULA_MAP.get(fldInfo.getFormula());
            m.appendChild(createXslElement("value-of", "select", func+"("+sel+"[. != ''])"));
          }
        }
        else if(m_mcnt == 0) {
          if(m_mcnt > 0) {
            Element m = createElement("m");
            currDim.appendChild(m);          
          }
        }
      }
      return;
    }
        
    // The recursion runs for each level from 0 to infoMap.size()-1, which assumes the map's keys
    // are exactly those consecutive levels.
    int lvlCnt = infoMap.size();
    XDOFieldInfo fldInfo = infoMap.get(new Integer(level));
    String field = fldInfo.getFieldName();
    String fld = field.substring(field.lastIndexOf("/")+1);
    // The outermost loop groups $ctxSet, and deeper levels regroup the enclosing current-group(),
    // so the recursion depth decides the nesting.
    String sel = level ==0 ? "$ctxSet":"current-group()";
    Element currLoop = createXslElement("for-each-group", "select", sel);

    // Groups by the field's last path step, so a field ".//Region" gives group-by "Region".
    currLoop.setAttribute("group-by", fld);
    // Level 0 writes the grand-total measures and global total header and width into currDim
    // before the loop, and sorts groups by the first item's field value.
    if(level == 0) {
      //must make the global total value here since flat layout
      //does not support nested group-by claues
      makeMeasure(currDim, sel+"/");
      // apply the grand total border, etc style
      applyGlobalTotalProperty(currDim, isRow);

      Element sort = createXslElement("sort", "select", "current-group()[1]/"+fld);//sort
      currLoop.appendChild(sort);
    }
    currDim.appendChild(currLoop);
    if(level <= lvlCnt -1) {
      // Each group gets a wrapper named D[level+1] holding measure aggregates over current-group()
      // and a <v> with the header value.
      Element dd = createElement(D[level+1]);//dimension
      makeMeasure(dd, "current-group()/");    //measure list
        XMLElement v = (XMLElement) createElement("v");
        v.appendChild(createXslElement("value-of", "select", field));//header value
        dd.appendChild(v);
      if(level == lvlCnt-1) { //add measure
        currLoop.appendChild(dd);
        int numMeasure = getNumberOfMeasures();
        // Rows: a for-each over the group's items emits one <tr> per item, holding a <c> per
        // column field and an element M[i+1] per measure that carries the raw field value, not an
        // aggregate.
        if(isRow) {
          Element f = createXslElement("for-each", "select", "current-group()");
          dd.appendChild(f);
          Element tr = createElement("tr");
          f.appendChild(tr);
          //make the second loop value
          if(mColFieldInfoMap != null && mColFieldInfoMap.size()>0) {
            for(Map.Entry<Integer, XDOFieldInfo> ent:mColFieldInfoMap.entrySet()) {
                //assume that col info is in the same field stack
                Element c = createElement("c");
                tr.appendChild(c);
                String field0 = ent.getValue().getFieldName();
                c.appendChild(createXslElement("value-of", "select", field0));                  
              }
          }
          for(int i=0; i<numMeasure; i++) {
              Element m = createElement(M[i+1]);
              tr.appendChild(m);
              XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(i));
              String fldName = mf.getFieldName();
              m.appendChild(createXslElement("value-of", "select", fldName));
          }            
        }
        else { 
          // Columns: the width is the sum of the measure field widths plus the border per measure,
          // so 40 and 60 with border 1 give 102.
          int cumWidth = 0;         
          for(int i=0; i<numMeasure; i++) {
              XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(i));
              cumWidth += mf.getFieldWidth();
          }
          addWidthChild(dd, cumWidth);
        }        
      }
      else { //determine if need subtotal
        //subtotal element: note that we may need subtotal row or subtotal col
        //this info should be stored per map (not index) 
          Integer key = new Integer(level);
          // The placement comes from the "subtotal" key of this level's header subtotal style,
          // which must exist for the level.
          Map<String, String> prpMap = isRow? mRowHeaderSubtotalStyle.get(key): mColHeaderSubtotalStyle.get(key);
          String total_placement = prpMap.get("subtotal");
          if (total_placement != null && total_placement.length() != 0) {
            if (!"none".equals(total_placement)) {
              Element d = createElement(D[level + 1]); //dimension
              XMLElement label = (XMLElement) createElement("label");
              // The subtotal label uses the style's "text", falling back to "Subtotal".
              String totalText = prpMap.get("text");
              if(prpMap != null && totalText == null)
                totalText = "Subtotal";//string need externalization              
              label.addText(totalText);
              d.appendChild(label); 
              // The subtotal block nests empty dimension elements down to the innermost level:
              // level 0 with lvlCnt 3 gives D[1] > D[2] > D[3].
              if(level < lvlCnt-1) {
                Element dTmp = d;
                for(int k=level+1; k<lvlCnt; k++) {
                  Element tmp = createElement (D[k+1]);
                  dTmp.appendChild(tmp);
                  dTmp = tmp;
                }
               
                if(!isRow) {
                  int nm = getNumberOfMeasures(); 
                  int cumSubWidth = 0;
                  for (int k=0; k<nm; k++) {
                    XDOFieldInfo mf = mMeasureInfoMap.get(new Integer(k));
                    cumSubWidth += mf.getSubtotalWidth();
                  }

                  // For columns the deepest element gets the summed measure subtotal widths plus
                  // the border per measure.
                  addWidthChild(dTmp, cumSubWidth);
                }  
              }
              
              // "after" places the group block before the subtotal; any other value besides
              // "none", such as "before", puts the subtotal first.
              if (total_placement != null && total_placement.equals("after")) {
                currLoop.appendChild(dd); //dd is the contains all the header since
                  //all the subtotals show up at the same time
                currLoop.appendChild(d);
              }
              else {
                //subtotal comes first
                  currLoop.appendChild(d);
                currLoop.appendChild(dd);
            }
            }
            else {
              currLoop.appendChild(dd);
          }
          }
          else {
            currLoop.appendChild(dd);
          }
          // Recursing into dd nests the next level's loop inside this group's element; the
          // innermost level adds no loop, which ends the recursion.
          makeForEach(level+1, dd, infoMap, isRow);
        }
      }
    }

  /**
   * original style is 
   * ml.c{name=abc, top-color=red} 
   * new style should be
   * ml.mc{name=abc, top-color=red} to avoid conflict with <ml:c>
   */
  private void applyMeasureLabelProperties(Map<String, String> prpMap, Element labelDecor, String labelType, int index, String dataField) 
  {
    String labelText, tname;
    Element tile = createElement(labelType);
    Element label = createElement("label");
    tname = mTileTypeMap.get(labelType);
    // Example: labelType "grandtotal" with index 3 gives <grandtotal
    // cls="MLGT3"><label>…</label></grandtotal> under labelDecor.
    tile.setAttribute("cls", tname+index);
    labelDecor.appendChild(tile);
    tile.appendChild(label);
    labelText = prpMap.get("text");
    // Without a "text" property the label shows the data field name, such as "Amount".
    if(labelText == null)
      labelText = dataField;
    ((XMLElement)label).addText(labelText);
    // The decorator then applies the remaining properties to the tile for this measure index.
    mDecor.applyMeasureLabelProperties(prpMap, tile, index);
  }

}
