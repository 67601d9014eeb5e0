/*
 * Holds the shared state for one conversion of a model into an XSL-FO stylesheet. That state is
 * the node factories, the source DOM and output XSL-FO documents, a stack of XMLElements, a
 * current node, a template-name registry, a field-type map and a map of string state entries. Call
 * setXslfoDocumentNode first, then preprocessing or preprocessChart: each takes the DOM document
 * from the XDO node factory and builds a stylesheet root holding a template that matches "/",
 * which getRootTemplate returns afterwards. Page and margin sizes are kept in twips and divided by
 * 20 to write points into XSL variables. The dimension separator is read from the context.
 */
package oracle.apps.xdo.template.online.model.util;

import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.model.api.IModelStateManager;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.apps.xdo.template.online.model.api.XSLFOConstants;
import oracle.apps.xdo.template.online.model.dom.XDONodeFactory;
import oracle.apps.xdo.template.online.model.shared.XDODocument;
import oracle.apps.xdo.template.online.model.shared.XDOElement;
import oracle.apps.xdo.template.online.model.xsl.XslNodeFactory;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XDOModelStateManager implements IModelStateManager, XSLFOConstants
{
  boolean bDebug = false;

  /**
   * In twips. The point value below is 108 / 20 = 5.4.
   */
  private static int DEFAULT_TABLE_OFFSET = 108;  // twip
  float DEFAULT_TABLE_OFFSET_P = DEFAULT_TABLE_OFFSET / 20f;

  /**
   * 1800 - 108 = 1692 twips, which is 84.6 points. setBackGroundVariables adds the 5.4 point
   * offset back, giving 90 points.
   */
  public static final int     DEFAULT_MARGIN_LR = 1800 - DEFAULT_TABLE_OFFSET;   // '1.25 inch' less the table offset, in twip
  public static final int     DEFAULT_MARGIN_TB = 1440;    // '1 inch'     in twip

  /**
   * 15840 / 20 = 792 points tall and 12240 / 20 = 612 points wide, the values
   * setBackgroundVariables emits for these defaults.
   */
  public static final int     DEFAULT_PAPER_H    = 15840;  // Letter paper in twip
  public static final int     DEFAULT_PAPER_W    = 12240;  // Letter paper in twip

  /**
   * 720 twips = 36 points. These are passed as t2 and b2 to setBackGroundVariables, where they are
   * subtracted from the top and bottom margins.
   */
  public static final int     DEFAULT_HEADER_HEIGHT    = 720;
  public static final int     DEFAULT_FOOTER_HEIGHT    = 720;

  /* Page and margin dimensions for the current section.
   */

int  mPgwsxn = DEFAULT_PAPER_W;
/**
 * Section page and margin sizes in twips. setBackgroundVariables reads them and divides each by
 * 20.
 */
int  mPghsxn = DEFAULT_PAPER_H;
int  mMarglsxn = DEFAULT_MARGIN_LR;
int  mMargrsxn = DEFAULT_MARGIN_LR;
int  mMargtsxn = DEFAULT_MARGIN_TB;
int  mMargbsxn = DEFAULT_MARGIN_TB;

  public static final String HEADER_HEIGHT_NAME    = "headermHeight";
  public static final String FOOTER_HEIGHT_NAME    = "footermHeight";



  /**
   *   set of template name registered in current report template
   *     should be registered when template is defined in report.
   */   
  private Set<String>               mTemplateNameRegistry  = new TreeSet<String>();

  /**
   *   The map capturing the model name and data type for the field of the model. 
   */   
  private Map<String, String>       mFieldTypeMap          = new HashMap<String, String>();
 
  /**
   *  An unsorted index map for mapping various items of interests which may change the representations

   */
  public class StateMap extends HashMap
  {
  }

  /**
   *  An unsorted index map for mapping various items of interests which may change the representations
   */
  private StateMap                  mStateChangeMap = new StateMap();

  /**
   *  Cache the current model name
   */
  private String                    mModelName;

  /**
   *  all factories
   */
  private IResultNodeFactory        mFONodeFactory; 
  private IResultNodeFactory        mXSLNodeFactory;
  private IResultNodeFactory        mChartNodeFactory;
  private IResultNodeFactory        mSharedNodeFactory;
  private IDomNodeFactory           mXDONodeFactory;

  private Map                       mChgSummary = new HashMap();    

  /** 
   * writer for dynamically generated logics
   */
  private FileWriter                mFileWriter;

  /** 
   * writer for fo elements used to format the template
   */
  private FileWriter                mXslfoFileWriter;        

  private XDOAbstractContext        mContext = null;

  private XDODocument               mDomDoc, mXslfoDoc;
  private XDOElement                mTemplate, mCurrentNode;

  private InputStream                mDataSource= null;






  /**
   * register a template name to the registry
   */
  public boolean registerTemplate(String templateName)
  {
    // Backed by a TreeSet, so adding a name that is already registered returns false and leaves
    // the set unchanged.
    return mTemplateNameRegistry.add(templateName);
  }

  public void  setDataSource(InputStream xmlDataSource)
  {
    this.mDataSource = xmlDataSource; 
  }

  public InputStream getDataSource()
  {
    return this.mDataSource; 
  }


  public boolean isStateChangeMapEmpty()
  {
    return mStateChangeMap.isEmpty();
  }

  public void setStateChangeEntry(String key, String val)
  {
    mStateChangeMap.put(key, val);
  }

  public String getStateChangeEntryValue(String key)
  {
    // The map is raw. The cast is sound only while entries come through setStateChangeEntry, which
    // stores Strings. An absent key gives null.
    return (String) mStateChangeMap.get(key);
  }




  /**
   * Holds XMLElements. peek and pop throw EmptyStackException on an empty stack, so callers should
   * check isStackEmpty first.
   */
  private Stack mNodeStack = new Stack();

  public boolean isStackEmpty()
  {
    return mNodeStack.empty();
  }

  public XMLElement peek()
  {
    return (XMLElement) mNodeStack.peek();
  }

  public int stackSize()
  {
    return mNodeStack.size();
  }

  public void  printStack()
  {
    // Prints the elements from bottom to top using each element's toString.
    System.out.println(mNodeStack.toString());
  }

  public XMLElement pop()
  {
    return (XMLElement) mNodeStack.pop();
  }

  public XMLElement push(XMLElement elem)
  {
    // Returns the same element that was pushed, now the top of the stack.
    return (XMLElement) mNodeStack.push(elem);
  }

  public void setCurrentNode(XDOElement node)
  {
    mCurrentNode = node;
  }

  public XDOElement getCurrentNode()
  {
    return mCurrentNode;
  }


  public int getIndent()
  {
    // Needs a context, set either by constructor or by setContext.
    return mContext.getIndent();
  }



  /**
   * Leaves the context, model name and every factory null.
   */
  public XDOModelStateManager() {}

  public XDOModelStateManager(String modelName, 
                              XDOAbstractContext ctx) throws XDOEngineException
  {
    mContext     = ctx;
    // The factories stay null here, so preprocessing, preprocessChart and setBackGroundVariables
    // need the other constructor.
    mModelName   = modelName;
  }

  public XDOModelStateManager(String modelName, 
                              XDOAbstractContext ctx,
                              IDomNodeFactory xdoNodeFactory, 
                              IResultNodeFactory xslNodeFactory, IResultNodeFactory foNodeFactory, 
                              IResultNodeFactory chartNodeFactory, IResultNodeFactory sharedNodeFactory) throws XDOEngineException
  {
    mContext            = ctx;
    mModelName          = modelName;
    mXDONodeFactory     = xdoNodeFactory;
    mXSLNodeFactory     = xslNodeFactory;
    mFONodeFactory      = foNodeFactory;
    mChartNodeFactory   = chartNodeFactory;
    mSharedNodeFactory  = sharedNodeFactory;
  }


  public FileWriter getFileWriter()
  {
    return this.mFileWriter;
  }

  public FileWriter getXslfoFileWriter()
  {
    return this.mXslfoFileWriter;
  }

  public String getModelName()
  {
    return mModelName;
  }

  public Map getChangeSummary()
  {
    return mChgSummary;    
  }

  
  public void setContext(XDOAbstractContext ctx)
  {
    mContext = ctx; 
  }
  
  public XDOAbstractContext getContext()
  {
    return mContext; 
  }


  
  /**
   * get the fo representation node factory 
   */
  public IResultNodeFactory getFoNodeFactory()
  {
    return mFONodeFactory;
  }

  /**
   * get the xsl representation node factory 
   */
  public IResultNodeFactory getXslNodeFactory()
  {
    return mXSLNodeFactory;
  }

  /**
   * get the dom tree node factory 
   */
  public IDomNodeFactory getXDONodeFactory()
  {
    return mXDONodeFactory;      
  }


  public IResultNodeFactory getChartNodeFactory()
  {
    return mChartNodeFactory;
  }

  public IResultNodeFactory getSharedNodeFactory()
  {
    return mSharedNodeFactory;
  }

 
  public void setDomDocumentNode(XDODocument dom)
  {
    mDomDoc = dom;
  }
  
  public XDODocument getDomDocumentNode()
  {
    return mDomDoc;
  }


  
  public void setXslfoDocumentNode(XDODocument doc)
  {
    mXslfoDoc = doc;      
  }
  

  public XDODocument getXslfoDocumentNode()
  {
    return mXslfoDoc;
  }


  public boolean preprocessChart(XMLElement chart)
  {
    // Casts to the concrete factory classes, so other IDomNodeFactory or IResultNodeFactory
    // implementations fail with ClassCastException.
    XDONodeFactory  fac = (XDONodeFactory)mXDONodeFactory;
    mDomDoc = fac.getDocumentNode();     
    
    XslNodeFactory  xslFac = (XslNodeFactory)mXSLNodeFactory;    
    
    // mXslfoDoc must already be set through setXslfoDocumentNode, because it is used here without
    // a check.
    mXslfoDoc.setEncoding("utf-8");
    
    XDOElement xslfoTop = xslFac.createElement("stylesheet");
    // Unlike preprocessing, both new elements are adopted into the XSL-FO document before they are
    // attached. The chart stylesheet gets no comment, no global parameters and no _XDOFO
    // variables, so the template is its only child.
    mXslfoDoc.adoptNode(xslfoTop);
    xslfoTop.setAttribute("version", "2.0");
    // Namespace declarations go on the root before it joins the document, so the xsl and fo
    // prefixes resolve for everything appended below.
    FONSResolver.setNamespaces(xslfoTop);    
 
    mXslfoDoc.appendChild(xslfoTop);

    mTemplate = xslFac.createElement("template");
    mTemplate.setAttribute("match", "/");
    mXslfoDoc.adoptNode(mTemplate);
    
    xslfoTop.appendChild(mTemplate);    

    return true;
  }


  /**
   * Provide any preprocessing before visiting the model
   *
   * @return True if successful.
   */
  public boolean preprocessing()
  {
    XDONodeFactory  fac = (XDONodeFactory)mXDONodeFactory;
    mDomDoc = fac.getDocumentNode();     
    
    XslNodeFactory  xslFac = (XslNodeFactory)mXSLNodeFactory;    
    
    mXslfoDoc.setEncoding("utf-8");
    
    XDOElement xslfoTop = xslFac.createElement("stylesheet");
             
    mTemplate = xslFac.createElement("template");
    mTemplate.setAttribute("match", "/");

    xslfoTop.setAttribute("version", "2.0");
    FONSResolver.setNamespaces(xslfoTop);   
    
    // The comment node becomes the first child of the stylesheet, ahead of the parameters.
    xslfoTop.appendChild(mXslfoDoc.createComment("Generated by version number"));

    mXslfoDoc.appendChild(xslfoTop);
    
    // Appends the global parameters and the _XDOXSLTCTX variable right after the comment.
    createGlobalParameters(xslfoTop);
    
    Node elem;
    // Four top-level variables follow the parameters: _XDOFOPOS starts as an empty string, and the
    // other three start at 1, 1 and 0.
    elem = xslFac.createAttributedVariable("_XDOFOPOS", "\'\'");
    xslfoTop.appendChild(elem);       

    elem = xslFac.createAttributedVariable("_XDOFOPOS2", "number(1)");
    xslfoTop.appendChild(elem);
    
    elem = xslFac.createAttributedVariable("_XDOFOTOTAL", "number(1)");
    xslfoTop.appendChild(elem);
    
    elem = xslFac.createAttributedVariable("_XDOFOOSTOTAL", "number(0)");
    xslfoTop.appendChild(elem);

    // The template is appended last, so every parameter and variable above precedes it in document
    // order.
    xslfoTop.appendChild(mTemplate);       
    
    
    return true;
  }
  
  public XDOElement getRootTemplate()
  {
    return mTemplate;
  }
  
  
  public void registerFieldTypes( NodeList typeList )
  {
     initDataTypeMap(typeList, mFieldTypeMap);       
  }
  
  public static void initDataTypeMap(NodeList srcTypeList, Map<String, String> fieldTypeMap)
  {
    // A null map, a null list or an empty list makes this a no-op.
    if(fieldTypeMap != null && srcTypeList != null && srcTypeList.getLength() > 0)
    {
      int len = srcTypeList.getLength();
      for(int i=0; i<len; i++)
      {
        Node n = srcTypeList.item(i);
        String nodeName = n.getNodeName();
        // Only children named DataType count, and any other node is skipped. A later entry with
        // the same node attribute overwrites an earlier one, and a missing attribute is read as ""
        // by DOM getAttribute.
        if("DataType".equals(nodeName))
        {
          Element e  = (Element)n;
          String nodeAttr = e.getAttribute("node");
          String typeAttr = e.getAttribute("type");
          fieldTypeMap.put(nodeAttr, typeAttr);
        }
      }
    }
  }

  
  public Map<String, String> getFieldTypeMap()
  {
    return mFieldTypeMap;
  }



  public void setBackGroundVariables(Element parent, float w, float h, float l, float r, float t, float b, float t2, float b2 )
  {
    // All arguments are in points. Ten variable elements are built, filled in, then appended to
    // parent in a fixed order.
    Element backW = (Element)mXSLNodeFactory.createElement("variable");
    Element backH = (Element)mXSLNodeFactory.createElement("variable");
    Element backL = (Element)mXSLNodeFactory.createElement("variable");
    Element backT = (Element)mXSLNodeFactory.createElement("variable");
    Element backR = (Element)mXSLNodeFactory.createElement("variable");
    Element backB = (Element)mXSLNodeFactory.createElement("variable");
    Element backT2 = (Element)mXSLNodeFactory.createElement("variable");
    Element backB2 = (Element)mXSLNodeFactory.createElement("variable");
    Element sec = (Element)mXSLNodeFactory.createElement("variable");
    Element separator = (Element)mXSLNodeFactory.createElement("variable");
    
    backW.setAttribute("name",   "_PW");
    backH.setAttribute("name",   "_PH"); 
    backL.setAttribute("name",   "_ML");
    backR.setAttribute("name",   "_MR");
    backT.setAttribute("name",   "_MT");                
    backB.setAttribute("name",   "_MB");  
    backT2.setAttribute("name",   "_HY"); 
    backB2.setAttribute("name",   "_FY");
    sec.setAttribute("name",   "_SECTION_NAME");               
    backW.setAttribute("select", "number("+w+")");   
    backH.setAttribute("select", "number("+h+")");     
    // The left and right margins have the table offset added back. For the defaults, 84.6 + 5.4
    // gives 90 points.
    backL.setAttribute("select", "number("+(l+ DEFAULT_TABLE_OFFSET_P)+")");
 
    backR.setAttribute("select", "number("+(r+ DEFAULT_TABLE_OFFSET_P)+")");     
    
    backT.setAttribute("select", "number("+t+")");             
    backB.setAttribute("select", "number("+b+")");     
    
    // _HY is the top margin minus the header height and _FY is the bottom margin minus the footer
    // height. With the defaults, 72 - 36 = 36 points each.
    backT2.setAttribute("select", "number("+(t-t2)+")");             
    backB2.setAttribute("select", "number("+(b-b2)+")");
    
    // Uses the parent's master-reference attribute as the section name, quoted as an XPath string.
    sec.setAttribute("select", "string(\'"+parent.getAttribute("master-reference")+"\')");
    
    // The separator comes from the context and is wrapped in single quotes as an XPath literal. It
    // is the only variable given no xdofo:alt attribute.
    String sel = getDimensionSeparator();
    separator.setAttribute("name", "_SEP");
    separator.setAttribute("select", "\'" +sel+ "\'");  
    
    backW.setAttribute("xdofo:alt", "internal");   
    backH.setAttribute("xdofo:alt", "internal");     
    backL.setAttribute("xdofo:alt", "internal");
 
    backR.setAttribute("xdofo:alt", "internal");     
    
    backT.setAttribute("xdofo:alt", "internal");             
    backB.setAttribute("xdofo:alt", "internal");     
    
    backT2.setAttribute("xdofo:alt", "internal");             
    backB2.setAttribute("xdofo:alt", "internal");
    sec.setAttribute("xdofo:alt", "internal");       
   
    parent.appendChild(backW);
    parent.appendChild(backH);
    parent.appendChild(backL);
    parent.appendChild(backR);
    parent.appendChild(backT);
    parent.appendChild(backB);
    parent.appendChild(backT2);
    parent.appendChild(backB2);
    parent.appendChild(sec);
    parent.appendChild(separator);    
}




  public void setBackgroundVariables(Element backgroundElem)
  {
    // Converts each section field from twips to points, for example 12240 / 20 = 612 for the
    // default width, and passes the header and footer heights as 36 points.
    setBackGroundVariables(backgroundElem, (mPgwsxn)/20f, (mPghsxn)/20f, (mMarglsxn)/20f, (mMargrsxn)/20f, (mMargtsxn)/20f, (mMargbsxn)/20f, DEFAULT_HEADER_HEIGHT/20f, DEFAULT_FOOTER_HEIGHT/20f);
  }

  public String getDimensionSeparator()
  {
    // "_" survives only if getParameter throws. Otherwise the context's value, including null, is
    // returned.
    String sep = "_";
    try {
        sep = mContext.getParameter(XDOReportContext.DIMENSION_SEPARATOR);        
    } catch (XDOEngineException e) {
        e.printStackTrace();
    }

    return sep;    
 }




  /**
    Create the global parameters
  */

  public void createGlobalParameters(Element stylesheet)
  {
    // Adds nine parameters with defaults such as locale en-US, timezone GMT and output
    // application/pdf. It then adds _XDOXSLTCTX, whose select calls the formatter set-up on those
    // parameters.
    XslNodeFactory  xslFac = (XslNodeFactory)mXSLNodeFactory;  
      
    Node param1 = xslFac.createParamElement("_XDOCALENDAR", "GREGORIAN");
    Node param2 = xslFac.createParamElement("_XDOLOCALE", "en-US");
    Node param3 = xslFac.createParamElement("_XDOTIMEZONE", "GMT");
    Node param4 = xslFac.createParamElement("_XDODFOVERRIDE", ";");      
    Node param5 = xslFac.createParamElement("_XDOCURMASKS", ";");
    Node param6 = xslFac.createParamElement("_XDOCHARTTYPE", "image/svg+xml");      
    Node param7 = xslFac.createParamElement("_XDOOUTPUTFORMAT", "application/pdf");
    Node param8 = xslFac.createParamElement("_XDOSVGFONTEMBED", "true");
    Node param81 = xslFac.createParamElement("_XDOCTX", "#");
     
    stylesheet.appendChild(param1);
    stylesheet.appendChild(param2);       
    stylesheet.appendChild(param3);
    stylesheet.appendChild(param4);       
    stylesheet.appendChild(param5);
    stylesheet.appendChild(param6);       
    stylesheet.appendChild(param7);
    stylesheet.appendChild(param8);
    stylesheet.appendChild(param81);     
         
    Node var9 = xslFac.createAttributedVariable( "_XDOXSLTCTX", getInitFormatterExpression());       
    stylesheet.appendChild(var9);
  }

  public void createGlobalParameters(Element stylesheet, Element template)
  {
    XslNodeFactory  xslFac = (XslNodeFactory)mXSLNodeFactory;  
      
    Node param1 = xslFac.createParamElement("_XDOCALENDAR", "GREGORIAN");
    Node param2 = xslFac.createParamElement("_XDOLOCALE", "en-US");
    Node param3 = xslFac.createParamElement("_XDOTIMEZONE", "GMT");
    Node param4 = xslFac.createParamElement("_XDODFOVERRIDE", ";");      
    Node param5 = xslFac.createParamElement("_XDOCURMASKS", ";");
    Node param6 = xslFac.createParamElement("_XDOCHARTTYPE", "image/svg+xml");      
    Node param7 = xslFac.createParamElement("_XDOOUTPUTFORMAT", "application/pdf");
    Node param8 = xslFac.createParamElement("_XDOSVGFONTEMBED", "true");
    Node param81 = xslFac.createParamElement("_XDOCTX", "#");
     
    // This variant inserts each node before the given template instead of appending, so the
    // template stays after all global declarations.
    stylesheet.insertBefore(param1, template);
    stylesheet.insertBefore(param2, template);       
    stylesheet.insertBefore(param3, template);
    stylesheet.insertBefore(param4, template);       
    stylesheet.insertBefore(param5, template);
    stylesheet.insertBefore(param6, template);       
    stylesheet.insertBefore(param7, template);
    stylesheet.insertBefore(param8, template);
    stylesheet.insertBefore(param81, template);     
         
    Node var9 = xslFac.createAttributedVariable( "_XDOXSLTCTX", getInitFormatterExpression());       
    stylesheet.insertBefore(var9, template);   
  
    // The separator here is a fixed '-' and is not read from the context as in
    // setBackGroundVariables.
    Element var10 = xslFac.createVariableWithNameAndSelect("_SEP", "'-'");    
    stylesheet.insertBefore(var10, template);  
  }

  private String getInitFormatterExpression( )
  {
    StringBuffer sb = new StringBuffer(100); 
    // Produces xdoxslt:set_xslt_locale($_XDOCTX, $_XDOLOCALE, $_XDOTIMEZONE, $_XDOCALENDAR,
    // concat($_XDODFOVERRIDE,'|',$_XDOCURMASKS)), which joins the date-format override and the
    // currency masks with a bar.
    sb.append("xdoxslt:set_xslt_locale")
      .append("($").append("_XDOCTX").append(", ")
      .append("$").append("_XDOLOCALE").append(", ")
      .append("$").append("_XDOTIMEZONE").append(", ")
      .append("$").append("_XDOCALENDAR").append(", ")
      .append("concat")
        .append("($").append("_XDODFOVERRIDE").append(",")
        .append("'").append('|').append("'").append(",")
        .append("$").append("_XDOCURMASKS").append(")").append(")");    
  
    return sb.toString();
  }
  
  public void setDebugMode() 
  {
    this.bDebug = true;
  }

  public boolean isDebugMode()
  {
    return bDebug;
  }



}
