/*
 * Generates the XSL-FO form of a crosstab by reusing the inherited crosstab generation with FO
 * element and attribute names. The constructor swaps in those names, so inherited code writes
 * fo:table-row, fo:table-cell, fo:basic-link and fo:table-column where the HTML variant writes tr,
 * td, a and colgroup. There are two ways in. generateLocalXsl builds a detached
 * xdofo:horizontal-break-table around an fo:table and then adds the shared named templates to the
 * stylesheet root. makeDriverTemplate builds the same table inside an xsl:template that is
 * attached to the root right away. Both declare the same chain of variables before the body rows,
 * and the chain must keep that order.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Crosstab specific XSL generator for FO.
 **/
public class XslCrosstabFoPresenter extends XslCrosstabPresenter
{
  //~ Static fields/initializers ---------------------------------------------------------------
  protected static Logger sLog =
    XDOLoggerManager.getLogger("oracle.xdo.template.online.model.util");

  //~ Constructors -----------------------------------------------------------------------------
  public XslCrosstabFoPresenter(XslHypercubeModeler modeler)
  {
    // The assignments below run after the superclass constructor and replace the tag and attribute
    // names that the inherited generation methods write out.
    super(modeler, XDOXslPresenter.XSL_FO);

    TD = "fo:table-cell";
    TR = "fo:table-row";
    mHREF_TAG = "fo:basic-link";
    mHREF_ATTR = "fo:external-destination";
    mSPAN = "fo:inline";
    mTEXT_STYLE = "text-decoration";
    mTEXT_DECOR = "underline";
    mDIV = "fo:block";
    mColumnElement = "fo:table-column";
    mColumnWidthAttr = "column-width";
    // number-columns-repeated is FO's column repeat count, playing the role that span plays on an
    // HTML colgroup.
    mColumnSpanAttr = "number-columns-repeated";
  }

  //~ Methods ----------------------------------------------------------------------------------

  // convert length to FO
  @Override
  protected String convertLength(String width)
  {
    return XDODataUtility.convertFoLength(width);
  }

  /**
   * Each named template is appended to mXslRoot only when mgr.registerTemplate accepts its key.
   * The key can differ from the template's own name: both property templates are built with the
   * name "rset".
   */
  private void registerTemplates(XDOModelStateManager mgr)
  {
    String id;

    if (mgr.registerTemplate("makePositionOffset"))
    {
      mXslRoot.appendChild(makePositionOffsetTemplate("makePositionOffset"));
    }

    if (mgr.registerTemplate("set-properties"))
    {
      mXslRoot.appendChild(makeSetPropertyTemplate("rset"));
    }

    if (mgr.registerTemplate("set-spanned-cell-properties"))
    {
      mXslRoot.appendChild(makeSetSpannedCellPropertyTemplate("rset"));
    }

    if (mgr.registerTemplate("applyDecoration"))
    {
      mXslRoot.appendChild(makeApplyDecorationTemplate("applyDecoration"));
    }

    if (mgr.registerTemplate("applyValueFormatting"))
    {
      mXslRoot.appendChild(makeValueFormattingTemplate());
    }

    if (mgr.registerTemplate("conditionalFormatting"))
    {
      mXslRoot.appendChild(makeConditionalFormattingTemplate());
    }

    if (mgr.registerTemplate("makeCell"))
    {
      mXslRoot.appendChild(makeCellTemplate("makeCell", false));
    }

    if (mgr.registerTemplate("makeSpannedCell"))
    {
      mXslRoot.appendChild(makeCellTemplate("makeSpannedCell", true));
    }

    if (mgr.registerTemplate("makeDataCell"))
    {
      mXslRoot.appendChild(makeDataCellTemplate());
    }

    if (mgr.registerTemplate("makeMeasureLabelTemplate"))
    {
      // The measure templates are chosen by mXslContext. The HTML context gets the make* builders
      // and any other context gets the create* builders.
      if (this.mXslContext == HTML)
      {
        mXslRoot.appendChild(makeMeasureLabelTemplate());
      }
      else
      {
        mXslRoot.appendChild(createMeasureLabelTemplate());
      }
    }

    if (mgr.registerTemplate("makeTotalMeasureTemplate"))
    {
      if (this.mXslContext == HTML)
      {
        mXslRoot.appendChild(makeTotalMeasureTemplate());
      }
      else
      {
        // createMeasureTemplate is called with true here for total measures and with false below
        // for plain measures.
        mXslRoot.appendChild(createMeasureTemplate(true));
      }
    }

    if (mgr.registerTemplate("makeMeasureTemplate"))
    {
      if (this.mXslContext == HTML)
      {
        mXslRoot.appendChild(makeMeasureTemplate());
      }
      else
      {
        mXslRoot.appendChild(createMeasureTemplate(false));
      }
    }

    // Column section templates are needed only when there are column levels. One is registered for
    // each of the row types 0, 1 and 2.
    if (mNumColLevels > 0)
    {
      id = getMakeColumnTemplateID(0, mNumColLevels);

      if (mgr.registerTemplate(id))
      {
        mXslRoot.appendChild(makeColumnSectionTemplate(0, mNumColLevels));
      }

      id = getMakeColumnTemplateID(1, mNumColLevels);

      if (mgr.registerTemplate(id))
      {
        mXslRoot.appendChild(makeColumnSectionTemplate(1, mNumColLevels));
      }

      id = getMakeColumnTemplateID(2, mNumColLevels);

      if (mgr.registerTemplate(id))
      {
        mXslRoot.appendChild(makeColumnSectionTemplate(2, mNumColLevels));
      }
    }
  }
  
