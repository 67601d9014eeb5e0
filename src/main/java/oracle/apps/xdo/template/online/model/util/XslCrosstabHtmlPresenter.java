/*
 * Generates the HTML form of a crosstab. The constructor maps the shared crosstab names to HTML
 * tags and attributes. generateXsl attaches the crosstab templates and then appends a
 * cumulative-sum template. makeDriverTemplate extends the base template with an html document: its
 * head holds a style element whose CSS text is built from the modeler's style property map, and
 * its body holds a div containing the table. The table declares the same chain of variables as the
 * FO version, followed by column widths and then the rows.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.List;
import java.util.Map;

import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;

/**
 * Crosstab specific XSL generator for HTML.
 **/
public class XslCrosstabHtmlPresenter extends XslCrosstabPresenter
{
  public XslCrosstabHtmlPresenter(XslHypercubeModeler modeler)
  {
    super(modeler, XDOXslPresenter.HTML);

    TD = "td";
    TR = "tr";
    mHREF_TAG = "a";
    mHREF_ATTR = "href";
    mSPAN = "span";
    mTEXT_STYLE = "style";
    // Unlike the FO literal "underline", the decoration here is an XPath read from $decorator.
    mTEXT_DECOR = "$decorator/text-decoration/html_decor";
    mColumnElement = "colgroup";
    mColumnWidthAttr = "width";
    mColumnSpanAttr = "span";
  }

  @Override
  public String convertLength(String w)
  {
    // HTML keeps lengths exactly as they are given.
    return w;
  }

  // generate final XSL sheet
  @Override
  public XMLDocument generateXsl(String matchName)
  {
    // make the driver section template
    attachCrosstabTemplates(matchName);
    mXslRoot.appendChild(makeCumulativeSumTemplate());

    return getXslDocument();
  }

  @Override
  protected Element makeDriverTemplate(String matchName)
  {
    Element tmp = super.makeDriverTemplate(matchName);
    Element html = createElement("html");
    tmp.appendChild(html);

    // make head section and place the style sheet
    Element h = createElement("head");
    html.appendChild(h);

    Element style = createElement("style");
    h.appendChild(style);

    // place the style classes as a text element
    Map<String, List<String>> prpMap = mModeler.getStylePropertyMap();

    // Each entry adds its key and then its values in list order, with no separators between them.
    // Entries with a null or empty key, or a null or empty list, are skipped. For example, key
    // "\n.TextUnderline" with the values "{\n", " text-decoration: underline; \n" and " } "
    // produces one complete CSS rule.
    String str = "";

    // generate string
    for (Map.Entry<String, List<String>> ent : prpMap.entrySet())
    {
      String k = ent.getKey();
      List<String> vList = ent.getValue();

      if ((k == null) || (k.length() == 0)
          || (vList == null) || (vList.size() == 0))
      {
        continue;
      }

      str += k;

      for (String v : ent.getValue())
      {
        str += v;
      }
    }

    ((XMLElement)style).addText(str);

    // place table into a div
    Element body = createElement("body");
    html.appendChild(body);

    Element div = createElement("div");
    body.appendChild(div);

    Element tbl = createElement("table");
    String modelID = mModeler.getModelID();

    // The class "T" plus the model id matches the ".T" plus model id selector that the decorator
    // puts into the style map.
    tbl.setAttribute("class", "T" + modelID);

    div.appendChild(tbl);

    String mr0 = "$model/" + TagDef.RCUBE[0];
    String cr0 = "$model/" + TagDef.CCUBE[0];

    // $model-context := $crstbl/Crosstab
    // $model := $model-context/tree-model
    // $decoration := $model-context/tree-decoration
    // config driver component
    String mctx = "$model-context";

    // This expects a $crstbl variable to be in scope where the template runs.
    tbl.appendChild(createVariable("model-context", "$crstbl/Crosstab"));

    tbl.appendChild(createVariable("model", mctx + "/tree-model"));
    tbl.appendChild(createVariable("decoration", mctx + "/tree-decoration"));
    tbl.appendChild(createVariable("Measure", "$decoration/measure-section"));
    tbl.appendChild(createVariable(TagDef.RCUBE[0], mr0));
    tbl.appendChild(createVariable(TagDef.CCUBE[0], cr0));

    // calculate loop structures
    int rowLoopCnt = mModeler.getRowLevelCount();
    int colLoopCnt = mModeler.getColLevelCount();

    // create variables for mapping measures and for generating
    // axis labels
    generatePositionVariables(tbl, rowLoopCnt, true);
    generatePositionVariables(tbl, colLoopCnt, false);
    // The column widths are prepared before populateTable, so they come before the rows inside the
    // table.
    prepareColumnWidths(tbl);

    // main body loop
    populateTable(tbl);

    return tmp;
  }
}
