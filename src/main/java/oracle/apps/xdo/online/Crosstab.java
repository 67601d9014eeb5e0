package oracle.apps.xdo.online;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.FolderNavigationService;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportException;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.util.JdkLoggingUtil;
import oracle.apps.xdo.template.OnlineReportProcessor;
import oracle.apps.xdo.template.fo.util.FOUtility;
import oracle.apps.xdo.template.fo.util.Uri;
import oracle.apps.xdo.template.online.engine.api.XDOReportEngine;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Crosstab extends HttpServlet
{
  /**
   * Longest common character prefix of every node path that getNodepathList has read in the
   * current request; service resets it to null, and the first path sets it to that path's folder
   * part.
   */
  String commonPath;
  /**
   * Parameter XML file that createXSL_Old last wrote for the "old" engine.
   */
  File paramFile;

  /**
   * The list parameters (c, r, d, df, p, f) are sent as numbered names starting at 1, such as c1,
   * c2, d1, df1, so they never collide with the bare "c" command parameter.
   */
  static final String PARAM_XML = "xml";
  static final String PARAM_TEMPLATENAME = "tName";
  static final String PARAM_TEMPLATEPATH = "tPath";
  static final String PARAM_COLUMN = "c";
  static final String PRARM_ROW = "r";
  static final String PARAM_DATA = "d";
  static final String PARAM_DATAFUNC = "df";
  static final String PARAM_PAGEITEM = "p";
  static final String PARAM_PAGEITEMFILTER = "f";
  static final String PARAM_TITLE = "t";
  static final String PARAM_DEBUG = "debug";
  static final String PARAM_DECIMALNUM = "decNum";
  static final String PARAM_PATH = "path";

  @Override
  public synchronized void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Runs on every request, so a change to the DEBUG_LEVEL property takes effect on the next
    // call.
    setLogLevel();
    // commonPath is an instance field that getNodepathList narrows step by step; without this
    // reset, the prefix left by a previous request would shorten the paths of this one.
    commonPath = null;
    // A missing command generates the crosstab; a value that matches no branch below leaves the
    // response empty.
    String command = request.getParameter("c");
    if (command == null)
    {
      gencrosstab(request, response);
    }
    else if (command.equals("load"))
    {
      loadCrosstab(request, response);
    }
    else if (command.equals("getitems"))
    {
      getItems(request, response);
    }
    else if (command.equals("filteritems"))
    {
      filterItems(request, response);
    }
    else if (command.equals("save"))
    {
      saveTemplate(request, response);
    }
    else if (command.equals("delete"))
    {
      deleteTemplate(request, response);
    }
    else if (command.equals("xml"))
    {
      loadTreeXML(request, response);
    }
    else if (command.equals("init"))
    {
      initXML(request, response);
    }
    else if (command.equals("unload"))
    {
      removeXML(request, response);
    }
  }

  /*
   * Save a analyze
   */
  private void saveTemplate(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Each getNodepathList call also folds its paths into commonPath, so the prefix covers
    // columns, rows, data and page items together.
    String column[] = getNodepathList(request, PARAM_COLUMN);
    String row[] = getNodepathList(request, PRARM_ROW);
    String data[] = getNodepathList(request, PARAM_DATA);
    String dataFunc[] = getList(request, PARAM_DATAFUNC);
    String pageItem[] = getNodepathList(request, PARAM_PAGEITEM);
    String pageItemFilter[] = getList(request, PARAM_PAGEITEMFILTER);
    String tName = request.getParameter(PARAM_TEMPLATENAME);
    String tPath = request.getParameter(PARAM_TEMPLATEPATH);
    String title = request.getParameter(PARAM_TITLE);
    String decimalNum = request.getParameter(PARAM_DECIMALNUM);
    // Without a template file name nothing is written to the response.
    if (tPath == null)
    {
      return;
    }

    // The decoded name must be a bare file name ending in ".xpa": any forward or back slash is
    // rejected, so getResource can only join it to the report's own folder.
    tPath = URLDecoder.decode(tPath, "utf-8");
    if (tPath.indexOf('/') != -1 || tPath.indexOf('\\') != -1||!tPath.endsWith(".xpa"))
    {
        java.io.OutputStream responseOut = response.getOutputStream(); 
        responseOut.write("Error".getBytes("utf-8"));
        return;
    }    
    // Null when _xdo is missing, contains "../" or does not end in ".xdo".
    String xdo = getXDOPath(request);

    // The reply is one status word: Created, OK, Failed, WrongXML or Error.
    response.setContentType("text/plain; charset=UTF-8");
    OutputStream responseOut = response.getOutputStream(); 
    try
    {
      Report r = ReportRepository.getReport(xdo);
      ReportContext reportContext = r.getReportContext();
      LayoutTemplate t = reportContext.getTemplate(tName);
      // No template has this name yet, so a new xpa template is registered with the report through
      // the folder service.
      if (t == null)
      {
        String templateFormat = "xpa";
        String templateOutputFormats = null;
        String xml = createAnalyzerXML(xdo, column, row, data, dataFunc, pageItem, pageItemFilter, title, decimalNum);
        ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes("utf-8"));
        FolderNavigationService.saveNewTemplateDataXML(xdo, tName, tPath, templateFormat, templateOutputFormats, bais, false);
        bais.close();
        responseOut.write("Created".getBytes("utf-8"));
      }
      else
      {
        // For an existing template, its stored file name is used if it is already of type xpa;
        // otherwise the requested tPath is written, and the file is overwritten with a freshly
        // built layout.
        saveStatus(xdo, "xpa".equals(t.getType()) ? t.getFileName() : tPath, column, row, data, dataFunc, pageItem, pageItemFilter, title, decimalNum);
        responseOut.write("OK".getBytes("utf-8")); // updated
      }
    }
    catch (CreateException e)
    {
        // The report named by _xdo could not be created.
        responseOut.write("Failed".getBytes("utf-8"));
    }
    catch (XMLParseException e)
    {
        responseOut.write("WrongXML".getBytes("utf-8"));
    }
    catch (XSLException e)
    {
        responseOut.write("Error".getBytes("utf-8"));
    }
    catch (Exception e)
    {
        responseOut.write("Error".getBytes("utf-8"));
    }


  }

  /*
   * Delete an analyze
   */
  private void deleteTemplate(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    String tName = request.getParameter(PARAM_TEMPLATENAME);
    String tPath = request.getParameter(PARAM_TEMPLATEPATH);
    if (tPath == null)
    {
      return;
    }
    // Same bare-name and ".xpa" rule as saveTemplate, since the name is resolved inside the report
    // folder.
    tPath = URLDecoder.decode(tPath, "utf-8");
    if (tPath.indexOf('/') != -1 || tPath.indexOf('\\') != -1||!tPath.endsWith(".xpa"))
    {
        response.setContentType("text/plain; charset=UTF-8");
        java.io.OutputStream responseOut = response.getOutputStream(); 
        responseOut.write("Error".getBytes("utf-8"));
      return;
    }    String xdo = getXDOPath(request);
    response.setContentType("text/xml; charset=UTF-8");
    OutputStream responseOut = response.getOutputStream();
    try
    {
      // On success the body is the single word "Deleted"; parse and transform errors answer
      // "Error".
      FolderNavigationService.deleteTemplate(xdo, tName, tPath);
      responseOut.write("Deleted".getBytes("utf-8"));
    }
    catch (SAXException e)
    {
        responseOut.write("Error".getBytes("utf-8"));
    }
    catch (XSLException e)
    {
        responseOut.write("Error".getBytes("utf-8"));
    }

  }

  /*
   * Load a crosstab.
   */
  private void loadCrosstab(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Missing or rejected _xdo ends the request with an empty response.
    String reportPath = getXDOPath(request);
    if (reportPath == null)
    {
      return;
    }
    String crosstab = request.getParameter(PARAM_TEMPLATEPATH);
    if (crosstab == null)
    {
      return;
    }
    // The layout name must be a bare ".xpa" file name, as in saveTemplate.
    crosstab = URLDecoder.decode(crosstab, "utf-8");
    if (crosstab.indexOf('/') != -1 || crosstab.indexOf('\\') != -1||!crosstab.endsWith(".xpa"))
    {
        java.io.OutputStream responseOut = response.getOutputStream(); 
        responseOut.write("Error".getBytes("utf-8"));
      return;
    }

    // The layout sits in the same folder as the report file.
    String absPath = getResource(reportPath, crosstab);

    ResourceProvider provider = GlobalContext.getResourceProvider();
    Resource rsrc = provider.getResource(absPath);
    // A layout that does not exist gives an empty response.
    if (rsrc == null)
    {
      return;
    }

    response.setContentType("text/xml; charset=UTF-8");

    ServletOutputStream os = response.getOutputStream();

    InputStream is = rsrc.getInputStream();
    try
    {
      // Older layouts are upgraded in memory before they are sent; _outStream also closes the
      // response stream.
      _outStream(os, convertSchema(is));
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
      return;
    }
    finally
    {
      is.close();
    }

  }

  /**
   * Parses a layout with CDATA kept, upgrades it through convertXML, and returns the serialized
   * result as a new in-memory stream. Parse or read errors are logged and give null; the stream
   * passed in is not closed here.
   */
  public static InputStream convertSchema(InputStream is)
  {
    DOMParser xmlParser = new DOMParser();

    // Retaining CDATASECTION prevents the cdata to be converted into text node
    xmlParser.retainCDATASection(true);

    try
    {
      xmlParser.parse(is);

      XMLDocument xmlDoc = xmlParser.getDocument();

      xmlDoc = convertXML(xmlDoc);

      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      xmlDoc.print(baos);
      baos.close();
      InputStream ret = new ByteArrayInputStream(baos.toByteArray());
      
      return ret;
    }
    catch (XMLParseException e)
    {
      Logger.log(e, 4);
    }
    catch (SAXException e)
    {
      Logger.log(e, 4);
    }
    catch (IOException e)
    {
      Logger.log(e, 4);
    }

    return null;
  }

  /**
   * Looks only at the first Report element: an empty xptformat attribute (DOM returns "" when the
   * attribute is absent as well) triggers the upgrade to 1.0, and any other value leaves the
   * document as it is.
   */
  private static XMLDocument convertXML(XMLDocument xpa)
  {
    Element report = (Element) xpa.getElementsByTagName("Report").item(0);
    if ("".equals(report.getAttribute("xptformat")))
    {
      // no format version yet: convert from the original schema
      return convertSchemaFrom00(xpa);
    }

    return xpa;
  }

  /**
   * Converts a layout without format version to format 1.0.
   */
  private static XMLDocument convertSchemaFrom00(XMLDocument xpa)
  {
    Element report = (Element) xpa.getElementsByTagName("Report").item(0);
    // The version is set first, so a converted document is recognised as 1.0 on its next load.
    report.setAttribute("xptformat", "1.0");

    renameElement(xpa, "RowLabels", "RowHeader");
    renameElement(xpa, "ColLabels", "ColumnHeader");

    // Add width property
    NodeList colHeaders = xpa.getElementsByTagName("ColumnHeader");
    for (int i = 0; i < colHeaders.getLength(); i++)
    {
      Element colHeader = (Element) colHeaders.item(i);
      Element prop = xpa.createElement("Property");
      prop.setAttribute("key", "width");
      prop.setAttribute("value", "100px");
      colHeader.appendChild(prop);
    }

    renameElement(xpa, "CrosstabMeasureItem", "MeasureItem");

    // Move the text box children (unwrapping <P>) into a <Content> element:
    // <TextBox><Content>...</Content></TextBox>
    NodeList textBoxs = xpa.getElementsByTagName("TextBox");
    for (int i = textBoxs.getLength() - 1; i >= 0; i--)
    {
      Element textBox = (Element) textBoxs.item(i);
      NodeList textBoxChildren = textBox.getChildNodes();

      Element content = xpa.createElement("Content");
      // The update j--, j++ leaves j at 0 on every pass; because each pass removes the child at
      // index 0, the next child moves into that slot and the loop runs until the TextBox has no
      // children left.
      for (int j = 0; j < textBoxChildren.getLength(); j--, j++)
      {
        Node data = textBoxChildren.item(j);

        // Text, whitespace and comment children are dropped without being copied.
        if (data.getNodeType() == Node.ELEMENT_NODE)
        {
          // A P element is unwrapped: its children are copied into Content and the P itself goes
          // away.
          if ("P".equalsIgnoreCase(data.getNodeName()))
          {
            NodeList children = data.getChildNodes();
            for (int k = 0; k < children.getLength(); k++)
            {
              Node child = children.item(k);
              content.appendChild(child.cloneNode(true));
            }
          }
          else
          {
            content.appendChild(data.cloneNode(true));
          }
        }

        textBox.removeChild(data);
      }

      // Content is appended only after the loop, so it is never treated as one of the children
      // being moved.
      if (content.getChildNodes().getLength() > 0)
      {
        textBox.appendChild(content);
      }
      else
      {
        // There is no children node, remove it
        textBox.getParentNode().removeChild(textBox);
      }
    }

    // Rename the function property and add border and size properties to the measure item
    Element measure = (Element) xpa.getElementsByTagName("MeasureItem").item(0);
    if (measure != null)
    {
      NodeList children = measure.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
        Node node = children.item(i);
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
          Element child = (Element) node;
          if ("Property".equals(child.getNodeName()))
          {
            // Only the first Property keyed "function" is renamed to "formula", the key that
            // saveCrosstab writes.
            if ("function".equals(child.getAttribute("key")))
            {
              child.setAttribute("key", "formula");
              break;
            }
          }
        }
      }
      Element prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-top");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      measure.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-bottom");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      measure.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-left");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      measure.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-right");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      measure.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "width");
      prop.setAttribute("value", "100px");
      measure.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "height");
      prop.setAttribute("value", "16px");
      measure.appendChild(prop);
    }

    convertSchemaFrom00_Crosstab(xpa);

    return xpa;
  }

  /**
   * Updates the margin and adds the total and border properties to the crosstab.
   */
  private static void convertSchemaFrom00_Crosstab(XMLDocument xpa)
  {
    NodeList cs = xpa.getElementsByTagName("Crosstab");
    if (cs.getLength() > 0)
    {
      Element crosstab = (Element) cs.item(0);
      Element prop;
      NodeList children = crosstab.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
        Node elem = children.item(i);
        if ("Property".equalsIgnoreCase(elem.getNodeName()))
        {
          // The first margin property found gets the new value, and the search stops there.
          if ("margin".equalsIgnoreCase(((Element) elem).getAttribute("key")))
          {
            ((Element) elem).setAttribute("value", "10pt 8pt 0 8pt");
            break;
          }
        }
      }

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column");
      prop.setAttribute("value", "before");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row");
      prop.setAttribute("value", "before");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "padding");
      prop.setAttribute("value", "2pt 2pt 2pt 2pt");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-font-family");
      prop.setAttribute("value", "Tahoma");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-font-size");
      prop.setAttribute("value", "8pt");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-text-align");
      prop.setAttribute("value", "right");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-font-weight");
      prop.setAttribute("value", "bold");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-font-family");
      prop.setAttribute("value", "Tahoma");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-font-size");
      prop.setAttribute("value", "8pt");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-font-weight");
      prop.setAttribute("value", "bold");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-text-align");
      prop.setAttribute("value", "right");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-label-text");
      prop.setAttribute("value", "Totals");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-label-font-family");
      prop.setAttribute("value", "Tahoma");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-label-font-size");
      prop.setAttribute("value", "8pt");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-row-label-background-color");
      prop.setAttribute("value", "#E4EAF4");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-label-text");
      prop.setAttribute("value", "Totals");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-label-font-family");
      prop.setAttribute("value", "Tahoma");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-label-font-size");
      prop.setAttribute("value", "8pt");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "total-column-label-background-color");
      prop.setAttribute("value", "#E4EAF4");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-top");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-bottom");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-left");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      crosstab.appendChild(prop);

      prop = xpa.createElement("Property");
      prop.setAttribute("key", "border-right");
      prop.setAttribute("value", "1.0px solid #D9DBD1");
      crosstab.appendChild(prop);

    }
  }

  /**
   * DOM has no rename, so each match is replaced by a new element that has the same attributes and
   * deep copies of the children, inserted at the same position.
   */
  private static void renameElement(XMLDocument xpa, String oldElemName, String newElemName)
  {
    NodeList nodes = xpa.getElementsByTagName(oldElemName);
    // Matches come in document order, so an element nested inside another of the same name comes
    // later; walking backward renames the inner one first, and the outer copy then clones the
    // already renamed child. Going backward also keeps the live list's indexes valid as old
    // elements are removed.
    for (int i = nodes.getLength() - 1; i >= 0; i--)
    {
      Element oldElem = (Element) nodes.item(i);
      Element newElem = xpa.createElement(newElemName);

      NamedNodeMap attrs = oldElem.getAttributes();
      for (int j = 0; j < attrs.getLength(); j++)
      {
        Node attr = attrs.item(j);
        newElem.setAttribute(attr.getNodeName(), attr.getNodeValue());
      }

      NodeList children = oldElem.getChildNodes();
      for (int j = 0; j < children.getLength(); j++)
      {
        newElem.appendChild(children.item(j).cloneNode(true));
      }

      oldElem.getParentNode().insertBefore(newElem, oldElem);
      oldElem.getParentNode().removeChild(oldElem);
    }
  }

  /*
   * Generate the crosstab file and save the current layout.
   */
  private void gencrosstab(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // "xml" is the temporary data file name returned by init, and "id" is passed on to the XSL
    // builders.
    String xml = getParamXMLPath(request);
    String id = request.getParameter("id");
    String column[] = getNodepathList(request, PARAM_COLUMN);
    String row[] = getNodepathList(request, PRARM_ROW);
    String data[] = getNodepathList(request, PARAM_DATA);
    String dataFunc[] = getList(request, PARAM_DATAFUNC);
    String pageItem[] = getNodepathList(request, PARAM_PAGEITEM);
    String pageItemFilter[] = getList(request, PARAM_PAGEITEMFILTER);
    String engine = request.getParameter("engine");
    String template = request.getParameter(PARAM_TEMPLATEPATH);
    String title = request.getParameter(PARAM_TITLE);
    String debug = request.getParameter(PARAM_DEBUG);
    String decimalNum = request.getParameter(PARAM_DECIMALNUM);
    // The template name is optional; with none, saveStatus writes "_analyzer.xpa". A name
    // containing a slash ends the request with an empty response.
    if (template != null)
    {
      template = URLDecoder.decode(template, "utf-8");
      if (template.indexOf('/') != -1 || template.indexOf('\\') != -1)
      {
        return;
      }
    }
    if (debug != null)
    {
      debug = URLDecoder.decode(debug, "utf-8");
    }

    String xdo = getXDOPath(request);

    response.setContentType("text/xml; charset=UTF-8");

    try
    {
      // The result is streamed first and the layout is saved afterwards; _outStream closes the
      // response, so saveStatus must not write to it.
      InputStream in = getXML(xml, id, column, row, data, dataFunc, pageItem, pageItemFilter, engine, debug);
      _outStream(response.getOutputStream(), in);
      saveStatus(xdo, template, column, row, data, dataFunc, pageItem, pageItemFilter, title, decimalNum);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (SAXException e)
    {
      e.printStackTrace();
    }
  }

  /*
   * Init the xml file.
   */
  private void initXML(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // A report path takes priority; the "xml" parameter is read as a stored job id only when _xdo
    // is absent or rejected.
    String reportPath = getXDOPath(request);
    String scheduleID = getParamXMLPath(request);
    File xmlFile = null;
    if (reportPath != null)
    {
      xmlFile = initReportXML(reportPath, request);
    }
    else if (scheduleID != null)
    {
      xmlFile = initDBXML(scheduleID);
    }

   // Scans the new file for namespace declarations, which importNamespaceDecl later copies onto
   // each generated XSL.
   XMLHelper helper = new XMLHelper();
   BufferedInputStream fis =
         new BufferedInputStream(new FileInputStream(xmlFile), 1000000);
    InputSource source = new InputSource(fis);
    try
    {
      Vector info = helper.getNamespaceInfo(source);
    	createNamespaceInfoCache(xmlFile.getAbsolutePath(), info);  	
    }
    catch (SAXException e)
    {
      // If the scan fails, no .ns cache is written and the generated XSL gets no extra
      // declarations.
      ;
    }
    finally
    {
      fis.close();
    }
    
    ServletOutputStream out = response.getOutputStream();
    // Only the file name is returned; the client sends it back as the "xml" parameter on later
    // calls.
    out.print(xmlFile.getName());
  }

  /**
   * Generate a XML based on a report
   */
  private File initReportXML(String reportPath, HttpServletRequest request) throws IOException
  {
    Report report = null;
    try
    {
      report = ReportRepository.getReport(reportPath);
    }
    catch (CreateException e)
    {
      report = null;
    }

    if (report != null)
    {
      HttpReportRequest req = new HttpReportRequest(request);
      File tempFile = TemporaryStorage.getFile();
      FileOutputStream fos = new FileOutputStream(tempFile);
      try
      {
        report.renderReportXML(fos, req);
        return tempFile;
      }
      catch (ReportException e)
      {
    	  return null;
      }
      finally
      {
        try
        {
          fos.close();
        }
        catch (Exception ignoreexception)
        {
        }
      }
    }
    else
    {
      return null;
    }

  }

  /**
   * Copies a stored job's XML data into a temporary file; the id must parse as an int, and a
   * NumberFormatException goes to the caller. On a processing error the file is closed and null is
   * returned.
   */
  private File initDBXML(String id) throws IOException
  {
    File tempFile = TemporaryStorage.getFile();
    FileOutputStream fos = new FileOutputStream(tempFile);
    DataHandler dh = DataHandlerFactory.getDataHandler();
    InputStream in = null;
    try
    {
      in = dh.getXMLData(Integer.parseInt(id));
      // _outStream closes both the data stream and the file stream.
      _outStream(fos, in);
      return tempFile;
    }
    catch (ProcessingException e)
    {
      fos.close();
      return null;
    }
  }

  /*
   * Release the xml file and remove its namespace cache.
   */
  private void removeXML(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    String xmlPath = getParamXMLPath(request);
    // Only a bare file name is accepted: the value must equal the last segment of its own path, so
    // any value with folder parts is ignored.
    if (xmlPath == null || !xmlPath.equals(new File(xmlPath).getName())) return;
    TemporaryStorage.close(xmlPath);
    // The namespace cache created by initXML is closed along with the data file.
    TemporaryStorage.close(xmlPath + ".ns");
  }

  /*
   * Load the xml for treeview. Remove the duplicated root node
   */
  private void loadTreeXML(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    // Streams the temporary data file back as a tree after XMLHelper removes duplicated nodes;
    // read and parse errors are swallowed, leaving a short or empty response.
    String xmlPath = getParamXMLPath(request);

    if (xmlPath == null)
    {
      return;
    }
    response.setContentType("text/xml; charset=UTF-8");

    ServletOutputStream os = response.getOutputStream();

    InputStream fis = null;
    try
    {
      fis = new BufferedInputStream(TemporaryStorage.getInputStream(xmlPath), 1000000);
      InputSource source = new InputSource(fis);
      XMLHelper trimmer = new XMLHelper();
      XMLDocument xmlDoc = trimmer.removeDuplication(source);
      xmlDoc.print(os);
    }
    catch (IOException e)
    {
    }
    catch (SAXException e)
    {
    }
    finally
    {
      try
      {
        // fis is still null if opening the temporary file failed; the resulting exception is
        // caught here.
        fis.close();
      }
      catch (Exception e1)
      {
        // Ignore the exception since we don't care.
      }
    }
  }

  /*
   * Transform the data xml with the generated crosstab xsl.
   */
  private InputStream getXML(String xml, String id, String[] column, String[] row, String[] data, String[] dataFunc,
      String[] pageItem, String[] pageItemFilter, String engine, String debug) throws IOException, SAXException
  {
    XMLDocument xslDoc = null;
    // The value "old" (in any case) selects the stylesheet built from the crosstab.xsl file; any
    // other value uses the online report engine.
    if (engine.equalsIgnoreCase("old"))
    {
      xslDoc = createXSL_Old(id, column, row, data, dataFunc, pageItem, pageItemFilter);
    }
    else
    {
      xslDoc = createXSL(id, column, row, data, dataFunc, pageItem, pageItemFilter);
    }
    // Copies the cached namespace declarations onto the stylesheet root, so prefixed element names
    // in the node paths resolve against the data.
    importNamespaceDecl(xml, xslDoc);

    String path = getServletConfig().getServletContext().getRealPath("/xdo/cache"); // cache

    File tmp = new File(path);
    // When debug is set, the generated XSL is also written to that file name under /xdo/cache.
    if (debug != null && debug.length() > 0)
    {
      try
      {
        File debugFile = new File(tmp, debug);
        // A name such as "../x.xsl" resolves outside the cache folder and is refused; the
        // exception is logged and the method returns null without transforming.
        if (!isInsideFolder(tmp, debugFile))
        {
          throw new IOException("Invalid debug file name: " + debug);
        }
        FileOutputStream baos = new FileOutputStream(debugFile);
        xslDoc.print(baos, xslDoc.getEncoding());
        baos.close();
      }
      catch (Exception e)
      {
        Logger.log(e);
        return null;
      }
    }

    Properties prop = new Properties();
    prop.put("system-temp-dir", tmp.getAbsolutePath());
    prop.put("xslt-xdoparser", "true");
    prop.put("xslt-scalable", "false");

    // The data stream is closed in the finally block whatever the transform does.
    InputStream dataStream = new BufferedInputStream(TemporaryStorage.getInputStream(xml), 1000000);
    FOUtility fou = new FOUtility();
    fou.setXml(dataStream);
    fou.setXsl(FOUtility.toInputStream(xslDoc));

    try
    {
      InputStream is = fou.generateFO();
      return is;
    }
    catch (XDOException e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      try
      {
        dataStream.close();
      }
      catch (Exception ignore)
      {
      }
    }
  }

  /**
   * Canonical paths resolve ".." and symbolic links before comparing. The separator is appended so
   * that a sibling folder sharing the prefix does not match: for "/a/cache", "/a/cache2/x" fails
   * the test because the prefix compared is "/a/cache/".
   */
  private static boolean isInsideFolder(File folder, File file) throws IOException
  {
    String folderPath = folder.getCanonicalPath();
    if (!folderPath.endsWith(File.separator))
    {
      folderPath = folderPath + File.separator;
    }
    return file.getCanonicalPath().startsWith(folderPath);
  }

  /**
   * With useSelect the value is an XPath expression in the select attribute, so string literals
   * must carry their own quotes; otherwise it becomes the variable's text content.
   */
  private Node createVariableDef(XMLDocument xml, String name, String val, boolean useSelect)
  {
    Element elem = xml.createElement("xsl:variable");
    elem.setAttribute("name", name);
    if (useSelect)
    {
      elem.setAttribute("select", val);
    }
    else
    {
      elem.appendChild(xml.createTextNode(val));
    }
    return elem;
  }

  /*
   * Create a parameter file for crosstab
   */
  private File createParameterFile(String path, String[] column, String[] row, String[] data, String[] dataFunc)
  {
    OutputStreamWriter writer = null;
    try
    {
      File tempFile = File.createTempFile("param", ".xml", new File(path));
      writer = new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8");
      writer.write("<?xml version = '1.0' encoding = 'utf-8'?>\n");
      writer.write("<param>");
      writer.write("<common>" + (commonPath == null ? "" : commonPath) + "</common>");
      writer.write("<col>");
      for (int i = 0; i < column.length; i++)
      {
        writer.write("<path>" + column[i].substring(commonPath.length()) + "</path>");
      }
      writer.write("</col>");
      writer.write("<row>");
      for (int i = 0; i < row.length; i++)
      {
        writer.write("<path>" + row[i].substring(commonPath.length()) + "</path>");
      }
      writer.write("</row>");
      writer.write("<data>");
      for (int i = 0; i < data.length; i++)
      {
        writer.write("<path>" + data[i].substring(commonPath.length()) + "</path>");
        writer.write("<func>" + dataFunc[i] + "</func>");
      }
      writer.write("</data>");
      writer.write("</param>");

      return tempFile;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    finally
    {
      try
      {
        writer.close();
      }
      catch (Exception ignore)
      {
      }
    }
  }

  /**
   * Builds a complete 1.0-format layout: an 11in by 8.5in page, a header with the escaped title, a
   * footer showing page number and page total, and a body that holds either nested page-item
   * sections or a single crosstab.
   */
  private String createAnalyzerXML(String report, String[] column, String[] row, String[] data, String[] dataFunc,
      String[] pageItem, String[] pageItemFilter, String title, String decimalNum)
  {
    if (title == null)
    {
      title = "";
    }
    // The title goes into element content, so markup characters are escaped first.
    title = _filter(title);
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("<?xml version = '1.0' encoding = 'utf-8'?>\n");
    sbuf.append("<Report xmlns:xs=\"http://www.w3.org/2001/Schema\" xptformat=\"1.0\">\n");
    sbuf.append("<Page>\n");
    sbuf.append(genProperty("page-width", "11in"));
    sbuf.append(genProperty("page-height", "8.5in"));
    sbuf.append(genProperty("margin", "0.5in 0.5in 0.5in 0.5in"));

    sbuf.append("<Header>\n");
    sbuf.append(genProperty("height", "0.3in"));
    sbuf.append("<LayoutGrid>\n");
    sbuf.append("<Column>\n");
    sbuf.append(genProperty("column-width", "960px"));
    sbuf.append("</Column>\n");
    sbuf.append("<Row><Cell>\n");
    sbuf.append(genProperty("width", "960px"));
    sbuf.append(genProperty("vertical-align", "top"));
    sbuf.append(genProperty("text-align", "left"));
    sbuf.append(genProperty("padding", "0px 0px 2px 0px"));
    sbuf.append(genProperty("border-bottom", "2px solid #A3BED8"));
    sbuf.append("<TextBox display=\"block\">");
    sbuf.append("<Content>");
    sbuf.append("<FONT face=\"Sans-Serif\" color=\"#333399\" size=\"2\">");
    sbuf.append("<B>");
    sbuf.append(title);
    sbuf.append("</B>");
    sbuf.append("</FONT>");
    sbuf.append("</Content>");
    sbuf.append("</TextBox>");
    sbuf.append("</Cell></Row>\n");
    sbuf.append("</LayoutGrid>\n");
    sbuf.append("</Header>\n");

    sbuf.append("<Footer>\n");
    sbuf.append(genProperty("height", "0.1in"));
    sbuf.append("<TextBox display=\"block\">\n");
    sbuf.append("<Content>");
    sbuf.append("<DIV align=\"center\">");
    sbuf.append("<IMG src=\"resource/designer/text/page_number.gif\" class=\"inline_obj_page_number\"/>");
    sbuf.append("&#160;/&#160;");
    sbuf.append("<IMG src=\"resource/designer/text/page_total.gif\" class=\"inline_obj_num_pages\"/>");
    sbuf.append("</DIV>");
    sbuf.append("</Content>");
    sbuf.append("</TextBox>\n");
    sbuf.append("</Footer>\n");

    sbuf.append("<Body>\n");

    // With page items, savePageItem nests one repeating section per item and puts the crosstab in
    // the innermost one.
    if (pageItem.length > 0)
    {
      sbuf.append(savePageItem(report, column, row, data, dataFunc, pageItem, pageItemFilter, 0, decimalNum));
    }
    else
    {
      sbuf.append(saveCrosstab(report, column, row, data, dataFunc, decimalNum));
    }

    sbuf.append("</Body>\n");
    sbuf.append("</Page>\n");
    sbuf.append("</Report>\n");

    return sbuf.toString();

  }

  /*
   * Generate and save the xpa file.
   */
  private void saveStatus(String report, String file, String[] column, String[] row, String[] data, String[] dataFunc,
      String[] pageItem, String[] pageItemFilter, String title, String decimalNum) throws IOException
  {
    if (report == null)
    {
      return;
    }
    file = file == null ? "_analyzer.xpa" : file;

    String path = getResource(report, file);
    ResourceProvider provider = GlobalContext.getResourceProvider();

    String xml = createAnalyzerXML(report, column, row, data, dataFunc, pageItem, pageItemFilter, title, decimalNum);

    ByteArrayInputStream is = null;
    try
    {
      is = new ByteArrayInputStream(xml.getBytes("utf-8"));
      provider.writeResource(path, is);
    }
    catch (UnsupportedEncodingException e)
    {
    }
    finally
    {
      try
      {
        is.close();
      }
      catch (Exception ignore)
      {
      }
    }

  }

  /**
   * Recursive: each call opens a page-breaking section that repeats over the parent of
   * pageItem[pageItemIndex] and groups on that item, then recurses; the last level writes a label
   * and value for every page item and then the crosstab. pageItemFilter must have an entry for
   * every page item. For example, items "/R/G/Year" and "/R/G/Region" give two nested sections
   * over "/R/G", with the crosstab inside the second.
   */
  private String savePageItem(String report, String[] column, String[] row, String[] data, String[] dataFunc,
      String[] pageItem, String[] pageItemFilter, int pageItemIndex, String decimalNum)
  {
    // Ends the recursion; createAnalyzerXML only starts it with at least one page item.
    if (pageItemIndex >= pageItem.length)
    {
      return "";
    }

    StringBuffer sbuf = new StringBuffer();
    String pageItemStr = pageItem[pageItemIndex];
    String pageItemFilterStr = pageItemFilter[pageItemIndex];

    sbuf.append("<repeatSection group=\"true\" select=\"" + pageItemStr.substring(0, pageItemStr.lastIndexOf('/'))
        + "\">\n");
    sbuf.append("<binding grouping=\"true\" select=\"");
    sbuf.append(pageItemStr);
    // The filter value "All Items" (in any case) means no restriction, so no predict attribute is
    // written.
    if (!pageItemFilterStr.equalsIgnoreCase("All Items"))
    {
      sbuf.append("\" predict=\"");
      sbuf.append(_filter(pageItemFilterStr));
    }
    sbuf.append("\"/>\n");
    sbuf.append("<Property key=\"break-before\" value=\"page\"/>\n");
    if (pageItemIndex == pageItem.length - 1)
    {
      for (int i = 0; i < pageItem.length; i++)
      {
        pageItemStr = pageItem[i];
        pageItemFilterStr = pageItemFilter[i];

        sbuf.append("<TextBox display=\"inline\">\n");
        sbuf.append("<Content>");
        // The label is the last path segment, for example "Region" from "/R/G/Region".
        sbuf.append(" <FONT face=\"Sans-Serif\" size=\"2\">"
            + pageItemStr.substring(pageItemStr.lastIndexOf('/') + 1) + ":&#160;</FONT>\n");
        sbuf.append("</Content>");
        sbuf.append("</TextBox>\n");
        sbuf.append("<DataField>\n");
        sbuf.append(genProperty("font-family", "Sans-Serif"));
        sbuf.append(genProperty("font-size", "10pt"));
        sbuf.append(genProperty("font-weight", "normal"));
        sbuf.append(genProperty("color", "#000000"));
        sbuf.append(genProperty("formatType", "text"));
        sbuf.append(genProperty("formatStyle", "ms"));
        sbuf.append("  <Field>" + pageItemStr + "</Field>\n");
        sbuf.append("</DataField>\n");
        sbuf.append("<TextBox display=\"block\">\n");
        sbuf.append("<Content>");
        sbuf.append("</Content>");
        sbuf.append("</TextBox>\n");
      }
      sbuf.append(saveCrosstab(report, column, row, data, dataFunc, decimalNum));
    }
    else
    {
      sbuf.append(savePageItem(report, column, row, data, dataFunc, pageItem, pageItemFilter, pageItemIndex + 1,
          decimalNum));
    }
    sbuf.append("</repeatSection>");

    return sbuf.toString();
  }

  /**
   * Key and value are inserted verbatim, so they must not contain double quotes or markup
   * characters.
   */
  private String genProperty(String key, String value)
  {
    return "<Property key=\"" + key + "\" value=\"" + value + "\"/>\n";
  }

  /*
   * Generate the crosstab part of the xpa template.
   */
  private String saveCrosstab(String report, String[] column, String[] row, String[] data, String[] dataFunc,
      String decimalNum)
  {
    StringBuffer sbuf = new StringBuffer();
    String field;
    sbuf.append("<Crosstab>\n");
    sbuf.append(genProperty("margin", "10pt 8pt 0 8pt"));
    sbuf.append(genProperty("total-column", "before"));
    sbuf.append(genProperty("total-row", "before"));
    sbuf.append(genProperty("padding", "2pt 2pt 2pt 2pt"));
    sbuf.append(genProperty("total-column-font-family", "Tahoma"));
    sbuf.append(genProperty("total-column-font-size", "8pt"));
    sbuf.append(genProperty("total-column-text-align", "right"));
    sbuf.append(genProperty("total-column-font-weight", "bold"));
    sbuf.append(genProperty("total-row-font-family", "Tahoma"));
    sbuf.append(genProperty("total-row-font-size", "8pt"));
    sbuf.append(genProperty("total-row-font-weight", "bold"));
    sbuf.append(genProperty("total-row-text-align", "right"));
    sbuf.append(genProperty("total-row-label-text", "Totals"));
    sbuf.append(genProperty("total-row-label-font-family", "Tahoma"));
    sbuf.append(genProperty("total-row-label-font-size", "8pt"));
    sbuf.append(genProperty("total-row-label-background-color", "#E4EAF4"));
    sbuf.append(genProperty("total-column-label-text", "Totals"));
    sbuf.append(genProperty("total-column-label-font-family", "Tahoma"));
    sbuf.append(genProperty("total-column-label-font-size", "8pt"));
    sbuf.append(genProperty("total-column-label-background-color", "#E4EAF4"));
    sbuf.append(genProperty("border-top", "1.0px solid #D9DBD1"));
    sbuf.append(genProperty("border-bottom", "1.0px solid #D9DBD1"));
    sbuf.append(genProperty("border-left", "1.0px solid #D9DBD1"));
    sbuf.append(genProperty("border-right", "1.0px solid #D9DBD1"));
    sbuf.append("<CrosstabColumn>\n");
    for (int i = 0; i < column.length; i++)
    {
      field = column[i];
      sbuf.append("<ColumnHeader>\n");
      sbuf.append(genProperty("width", "100px"));
      sbuf.append(genProperty("background-color", "#E4EAF4"));
      sbuf.append(genProperty("border-top", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-bottom", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-left", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-right", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("font-size", "8pt"));
      sbuf.append(genProperty("padding", "2pt"));
      // The repeat runs over the parent element and the binding groups on the field itself, for
      // example "/R/G" and "/R/G/Year".
      sbuf.append("<repeatWith group=\"true\" select=\"" + field.substring(0, field.lastIndexOf('/')) + "\">\n");

      sbuf.append("   <binding select=\"" + field + "\" sorting=\"false\" grouping=\"true\"/>\n");
      sbuf.append("</repeatWith>\n");
      sbuf.append("</ColumnHeader>\n");
    }
    sbuf.append("</CrosstabColumn>\n");

    sbuf.append("<CrosstabRow>\n");
    for (int i = 0; i < row.length; i++)
    {
      field = row[i];
      sbuf.append("<RowHeader>\n");
      sbuf.append(genProperty("width", "100px"));
      sbuf.append(genProperty("background-color", "#E4EAF4"));
      sbuf.append(genProperty("border-top", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-bottom", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-left", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-right", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("font-size", "8pt"));
      sbuf.append(genProperty("padding", "2pt"));
      sbuf.append("<repeatWith group=\"true\" select=\"" + field.substring(0, field.lastIndexOf('/')) + "\">\n");

      sbuf.append("   <binding select=\"" + field + "\" sorting=\"false\" grouping=\"true\"/>\n");
      sbuf.append("</repeatWith>\n");
      sbuf.append("</RowHeader>\n");
    }
    sbuf.append("</CrosstabRow>\n");

    sbuf.append("<CrosstabMeasure>\n");
    if (data.length > 0)
    {
      String formatValue = "#,##0";
      // decimalNum must parse as an int whenever there is a measure. For example, 2 gives
      // "#,##0.00", while 0 or a negative value leaves "#,##0".
      int decNum = Integer.parseInt(decimalNum);
      if (decNum >= 1)
      {
        formatValue = formatValue + ".";
        for (int i = 0; i < decNum; i++)
        {
          formatValue = formatValue + "0";
        }
      }
      sbuf.append("<MeasureItem>\n");
      sbuf.append("   <Field>" + data[0] + "</Field>\n");
      sbuf.append(genProperty("formula", dataFunc[0]));
      sbuf.append(genProperty("text-align", "right"));
      sbuf.append(genProperty("formatType", "number"));
      sbuf.append(genProperty("formatStyle", "ms"));
      sbuf.append(genProperty("formatMask", formatValue));
      sbuf.append(genProperty("font-size", "8pt"));
      sbuf.append(genProperty("padding", "2pt"));
      sbuf.append(genProperty("border-top", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-bottom", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-left", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("border-right", "1.0px solid #D9DBD1"));
      sbuf.append(genProperty("width", "100px"));
      sbuf.append(genProperty("height", "16px"));
      sbuf.append("</MeasureItem>\n");
    }
    sbuf.append("</CrosstabMeasure>\n");

    sbuf.append("</Crosstab>\n");
    return sbuf.toString();
  }

  /*
   * Get the path of a resource in the folder of the report.
   */
  private String getResource(String xdo, String file)
  {
    StringBuffer path = new StringBuffer();
    path.append(xdo.substring(0, xdo.lastIndexOf('/')));
    path.append("/");
    path.append(file);
    return path.toString();
  }

  /**
   * Builds the XSL with the online report engine. Only the first measure and its function are
   * passed, and only page items with a filter other than "All Items" go into the map, keyed by
   * path with the filter value. Errors print a trace and give null.
   */
  private XMLDocument createXSL(String id, String[] column, String[] row, String[] data, String[] dataFunc,
      String[] pageItem, String[] pageItemFilter)
  {
    try
    {
      OnlineReportProcessor processor = OnlineReportProcessor.instance();

      XDOReportContext ctx = processor.createReportContext("Crosstab", 833);
      XDOReportEngine engine = processor.createReportEngine(ctx);
      String dataStr = (data.length == 0) ? null : data[0]; // Crosstab require only one measures
      String dataFuncStr = (dataFunc.length == 0) ? "" : dataFunc[0];
      Map pageItemMap = new HashMap();
      for (int i = 0; i < pageItem.length; i++)
      {
        if (!pageItemFilter[i].equalsIgnoreCase("All Items")) pageItemMap.put(pageItem[i], pageItemFilter[i]);
      }

      XMLDocument xsldoc = engine.generateXSL(column, row, dataStr, dataFuncStr, pageItemMap);
      return xsldoc;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return null;
  }

  private String _filter(String val)
  {
    // The ampersand is replaced first so the entities added next are not escaped again; for
    // example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes are left as they are.
    val = val.replaceAll("&", "&amp;");
    val = val.replaceAll("\"", "&quot;");
    val = val.replaceAll("<", "&lt;");
    val = val.replaceAll(">", "&gt;");
    return val;
  }

  /*
   * Generate crosstab xslt document.
   */
  private XMLDocument createXSL_Old(String id, String[] column, String[] row, String[] data,
      String[] dataFunc, String[] pageItem, String[] pageItemFilter)
  {
    String xmldir = getServletConfig().getServletContext().getRealPath("/xml");
    paramFile = createParameterFile(xmldir, column, row, data, dataFunc);
    String paramURL = null;
    try
    {
      paramURL = Uri.createURL(paramFile.getAbsolutePath()).toString();
    }
    catch (IOException e)
    {
      ;
    }

    // The arrays belong to the caller, and gencrosstab later saves the layout from them; the
    // finally block puts the prefix back so that saveStatus receives full paths again.
    for (int i = 0; i < column.length; i++)
    {
      column[i] = column[i].substring(commonPath.length());
    }
    for (int i = 0; i < row.length; i++)
    {
      row[i] = row[i].substring(commonPath.length());
    }
    for (int i = 0; i < data.length; i++)
    {
      data[i] = data[i].substring(commonPath.length());
    }
    for (int i = 0; i < pageItem.length; i++)
    {
      pageItem[i] = pageItem[i].substring(commonPath.length());
    }

    FileInputStream xslStream = null;
    try
    {
      DOMParser parser = new DOMParser();
      String path = getServletContext().getRealPath("/xml");
      xslStream = new FileInputStream(new File(path, "crosstab.xsl"));
      InputSource source = new InputSource(xslStream);
      parser.parse(source);
      XMLDocument xsl = parser.getDocument();

      Node root = xsl.getElementsByTagName("stylesheet").item(0);
      Node firstNode = root.getFirstChild();

      // The URL is wrapped in apostrophes so that the select expression treats it as a string
      // literal.
      root.insertBefore(createVariableDef(xsl, "paramxmlURL", "'" + paramURL + "'", true), firstNode);
      root.insertBefore(createVariableDef(xsl, "id", id, false), firstNode);
      if (commonPath != null)
      {
        if (pageItem.length > 0)
        {
          StringBuffer predicateBuf = new StringBuffer();
          // Drops the last character of the prefix, the trailing '/' when the prefix ends on a
          // folder, and builds a predicate from the filtered page items. For example, prefix
          // "/R/G/", items "Year" and "Region", filters "X" and "All Items" give "/R/G[Year='X']".
          predicateBuf.append(commonPath.substring(0, commonPath.length() - 1));
          predicateBuf.append("[");
          boolean hasData = false;
          for (int i = 0; i < pageItem.length; i++)
          {
            if (!pageItemFilter[i].equals("All Items"))
            {
              if (hasData)
              {
                predicateBuf.append(" and ");
              }
              predicateBuf.append(pageItem[i] + "='" + pageItemFilter[i] + "'");
              hasData = true;
            }
          }
          predicateBuf.append("]");

          String value = predicateBuf.toString();
          // If every page item is "All Items", the predicate stays empty ("/R/G[]"), so the plain
          // path is used instead.
          if (value.indexOf("[]") != -1)
          {
            value = commonPath.substring(0, commonPath.length() - 1);
          }

          root.insertBefore(createVariableDef(xsl, "commonpath", value, true), firstNode);
        }
        else
        {
          root.insertBefore(createVariableDef(xsl, "commonpath", commonPath.substring(0, commonPath.length() - 1), true),
              firstNode);
        }
      }
      return xsl;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      for (int i = 0; i < column.length; i++)
      {
        column[i] = commonPath + column[i];
      }
      for (int i = 0; i < row.length; i++)
      {
        row[i] = commonPath + row[i];
      }
      for (int i = 0; i < data.length; i++)
      {
        data[i] = commonPath + data[i];
      }
      for (int i = 0; i < pageItem.length; i++)
      {
        pageItem[i] = commonPath + pageItem[i];
      }

      try
      {
        xslStream.close();
      }
      catch (IOException e1)
      {
      }
    }

    return null;
  }

  /**
   * Reads prefix1, prefix2 and so on up to the first missing index, so a gap in the numbering ends
   * the list. Each value is URL-decoded again and folded into commonPath.
   */
  private String[] getNodepathList(HttpServletRequest request, String prefix) throws IOException
  {
    Vector result = new Vector(3);

    int index = 1;
    String p;
    while (request.getParameter(prefix + index) != null)
    {
      p = URLDecoder.decode(request.getParameter(prefix + index), "UTF-8");
      result.addElement(p);
      commonPath = updateCommonpath(commonPath, p);
      index++;
    }

    Object[] res = result.toArray();
    String[] output = new String[res.length];
    for (int i = 0; i < res.length; i++)
    {
      output[i] = (String) res[i];
    }

    return output;
  }

  /**
   * Same numbered reading as getNodepathList, but commonPath is not changed; used for function and
   * filter lists, whose entries match the path lists by position.
   */
  private String[] getList(HttpServletRequest request, String prefix) throws IOException
  {
    Vector result = new Vector(3);

    int index = 1;
    String p;
    while (request.getParameter(prefix + index) != null)
    {
      p = URLDecoder.decode(request.getParameter(prefix + index), "UTF-8");
      result.addElement(p);
      index++;
    }

    Object[] res = result.toArray();
    String[] output = new String[res.length];
    for (int i = 0; i < res.length; i++)
    {
      output[i] = (String) res[i];
    }

    return output;
  }

  /**
   * The first path gives its folder part with the trailing slash ("/R/G/Year" gives "/R/G/").
   * Later paths cut the prefix down to the characters it shares with them, compared character by
   * character and not by segment: "/R/G/" with "/R/H/x" gives "/R/", and with "/R/Gx/a" gives
   * "/R/G".
   */
  private String updateCommonpath(String common, String path)
  {
    if (common == null || common.length() == 0)
    {
      int i = path.lastIndexOf("/");
      return path.substring(0, i + 1);
    }
    int length = Math.min(common.length(), path.length());
    for (int i = 0; i < length; i++)
    {
      if (common.charAt(i) != path.charAt(i))
      {
        return common.substring(0, i);
      }
    }
    return common.substring(0, length);
  }

  private void setLogLevel()
  {
    // DEBUG_LEVEL maps "debug" to 1, "event" to 3 and "error" to 5, matched in any case; an absent
    // or other value keeps the exception level 4.
    String val = GlobalContext.getProperty("DEBUG_LEVEL");
    int debugLevel = 4; // default is exception
    if (val != null)
    {
      if (val.equalsIgnoreCase("debug"))
      {
        debugLevel = 1;
        JdkLoggingUtil.setLoggingLevelToDebug();
      }
      else if (val.equalsIgnoreCase("error"))
      {
        debugLevel = 5;
        JdkLoggingUtil.setLoggingLevelToNormal();
      }
      else if (val.equalsIgnoreCase("event"))
      {
        debugLevel = 3;
        JdkLoggingUtil.setLoggingLevelToNormal();
      }
    }
    Logger.setLevel(debugLevel);
  }
  
  /**
   * Writes each namespace entry as one UTF-8 line ending in CRLF to "<xml>.ns".
   * importNamespaceDecl reads these lines back as name=value pairs. An empty list writes no file
   * at all.
   */
  private void createNamespaceInfoCache(String xml, Vector nsInfo) throws IOException{
		int size  = nsInfo.size();
		
		if(size > 0){
			//create a cache file for namespace info
			File nsCache = new File(xml + ".ns");
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(nsCache);
				String ns;
				for(int i = 0; i < size; i ++){
					ns = (String)nsInfo.elementAt(i);				
					fos.write(ns.getBytes("utf-8"));
					fos.write("\r\n".getBytes());
				}				
				fos.close();
			}finally{
				try{
					fos.close();
				}catch(Error igoreioe){
					;
				}
			}
				
		}
		
  }
  
  /**
   * Adds each name=value line of the data file's .ns cache in /xdo/cache as an attribute on the
   * stylesheet's root element. A missing cache leaves the stylesheet unchanged.
   */
  private void importNamespaceDecl(String xml, XMLDocument xslDoc) throws IOException{
	  // Leading nodes such as processing instructions or comments are skipped to reach the root
	  // element.
	  Node xslRoot = xslDoc.getFirstChild();
	  while(xslRoot.getNodeType() != Node.ELEMENT_NODE){
		  xslRoot = xslRoot.getNextSibling();
	  }
	  
	  String path = getServletConfig().getServletContext().getRealPath("/xdo/cache");
	  
	  File nsCache = new File(path, xml +".ns");
	
	  if(nsCache.exists()){
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(nsCache),"UTF-8"));
			String line = null;
      String[] ns = null;
			while((line = br.readLine()) != null){
				// Only the text between the first and second '=' is used as the value.
				ns = line.split("=");
				((Element)xslRoot).setAttribute(ns[0], ns[1]);
			}
			br.close();
	  }
  }
  
  
  /**
   * Parses the XSL text from createGetItemXSLString into a document; errors print a trace and give
   * null.
   */
  private XMLDocument createGetItemsXSL(String path, String[] pageItem, String[] pageItemFilter)
  {
    String xslStr = createGetItemXSLString(path, pageItem, pageItemFilter);

    try
    {
      DOMParser parser = new DOMParser();
      InputSource source = new InputSource(new ByteArrayInputStream(xslStr.getBytes("utf-8")));
      parser.parse(source);
      XMLDocument xsl = parser.getDocument();

      return xsl;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Builds an XSLT 2.0 stylesheet that lists the distinct text values of the field at path, sorted
   * ascending, as <items><item>value</item></items>. Values come only from nodes that match the
   * filters of the page items listed before path.
   */
  private String createGetItemXSLString(String path, String[] pageItem, String[] pageItemFilter)
  {
    StringBuffer sbuf = new StringBuffer();
    String common = path.substring(0, path.lastIndexOf('/'));
    // The field keeps its leading '/', so it can be appended directly after the predicate.
    String field = path.substring(path.lastIndexOf('/'));
    StringBuffer predict = new StringBuffer();

    int len = Math.min(pageItem.length, pageItemFilter.length);
    int count = 0;
    for (int i = 0; i < len; i++)
    {
      // Only page items before the requested one constrain it: for items Year then Region, listing
      // Region applies Year's filter, while listing Year applies none.
      if (pageItem[i].equals(path)) break;
      if (!pageItemFilter[i].equals("All Items"))
      {
        if (i > 0 && count > 0)
        {
          predict.append(" and ");
        }
        // Predicates name only the last segment, as they apply to children of the common parent.
        String p = pageItem[i].substring(pageItem[i].lastIndexOf('/') + 1);
        predict.append(_filter(p));
        predict.append("=");
        // Values containing an apostrophe are quoted with &quot;, which the XML parser turns into
        // a double quote inside the select attribute. For example, "/R/G/Region" after Year
        // filtered to "X" selects /R/G[Year='X']/Region.
        String q = pageItemFilter[i].indexOf('\'') < 0 ? "'" : "&quot;";
        predict.append(q);
        predict.append(_filter(pageItemFilter[i]));
        predict.append(q);
        count++;
      }
    }

    String predictStr = count > 0 ? ("[" + predict.toString() + "]") : "";

    sbuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    sbuf.append("<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:xdoxslt=\"http://www.oracle.com/XSL/Transform/java/oracle.apps.xdo.template.rtf.XSLTFunctions\" xmlns:xs=\"http://www.w3.org/2001/Schema\">");
    sbuf.append("  <xsl:output method=\"xml\" indent=\"yes\"/>");
    sbuf.append("  <xsl:template match=\"/\">");
    sbuf.append("  <items>");
    sbuf.append("    <xsl:for-each-group select=\"" + _filter(common) + predictStr + _filter(field) + "\" group-by=\"./text()\">");
    sbuf.append("      <xsl:sort select=\".\" order=\"ascending\" data-type=\"text\"/>");
    sbuf.append("      <item>");
    sbuf.append("        <xsl:value-of select=\".\"/>");
    sbuf.append("      </item>");
    sbuf.append("    </xsl:for-each-group>");
    sbuf.append("  </items>");
    sbuf.append("  </xsl:template>");
    sbuf.append("</xsl:stylesheet>");

    return sbuf.toString();
  }

  /**
   * Lists the distinct values of the field named by "path" from the temporary data file, applying
   * the filters of the page items that come before it, and streams the list as XML.
   */
  private void getItems(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    String xml = getParamXMLPath(request);
    String path = URLDecoder.decode(request.getParameter(PARAM_PATH), "UTF-8");
    String[] pageItem = getNodepathList(request, PARAM_PAGEITEM);
    String[] pageItemFilter = getList(request, PARAM_PAGEITEMFILTER);

    response.setContentType("text/xml; charset=UTF-8");

    XMLDocument xslDoc = createGetItemsXSL(path, pageItem, pageItemFilter);
    // Without the cached namespace declarations, prefixed element names in the select would not
    // resolve.
    importNamespaceDecl(xml, xslDoc);

    Properties prop = new Properties();
    prop.put("xslt-xdoparser", "true");

    InputStream dataStream = new BufferedInputStream(TemporaryStorage.getInputStream(xml), 1000000);
    FOUtility fou = new FOUtility();
    fou.setXml(dataStream);
    fou.setXsl(FOUtility.toInputStream(xslDoc));

    try
    {
      InputStream is = fou.generateFO();
      _outStream(response.getOutputStream(), is);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (XDOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        dataStream.close();
      }
      catch (Exception ignore)
      {
      }
    }
  }

  /*
   * Get returns the page items for given path.
   */
  private void filterItems(HttpServletRequest request, HttpServletResponse response) throws IOException
  {
    String xml = getParamXMLPath(request);
    String path = URLDecoder.decode(request.getParameter(PARAM_PATH), "UTF-8");
    String[] pageItem = getNodepathList(request, PARAM_PAGEITEM);
    String[] pageItemFilter = getList(request, PARAM_PAGEITEMFILTER);
    XMLDocument xslDoc = createGetItemsXSL(path, pageItem, pageItemFilter);
    importNamespaceDecl(xml, xslDoc);
    response.setContentType("text/xml; charset=UTF-8");

    Properties prop = new Properties();
    prop.put("xslt-xdoparser", "true");

    InputStream dataStream = new BufferedInputStream(TemporaryStorage.getInputStream(xml), 1000000);
    FOUtility fou = new FOUtility();
    fou.setXml(dataStream);
    fou.setXsl(FOUtility.toInputStream(xslDoc));

    try
    {
      InputStream is = fou.generateFO();
      _outStream(response.getOutputStream(), is);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (XDOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        dataStream.close();
      }
      catch (Exception ignore)
      {
      }
    }

  }

  /**
   * get parameter XML
   */
  private String getParamXMLPath(HttpServletRequest request) throws UnsupportedEncodingException
  {
    // Decoded once more after the container's own decoding.
    String xmlPath = request.getParameter(PARAM_XML);
    if (xmlPath != null)
    {
      xmlPath = URLDecoder.decode(xmlPath, "utf-8");
    }
    return xmlPath;
  }
  
  /**
   * get parameter XDO
   */
  private String getXDOPath(HttpServletRequest request) throws UnsupportedEncodingException
  {
    String xdo = request.getParameter("_xdo");
    if (xdo != null)
    {        
        // Backslashes are turned into slashes before the check, so "..\" is caught by the "../"
        // test.
        xdo = xdo.replaceAll("\\\\","/");
        if (xdo.indexOf("../") != -1||!xdo.endsWith(".xdo"))
        {
            return null;
        }        
        // taken as the container decoded it, as the report servlet and HttpReportRequest take
        // _xdo: every caller encodes it once
    }
    return xdo;
    
  }
  

  
  /**
   * Copies in chunks of 2048 bytes and then closes both streams, including a servlet response
   * stream, so nothing more can be written to that response afterwards.
   */
  private void _outStream(OutputStream out, InputStream in) throws IOException
  {    
    BufferedInputStream bis = new BufferedInputStream(in, 1000000);   
    try
    {
      byte[] data = new byte[2048];
      int len = 0;
      while ((len = bis.read(data)) != -1)
      {
        out.write(data,0,len);
      }
    }
    finally
    {
      try
      {
        in.close();
        out.close();
      }
      catch (Exception ignoreex)
      {
      }
    }
  }

}