  private String getMakeColumnTemplateID(int rowType, int numColumns)
  {
    // The id includes both arguments, so a different column depth registers a separate template.
    // For example, rowType 1 with 3 columns gives "makeColumnSection_1_3".
    return "makeColumnSection_" + rowType + "_" + numColumns;
  }

  // This API is used to generate crosstab layout when template includes a
  // crosstab inside a region.
  public Element generateLocalXsl(String matchName)
  {
    // The section is built first and the shared templates are registered afterwards. The returned
    // element is not attached anywhere, so the caller must insert it, while the templates go
    // directly into mXslRoot.
    Element elem = makeCrosstabSection();

    XDOModelStateManager modelMgr = this.mModeler.getModelManager();

    registerTemplates(modelMgr);

    return elem;
  }

  // generate actual xsl
  @Override
  public XMLDocument generateXsl(String matchName)
  {
    // The warning is logged on every call, but the stylesheet is still built. The two property
    // templates are appended here without going through the template registry.
    sLog.warning("Should not be here!");
    // make the driver section template
    attachCrosstabTemplates(matchName);
    mXslRoot.appendChild(makeSetPropertyTemplate("rset"));
    mXslRoot.appendChild(makeSetSpannedCellPropertyTemplate("rset"));

    getXslDocument();

    return getXslDocument();
  }

  protected Element makeCrosstabSection()
  {
    Element elm;
    XMLDocument mXslDoc = this.mXslDoc;
    XDOXslModeler mModeler = this.mModeler;

    // The FO extension element wraps the fo:table and is the element this method returns.
    elm =
      mXslDoc.createElementNS("http://xmlns.oracle.com/oxp/fo/extensions",
                              "xdofo:horizontal-break-table");

    Element foTable = createFoElement("table");

    elm.appendChild(foTable);

    // These are XPath expressions for the first row cube and the first column cube under $model.
    String mr0 = "$model/" + TagDef.RCUBE[0];
    String cr0 = "$model/" + TagDef.CCUBE[0];

    // $model-context := $model-section
    // $model := $model-context/tree-model
    // $decoration := $model-context/tree-decoration
    // config driver component
    String mctx = "$model-context";

    // The order matters, because each later variable reads the one before it: $model-context, then
    // $model and $decoration, then $Measure. model-context comes from $model-section, which must
    // already be in scope wherever the returned section is placed.
    foTable.appendChild(createVariable("model-context", "$model-section"));
    foTable.appendChild(createVariable("model", mctx + "/tree-model"));
    foTable.appendChild(createVariable("decoration", mctx + "/tree-decoration"));
    foTable.appendChild(createVariable("Measure", "$decoration/measure-section"));

    foTable.appendChild(createVariable(TagDef.RCUBE[0], mr0));
    foTable.appendChild(createVariable(TagDef.CCUBE[0], cr0));

    // calculate loop structures
    int rowLoopCnt = this.mModeler.getRowLevelCount();
    int colLoopCnt = this.mModeler.getColLevelCount();

    // create variables for mapping measures and for generating axis labels
    generatePositionVariables(foTable, rowLoopCnt, true);
    generatePositionVariables(foTable, colLoopCnt, false);
    // The column widths are prepared before table-body is appended, because XSL-FO requires
    // fo:table-column children to come before fo:table-body.
    prepareColumnWidths(foTable);

    Element foTableBody = createFoElement("table-body");

    foTable.appendChild(foTableBody);
    // The body rows are written with the TR and TD names set in the constructor.
    populateTable(foTableBody);

    return elm;
  }

