/*
 * Renders an HTML page holding a form with a folder-and-report tree built from the resource
 * provider's start folders. render sets up a UTF-8 rendering context for the request locale and
 * has getPageNode assemble the head, header and form. getFoldersTree walks the repository through
 * getTreeData, which recurses into every folder and calls createNode for each folder and report.
 * The tree's expand and selection state moves between requests in one of two ways: as the state,
 * node and selection URL parameters, or as hidden fields of this same form, which getPageNode
 * reads back and writes out again.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.SystemProperties;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.style.CSSStyle;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.BodyBean;
import oracle.cabo.ui.beans.HeadBean;
import oracle.cabo.ui.beans.ScriptBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.nav.LinkBean;
import oracle.cabo.ui.beans.nav.TreeBean;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.ListDataObjectList;
import oracle.cabo.ui.data.tree.ClientStateTreeDataProxy;
import oracle.cabo.ui.data.tree.SimpleTreeData;
import oracle.cabo.ui.html.HTMLWebBean;

public class TreeView extends RootRenderer
{
  static final String FOLDER_TREE = "FolderTree";
  /**
   * Name of both the request parameter read for the selected path and the hidden field that writes
   * it back, so the value survives each POST of the form.
   */
  static final String SELECTED_NODE_FORM_VALUE = "SelectedNode";
  static final String FORM_NAME = "AccessibleViewForm";
  static final String LAYOUT_ROW = "LayoutRow";

  /**
   * getPageNode reads these fields back with the literal strings "TreeState", "TreeNode" and
   * "TreeSelection", so the values of these three constants must keep matching those literals.
   */
  static final String TREE_SELECTION_VALUE = "TreeSelection";

  // formvalue for tree cache id
  static final String TREE_NODE_VALUE = "TreeNode";
  // formvalue for tree state id
  static final String TREE_STATE_VALUE = "TreeState";
  
  /**
   * One shared instance created at class load; render keeps all per-request data in local
   * variables, so the instance itself holds no request state.
   */
  private static TreeView s_instance = new TreeView();

  public TreeView()
  {
  }

  public static TreeView getInstance()
  {
    return s_instance;
  }

  public void render(HttpServletRequest req,
                     HttpServletResponse res,
                     ServletConfig config)
    throws IOException
  {
    // The request locale is both installed on the rendering context and passed to getPageNode,
    // which reads the page's reading direction from it. prepareResponse runs before any node
    // renders, so the UTF-8 response is set up before output, and finishResponse ends it.
    ServletRenderingContext context =
      new ServletRenderingContext(req, res, config);
    LocaleContext localeContext = new LocaleContext(NLSUtils.getCurrentLocale(req));
    context.setLocaleContext(localeContext);
    context.prepareResponse("UTF-8", true);

    UINode rootNode = getPageNode(req, res, localeContext, context);

    rootNode.render(context);

    context.finishResponse();
  }

  private UINode getPageNode(HttpServletRequest req,
                             HttpServletResponse res,
                             LocaleContext localeContext,
                             ServletRenderingContext renderCtx)
    throws IOException
  {
    String contextPath = req.getContextPath();
    XDOPrincipal user =
      (XDOPrincipal) GlobalUser.get();

    HTMLWebBean navigatorDiv = new HTMLWebBean("div");
    navigatorDiv.setHTMLAttributeValue("id", "navigator");

    // Creates a session if none exists yet; the returned session is not used here.
    req.getSession();
    // Null on the first visit; when set, it is compared by exact string equality with each
    // resource's absolute path to mark the selected node.
    String selectedNode = req.getParameter(SELECTED_NODE_FORM_VALUE);

    ScriptBean m_script = new ScriptBean();

    // Script URLs are the context path plus the directory from the xdo-servlet-jslib-dir property,
    // e.g. context "/app" and a property value "/js" give "/app/js/xdo.js".
    m_script.setSource(
      contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir")
      + "/xdo.js");

    ScriptBean devMenuScript = new ScriptBean();

    devMenuScript.setSource(
      contextPath + SystemProperties.getProperty("xdo-servlet-jslib-dir")
      + "/menu.js");

    ScriptBean translatedScript = new ScriptBean();

    translatedScript.setSource(contextPath + "/translatedjs.jsp");

    ScriptBean clickScript = new ScriptBean();

    clickScript.setText("document.onclick=hideDeleteLinks");

    BodyBean body = new BodyBean();
    CSSStyle style = new CSSStyle();
    style.setProperty("margin", "0px");

    createHeader(req, body, contextPath, user, req.getRequestURL().toString(), 0);

    // The tree's nodes come entirely from the repository; the state read below only goes into the
    // proxy attached to it.
    TreeBean tree = getFoldersTree(selectedNode, req.getContextPath());

    String treeState, treeSelection, treeNode;
    // URL parameters take priority: as long as "state" is present, node and selection also come
    // from the URL, even when they are absent there.
    treeState = req.getParameter("state");
    treeSelection = req.getParameter("selection");
    treeNode = req.getParameter("node");

    // if tree state is not here, check form values.
    if (treeState == null)
    {
      // Falls back to the hidden fields written by an earlier render of this page; an empty field
      // is turned into null, so it is treated the same as a missing one.
      treeState = req.getParameter("TreeState");
      if (treeState != null && treeState.length() == 0)
        treeState = null;
      treeNode = req.getParameter("TreeNode");
      if (treeNode != null && treeNode.length() == 0)
        treeNode = null;
      treeSelection = req.getParameter("TreeSelection");
      if (treeSelection != null && treeSelection.length() == 0)
        treeSelection = null;
    }

    // The proxy receives the report servlet URL under the context path together with the three
    // state values, which may all be null on a first request.
    ClientStateTreeDataProxy myProxy =
      new ClientStateTreeDataProxy(contextPath + "/servlet/report",
				   treeState, treeNode, treeSelection);
    tree.setAttributeValue(UIConstants.PROXY_ATTR, myProxy);

    // Layout: the tree sits in a half-width cell of a full-width, top-aligned row, inside a POST
    // form named and identified by FORM_NAME.
    CellFormatBean treeCell = new CellFormatBean();
    treeCell.addIndexedChild(tree);
    treeCell.setWidth("50%");

    RowLayoutBean row = new RowLayoutBean();
    row.setID(LAYOUT_ROW);
    row.setVAlign("top");
    row.addIndexedChild(treeCell);

    row.setWidth("100%");

    FormBean form = new FormBean();
    form.setName(FORM_NAME);
    form.setID(FORM_NAME);
    form.setMethod("POST");

    form.addIndexedChild(row);

    // The four hidden fields write the selected path and tree state back into the form, so the
    // next POST of this page reaches the fallback branch above with the same values.
    FormValueBean selectedBean =
      new FormValueBean(SELECTED_NODE_FORM_VALUE, selectedNode);
    selectedBean.setID(SELECTED_NODE_FORM_VALUE);
    form.addIndexedChild(selectedBean);
    
    FormValueBean treeStateValue =
      new FormValueBean(TREE_STATE_VALUE, treeState);
    treeStateValue.setID(TREE_STATE_VALUE);
    form.addIndexedChild(treeStateValue);

    FormValueBean treeNodeValue =
      new FormValueBean(TREE_NODE_VALUE, treeNode);
    treeNodeValue.setID(TREE_NODE_VALUE);
    form.addIndexedChild(treeNodeValue);

    FormValueBean treeSelectionValue =
      new FormValueBean(TREE_SELECTION_VALUE, treeSelection);
    treeSelectionValue.setID(TREE_SELECTION_VALUE);
    form.addIndexedChild(treeSelectionValue);

    body.addIndexedChild(form);

    HTMLWebBean nocache1 = new HTMLWebBean("META");
    nocache1.setHTMLAttributeValue("CONTENT", "no-cache");
    nocache1.setHTMLAttributeValue("HTTP-EQUIV", "Pragma");

    HTMLWebBean nocache2 = new HTMLWebBean("META");
    nocache2.setHTMLAttributeValue("CONTENT", "0");
    nocache2.setHTMLAttributeValue("HTTP-EQUIV", "Expires");

    HTMLWebBean html = new HTMLWebBean("HTML");

    int direction = localeContext.getReadingDirection();

    // 1 = left to right, 2 = right to left
    if(direction == 1)
    {
      html.setHTMLAttributeValue("dir", "ltr");
    }
    else if(direction == 2)
    {
      html.setHTMLAttributeValue("dir", "rtl");
    }

    HeadBean head = new HeadBean();
    head.setTitle(SystemProperties.getProperty("PAGE_TITLE"));

    HTMLWebBean xdoCSS = new HTMLWebBean("link");
    xdoCSS.setHTMLAttributeValue("rel", "stylesheet");
    xdoCSS.setHTMLAttributeValue("type", "text/css");
    
    xdoCSS.setHTMLAttributeValue("href", contextPath + "/xdo/styles/xdo.css");

    // Head children render in the order added: stylesheet, xdo.js, the translated script page,
    // menu.js, then the two meta tags.
    head.addIndexedChild(xdoCSS);
    head.addIndexedChild(m_script);
    head.addIndexedChild(translatedScript);
    head.addIndexedChild(devMenuScript);
    head.addIndexedChild(nocache1);
    head.addIndexedChild(nocache2); 

    html.addIndexedChild(head);

    html.addIndexedChild(body);
    return html;
  }

  /**
   * One top-level node is built per start folder, each with its whole subtree already attached,
   * because getTreeData recurses through every folder on each request.
   */
  private TreeBean getFoldersTree(String selectedPath, String contextPath)
  {
    TreeBean tree = new TreeBean();

    tree.setID(FOLDER_TREE);
    // load top nodes
      ListDataObjectList list = new ListDataObjectList();

      ResourceProvider provider = GlobalContext.getResourceProvider();

      Resource[] firstLevelFolders =
	provider.getStartFolders();

      for (int i = 0; i < firstLevelFolders.length; i++)
      {
        DataObject data = getTreeData(firstLevelFolders[i],
                                      selectedPath,
                                      contextPath);
        list.addItem(data);
      }

      tree.setNodes(list);

      // create a link node stamp
      LinkBean folderLink = new LinkBean();

      folderLink.setTextBinding("DISPLAY_NAME");
      folderLink.setDestinationBinding("destination");

      tree.setNodeStamp(folderLink);

      return tree;
  }

  /**
   * Turns one folder into a tree node and adds the folders and reports beneath it as children, in
   * the order getChildren returns them; every subfolder counts as a child, even an empty one.
   */
  private DataObject getTreeData(Resource folder,
                                 String selectedPath,
                                 String contextPath)
  {
    String absPath = folder.getAbsolutePath();

    // Exact match only; a null selectedPath never matches.
    boolean selected = absPath.equals(selectedPath);

    SimpleTreeData data =
      createNode(folder.getDisplayName(), // display name
		 absPath,                 // absPath
		 selected,                // selected
		 false,                   // isReport
		 contextPath);            // contextPath
    boolean hasChildren = false;

    ResourceProvider provider = GlobalContext.getResourceProvider();
    // resource types 1 and 2: folders and reports
    Resource[] children =
      provider.getChildren(absPath, new short[]{ 1, 2 });

    if (children.length > 0)
    {
      // create children nodes as well
      for (int i = 0; i < children.length; i++)
      {
	// Folders recurse; anything else returned for the requested types becomes a report leaf.
	if (children[i].isFolder())
	{
            DataObject childNode =
                getTreeData(children[i],
                            selectedPath,
                            contextPath);

            if (childNode != null)
            {
                data.addChild(childNode);
                hasChildren = true;
            }
	}
	else
	{
	  // here always get report
	  String reportAbsPath = children[i].getAbsolutePath();
	  SimpleTreeData report =
	    createNode(children[i].getDisplayName(), // display name
		       reportAbsPath,                 // absPath
		       reportAbsPath.equals(selectedPath), // selected
		       true,                   // isReport
		       contextPath);            // contextPath
	  data.addChild(report);
	  hasChildren = true;
	}
      }
    }

    // "/" with children starts expanded, any other folder with children starts collapsed, and a
    // folder with no children is not expandable. For example, "/" holding one report gives
    // "expanded", while an empty "/Sales" gives "no".
    if (hasChildren)
    {
      // "/" is always expanded
      if ("/".equals(absPath))
	data.setExpandable("expanded");
      else
	data.setExpandable("collapsed");
    }
    else
    {
      data.setExpandable("no");
    }
       
    return data;
  }
  
  /**
   * Creates one tree node. Report nodes link to contextPath + absPath encoded twice. For example,
   * "/app" and "/P+Q/Q1.xdo" give "/app/P%252BQ/Q1.xdo".
   */
  private SimpleTreeData createNode(String displayName,
                                    String absPath,
				    boolean selected,
				    boolean isReport,
                                    String contextPath)
  {
    SimpleTreeData data = new SimpleTreeData();

    data.put("DISPLAY_NAME", displayName);
    data.put("ABS_PATH", absPath);
    data.put("ISREPORT", isReport);

    if (isReport)
    {
      data.setIcon(contextPath + "/xdo/images/smallreport.gif");

      data.setDestination(contextPath + UIUtils.encodeTwice(absPath));

      // Only report nodes carry this short description for their icon.
      data.put("iconShortDesc", "Report");
    }
    else
    {
      data.setIcon(contextPath + "/xdo/images/smallfolder.gif");
    }
    data.setSelected(selected);
    return data;
  }

  public void renderParameters(HttpServletRequest req,
                               HttpServletResponse res,
                               HttpReportRequest request,
                               ReportContext ctx,
                               ServletConfig config)
    throws IOException
  {
  }

  @Override
  public void render(HttpServletRequest req, HttpServletResponse res,
                     HttpReportRequest request,
                     ReportContext ctx,
                     ServletConfig config)
    throws IOException
  {

  }
}