  /**
   * Builds an xsl:template that matches matchName and contains the same break-table structure as
   * makeCrosstabSection. Here model-context is bound to the absolute path /Crosstab instead of
   * $model-section.
   */
  @Override
  protected Element makeDriverTemplate(String matchName)
  {
    XMLDocument mXslDoc = this.mXslDoc;
    XDOXslModeler mModeler = this.mModeler;

    Element tmp =
      mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform",
                              "xsl:template");
  
    // insert template into the root document 

    tmp.setAttribute("match", matchName);

    // The template is attached to the root before it is filled. Children added later still appear
    // in the output because the DOM is live.
    mXslRoot.appendChild(tmp);

    // set the namespaces in the stylesheet
    FONSResolver.setNamespaces(mXslRoot);

    Element block = createDefaultRootBlock(tmp);

    // create "xdofo:horizontal-break-table" element
    XMLDocument xslDoc = this.mXslDoc;
    XDOXslModeler modeler = this.mModeler;
    Element elm =
      xslDoc.createElementNS("http://xmlns.oracle.com/oxp/fo/extensions",
                              "xdofo:horizontal-break-table");
    block.appendChild(elm);
    
    // create a "ctxSet" variable for the context root
    String ctxRoot = this.mModeler.getContextRoot();
    // ctxSet holds the modeler's context-root expression. It is declared as the first child of the
    // break-table so that it is in scope for the whole fo:table.
    Element ctxVar = createXslElement("variable");
    ctxVar.setAttribute("name", "ctxSet");
    ctxVar.setAttribute("select", ctxRoot);
    elm.appendChild(ctxVar);

    Element foTable = createFoElement("table");

    elm.appendChild(foTable);

    String mr0 = "$model/" + TagDef.RCUBE[0];
    String cr0 = "$model/" + TagDef.CCUBE[0];

    // $model-context := /Crosstab
    // $model := $model-context/tree-model
    // $decoration := $model-context/tree-decoration
    // config driver component
    String mctx = "$model-context";
    // following variable declaration needed for global context
    foTable.appendChild(createVariable("model-context", "/Crosstab"));

    foTable.appendChild(createVariable("model", mctx + "/tree-model"));
    foTable.appendChild(createVariable("decoration", mctx + "/tree-decoration"));
    foTable.appendChild(createVariable("Measure", "$decoration/measure-section"));

    foTable.appendChild(createVariable(TagDef.RCUBE[0], mr0));
    foTable.appendChild(createVariable(TagDef.CCUBE[0], cr0));

    // calculate loop structures
    int rowLoopCnt = this.mModeler.getRowLevelCount();
    int colLoopCnt = this.mModeler.getColLevelCount();

    // create variables for mapping measures and for generating axis labels
    generatePositionVariables(foTable, rowLoopCnt, true);
    generatePositionVariables(foTable, colLoopCnt, false);
    prepareColumnWidths(foTable);

    Element foTableBody = createFoElement("table-body");

    foTable.appendChild(foTableBody);
    populateTable(foTableBody);

    // The returned template is already a child of mXslRoot.
    return tmp;
  }
}
