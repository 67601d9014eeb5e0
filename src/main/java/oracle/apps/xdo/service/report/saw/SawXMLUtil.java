package oracle.apps.xdo.service.report.saw;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.apps.xdo.service.report.saw.wrapper.SawXmlViewService;
import oracle.apps.xdo.service.util.XMLUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.NSResolver;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 *  This utility class has some static methods which helps in resolving some common
 *  tasks like modifying SAW XML docuemtn nodes, adding new parameter values and so
 *  on and so forth.
 */
public class SawXMLUtil
{
  // dumps the report and data XML to local files for debugging
  private static boolean sDumpXMLToFile = false;

  /**
   *  This method just checks if the SAW report Vector of parameters contains list of
   *  values. This is useful to note so that the code that invokes the SAW Report data
   *  can handle the re-try in certain LOV related exceptions by removing the fields
   *  from the report and still generating the report properly.
   */
  public static boolean containsLOVValues(Vector reportParameters)
  {
    boolean containsLOVs = false;

    // Any one "comboBox" parameter makes the result true. getSAWReportParameters gives that type
    // to dropDown prompts and to browse prompts that allow more than one choice.
    for (int i = 0; i <reportParameters.size(); i++)
    {
      Hashtable reportParameter = (Hashtable) reportParameters.elementAt(i);
      String parameterType = (String) reportParameter.get("type");

      if (parameterType.equals("comboBox"))
        containsLOVs = true;
    }

    return containsLOVs;
  }

  /**
   * This method actually gets the XML document column name used during XML creation by
   * the SAWRowSeet. This helps us in finding which columns to actually remove from the
   * report XML so that the report invocation can run with SAWs behavior.
   */
  public static String getXMLColumnName(String formulaName)
  {
    if (formulaName == null)
      return null;

    StringBuffer sb = new StringBuffer(formulaName.length());

    // XML names cannot start with a digit, '.' or '-', so such a name gets a leading '_'. For
    // example, "1 Sales.Amount" becomes "_1_Sales.Amount".
    char ch = formulaName.charAt(0);
    if (Character.isDigit(ch) || ch == '.' || ch == '-')
    {
      sb.append('_');
    }

    // Each character is replaced one for one, so the result is as long as the input, plus one when
    // the '_' prefix was added.
    for (int i = 0; i < formulaName.length(); i++)
    {
      ch = formulaName.charAt(i);
      if (Character.isLetterOrDigit(ch) || ch == '-' || ch == '.' || ch == '_')
        sb.append(ch);
      else
        sb.append('_');
    }

    // Names starting with "xml" in any case are reserved in XML, so an "x" is prepended. For
    // example, "XMLCol" becomes "xXMLCol". The test is made on the input name, not on the
    // rewritten one.
    if (formulaName.toLowerCase().startsWith("xml"))
      formulaName = "x" + sb.toString();
    else
      formulaName = sb.toString();

    return formulaName;
  }

  /**
   *  Removes some extra elements from the report XML document to make sure the
   *  data engine does what we want and behaves like SAW.
   */
  public static boolean removeSAWUnusedReportColumns(XMLDocument reportDoc,
                                                     Vector reportParameters)
    throws Exception
  {
    NSResolver nsResolver = XMLUtil.createNSResolver();
    String reportColumnsXPath =
      "/saw:report/saw:criteria/saw:columns/saw:column";
    NodeList columnNodes =
      reportDoc.selectNodes(reportColumnsXPath, nsResolver);
    int columnCount = columnNodes.getLength();

    // The matched columns are copied here first, so the removal loop below walks a fixed list
    // taken before any column is detached.
    Vector columns = new Vector();
    Hashtable queriedLOVFormulas = new Hashtable();

    for (int i = 0; i < reportParameters.size(); i++)
    {
      Hashtable reportParameter = (Hashtable) reportParameters.elementAt(i);
      String parameterType = (String) reportParameter.get("type");
      String formula = (String) reportParameter.get("sql-expr");

      if (parameterType.equals("comboBox"))
        queriedLOVFormulas.put(formula, formula);
    }

    // With no LOV parameters the document is left untouched and false tells the caller nothing was
    // filtered.
    if (queriedLOVFormulas.size() == 0)
      return false;

    for (int i = 0; i < columnCount; i++)
      columns.addElement(columnNodes.item(i));

    for (int i = 0; i < columnCount; i++)
    {
      XMLElement column = (XMLElement) columns.elementAt(i);
      String columnFormula = column.getAttribute("formula");

      // Only columns whose formula exactly equals the sql-expr of an LOV parameter are kept. Every
      // other column is detached from the document.
      if (!queriedLOVFormulas.containsKey(columnFormula))
        column.getParentNode().removeChild(column);
    }

    // True means filtering was applied, even if every column matched and none was removed.
    return true;
  }

  public static XMLDocument getSAWReportDocumentFromPath(SawCatalogService catalogService,
                                                         String reportPath,
                                                         String sessionID)
    throws Exception
  {
    return getXMLObjectFromPath(catalogService, reportPath, sessionID);
  }

  /**
   *  Returns the XML document object for the report XML stored in SAW's catalog.
   */
  public static XMLDocument getXMLObjectFromPath(SawCatalogService catalogService,
                                                 String objectPath,
                                                 String sessionID)
    throws Exception
  {
    // read the report XML from SAW's catalog
    String reportXML = catalogService.readObject(objectPath, true, sessionID);

    // now return the document for this XML data
    return getDocumentForXML(reportXML);
  }

  /**
   *  Given reportXML string for the SAW XML Report definition, this method returns
   *  the displayable XML DOM document object.
   */
  public static XMLDocument getSAWReportDocument(String reportXML)
    throws Exception
  {
    return getDocumentForXML(reportXML);
  }

  /**
   *  Just does a simple thing taking the XML String and returning the parsed
   *  XMLDocument object from that.
   */
  public static XMLDocument getDocumentForXML(String reportXML)
    throws Exception
  {
    // parse the report XML into a DOMParsed document object
    DOMParser domParser = new DOMParser();
    // never resolve external entities
    domParser.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    });
    // parse the report XML
    StringReader reader = new StringReader(reportXML);
    // Parse errors are thrown to the caller, and then the reader is not closed here.
    domParser.parse(reader);
    reader.close();

    return domParser.getDocument();
  }

  /**
   *  Returns a list of the report parameters actually available in the SAW report
   *  document passed. This is like a list of "case-level" parameters which users can
   *  then provide names with.
   */
  public static Vector getSAWReportParameters(XMLDocument reportDocument)
    throws Exception
  {
    NSResolver nsResolver = XMLUtil.createNSResolver();
    Vector reportParameters = new Vector();

    // get the list of report parameters
    String reportParamXPath = "/saw:report/saw:prompts/saw:view";
    NodeList paramNodes =
      reportDocument.selectNodes(reportParamXPath, nsResolver);
    int paramCount = paramNodes.getLength();

    // Only "browse" and "dropDown" prompts become parameters. Any other control type is logged and
    // produces no entry, so the result can be shorter than the prompt list.
    for (int i = 0; i < paramCount; i++)
    {
      XMLElement viewElement = (XMLElement) paramNodes.item(i);
      String captionXPath = "./saw:promptCaption/saw:caption/saw:text";
      String descriptionXPath =
        "./saw:promptDescription/saw:caption/saw:text";
      XMLElement label =
        (XMLElement) viewElement.selectSingleNode(captionXPath, nsResolver);
      XMLElement description =
        (XMLElement) viewElement.selectSingleNode(descriptionXPath, nsResolver);
      String controlType = viewElement.getAttribute("controlType");
      String operation = viewElement.getAttribute("op");
      String formula = viewElement.getAttribute("formula");

      Hashtable parameter = null;

      if (controlType.equals("browse"))
      {
        // Both name and label come from the prompt caption text. applySAWReportValues later
        // matches user input against this name.
        String name = label.getText();
        String maxChoices = viewElement.getAttribute("maxChoices");

        parameter = new Hashtable();
        parameter.put("name", name);
        parameter.put("label", name);
        parameter.put("default-value-label", "");
        parameter.put("operation", operation);
        parameter.put("sql-expr", formula);

        if (description != null)
          parameter.put("description", description.getText());

        // a single choice is a plain text field, otherwise a multi-value list
        if (maxChoices != null && maxChoices.equals("1"))
        {
          parameter.put("isMultiValue", "false");
          parameter.put("type", "text");
        }
        else
        {
          parameter.put("isMultiValue", "true");
          parameter.put("type", "comboBox");
          // The LOV label and value lists start empty here.
          parameter.put("lovLabels", new Vector());
          parameter.put("lovValues", new Vector());
        }
      }
      else if (controlType.equals("dropDown"))
      {
        String name = label.getText();
        String promptAllowSkip = viewElement.getAttribute("promptAllowSkip");

        parameter = new Hashtable();
        parameter.put("name", name);
        parameter.put("label", name);
        parameter.put("type", "comboBox");
        parameter.put("default-value-label", "");
        parameter.put("isMultiValue", "false");
        parameter.put("operation", operation);
        parameter.put("sql-expr", formula);

        // hasAll is set only when promptAllowSkip is exactly "true". Otherwise the key is absent.
        if (promptAllowSkip != null && promptAllowSkip.equals("true"))
          parameter.put("hasAll", "true");

        if (description != null)
          parameter.put("description", description.getText());

        parameter.put("lovLabels", new Vector());
        parameter.put("lovValues", new Vector());
      }
      else
      {
        Logger.log("Unknown SAW control type encountered: " + controlType + "!!!!!", 1);
      }

      // we found some parameter definition, so add it to the list being
      // returned
      if (parameter != null)
      {
        reportParameters.addElement(parameter);
      }
    }

    return reportParameters;
  }

  /**
   * Builds one filter expression: an outer sawx:expr carrying op, then a sqlExpression child, then
   * one untypedLiteral child per value. For example, op "in" with {"A","B"} gives a sawx:list with
   * three children. An operation not listed below gets op but no xsi:type. The value must be a
   * String or String[], otherwise the cast fails.
   */
  public static XMLElement createSAWExprElement(XMLDocument reportDocument,
                                         Hashtable newParameter)
  {
    String newParamSQLExpr = (String) newParameter.get("sql-expr");
    String paramOp = (String) newParameter.get("operation");
    Object newObject = newParameter.get("value");

    XMLElement newExprElement = (XMLElement) reportDocument.createElement("sawx:expr");

    // just for passing the relation operation
    if (paramOp.equals("less") ||
        paramOp.equals("greater") ||
        paramOp.equals("lessOrEqual") ||
        paramOp.equals("greaterOrEqual") ||
        paramOp.equals("between"))
    {
      newExprElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                    "type",
                                    "sawx:comparison");
    }
    else if (paramOp.equals("in") ||
             paramOp.equals("notIn") ||
             paramOp.equals("containsAny") ||
             paramOp.equals("beginsWith") ||
             paramOp.equals("endsWith") ||
             paramOp.equals("like"))
    {
      newExprElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                    "type",
                                    "sawx:list");
    }
    else if (paramOp.equals("top") ||
             paramOp.equals("bottom"))
    {
      newExprElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                    "type",
                                    "sawx:rank");
    }

    newExprElement.setAttribute("op", paramOp);

    // just create the sub-expr element representing the SQL expr
    XMLElement sqlExprElement = (XMLElement) reportDocument.createElement("sawx:expr");
    sqlExprElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                  "type", "sawx:sqlExpression");
    sqlExprElement.appendChild(reportDocument.createTextNode(newParamSQLExpr));
    newExprElement.appendChild(sqlExprElement);

    // just create the sub-expr element representing the value
    if ((newObject instanceof String[]))
    {
      String newValues[] = (String[]) newObject;

      // now put each of these values as pseudo-expressions
      for (int i = 0; i < newValues.length; i++)
      {
        String newValue = newValues[i];

        XMLElement newValueElement = (XMLElement) reportDocument.createElement("sawx:expr");
        newValueElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                       "type", "sawx:untypedLiteral");
        newValueElement.appendChild(reportDocument.createTextNode(newValue));
        newExprElement.appendChild(newValueElement);
      }
    }
    else
    {
      XMLElement newValueElement = (XMLElement) reportDocument.createElement("sawx:expr");
      newValueElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                     "type", "sawx:untypedLiteral");
      newValueElement.appendChild(reportDocument.createTextNode((String) newObject));
      newExprElement.appendChild(newValueElement);
    }

    return newExprElement;
  }

  /**
   *  Goes over each user-preference if any and creates an 'AND' expression on that
   *  with the rest of the Report XML filter expressions (if any).
   */
  public static XMLElement createSAWExprElement(XMLDocument reportDocument,
                                         Vector newParameters)
  {
    // one case for the most common single parameter
    if (newParameters.size() == 1)
      return createSAWExprElement(reportDocument, (Hashtable) newParameters.elementAt(0));

    XMLElement newAndExprElement = (XMLElement) reportDocument.createElement("sawx:expr");
    newAndExprElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                          "type", "sawx:logical");
    newAndExprElement.setAttribute("op", "and");

    for (int i = 0; i < newParameters.size(); i++)
    {
      XMLElement newExprElement =
        createSAWExprElement(reportDocument, (Hashtable) newParameters.elementAt(i));
      newAndExprElement.appendChild(newExprElement);
    }

    return newAndExprElement;
  }

  public static void applySAWReportValues(XMLDocument reportDocument,
                                          Vector newParameters)
    throws Exception
  {
    // Null or empty input leaves the report document unchanged.
    if ((newParameters == null) || (newParameters.size() == 0))
      return;

    NSResolver nsResolver = XMLUtil.createNSResolver();
    String reportCriteriaFilterXPath = "/saw:report/saw:criteria/saw:filter";
    String exprXPath = "./sawx:expr";
    XMLElement filterElement =
      (XMLElement) reportDocument.selectSingleNode(reportCriteriaFilterXPath,
                                                   nsResolver);

    // A report without a filter gets a new saw:filter that copies the criteria's subjectArea. The
    // criteria element must exist.
    if (filterElement == null)
    {
      String reportCriteriaXPath = "/saw:report/saw:criteria";
      XMLElement criteriaElement =
        (XMLElement) reportDocument.selectSingleNode(reportCriteriaXPath,
                                                     nsResolver);
      filterElement = (XMLElement) reportDocument.createElement("saw:filter");
      filterElement.setAttribute("subjectArea",
                                 criteriaElement.getAttribute("subjectArea"));
      criteriaElement.appendChild(filterElement);
    }

    XMLElement newExprElement = createSAWExprElement(reportDocument,
                                                     newParameters);

    // Only the first direct sawx:expr child of the filter is considered.
    XMLElement existingExprElement = (XMLElement)
                                     filterElement.selectSingleNode(exprXPath,
                                                                    nsResolver);
    // just add the new expression
    if (existingExprElement == null)
      filterElement.appendChild(newExprElement);
    else
    {
      // An existing filter is wrapped so it still applies: the result is "existing AND new", with
      // the existing expression as the first child.
      XMLElement newAndExprElement = (XMLElement) reportDocument.createElement("sawx:expr");
      newAndExprElement.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance",
                                       "type", "sawx:logical");
      newAndExprElement.setAttribute("op", "and");

      filterElement.removeChild(existingExprElement);
      filterElement.appendChild(newAndExprElement);

      newAndExprElement.appendChild(existingExprElement);
      newAndExprElement.appendChild(newExprElement);
    }
  }

  public static Vector applySAWReportValues(XMLDocument reportDoc,
                                            Hashtable userInputValues)
    throws Exception
  {
    // Parameters are rebuilt from the document on each call.
    Vector reportParameters = getSAWReportParameters(reportDoc);

    return applySAWReportValues(reportParameters, userInputValues);
  }

  /**
   *  Iterates over the list of re-usable report parameters vector and puts in all
   *  current users preferences
   */
  public static Vector applySAWReportValues(Vector reportParameters,
                                            Hashtable userInputValues)
    throws Exception
  {
    Vector newValues = new Vector();

    for (int i = 0; i < reportParameters.size(); i++)
    {
      Hashtable reportParameter = (Hashtable) reportParameters.elementAt(i);
      String parameterName = (String) reportParameter.get("name");
      // Input is keyed by parameter name, which is the prompt caption. Names without input are
      // skipped.
      Object userInputValue = userInputValues.get(parameterName);

      if (userInputValue != null)
      {
        if ((userInputValue instanceof String[]))
        {
          // The "value" entry is put into the caller's parameter Hashtable itself. The returned
          // vector holds those same tables, not copies.
          reportParameter.put("value", userInputValue);
          newValues.addElement(reportParameter);
        }
        else
        {
          String userValue = (String) userInputValue;
          // A single "*" means no restriction, so that parameter adds no filter. A String[] is
          // always applied, even if it contains "*".
          if (!userValue.equals("*"))
          {
            reportParameter.put("value", userValue);
            newValues.addElement(reportParameter);
          }
        }
      } // else move on
    }

    return newValues;
  }

  /**
   *  This the most common way of invoking report data out of a SAW system. It returns
   *  the XML data off the report definition XML document after sending it to the SAW
   *  XMLView service.
   */
  public static String getSAWReportXMLData(SawXmlViewService xmlViewService,
                                           XMLDocument reportDoc,
                                           String sessionID)
    throws Exception
  {
    return getSAWReportXMLData(xmlViewService, reportDoc, null, sessionID);
  }

  public static String getSAWReportXMLData(SawXmlViewService xmlViewService,
                                           XMLDocument reportDoc,
                                           Object params,
                                           String sessionID)
    throws Exception

  {
    return getSAWReportXMLData(xmlViewService, reportDoc, params, sessionID, 0);
  }

  public static String getSAWReportXMLData(SawXmlViewService xmlViewService,
                                           XMLDocument reportDoc,
                                           Object params,
                                           String sessionID,
                                           int timeOutSec)
    throws Exception
  {
    // convert the XML document to a String
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // The document is serialized and then decoded with its own declared encoding, so the bytes and
    // the String agree on character set.
    reportDoc.print(baos);
    baos.flush();
    baos.close();

    // now start off the real report retrieval
    return getSAWReportXMLData(xmlViewService, baos.toString(reportDoc.getEncoding()), params, sessionID, timeOutSec);
  }

  public static String getSAWReportXMLData(SawXmlViewService xmlViewService,
                                           String reportXML,
                                           Object params,
                                           String sessionID,
                                           int timeOutSec)
    throws Exception
  {
    // first of all create a new report reference
    Object reportRef = xmlViewService.createReportRefForXML(reportXML);

    String returnFormat = null;
    String returnData = null;

    returnFormat = "SAWRowset.both";

    // Debug dumps stay off unless sDumpXMLToFile is switched on. Each file name carries the
    // current time in milliseconds to keep names apart.
    if (sDumpXMLToFile)
    {
      String filename = "d:\\work\\saw\\xml-tmp\\SAW-Report-" +
                        System.currentTimeMillis() + ".xml";
      Logger.log("New Report XML is located at: " + filename, 1);
      FileWriter fos = new FileWriter(filename);
      fos.write(reportXML);
      fos.flush();
      fos.close();
    }

    // The service result is cast to String, so the returned data must be a String.
    returnData = (String) xmlViewService.getResults(reportRef,
                                                    returnFormat,
                                                    true,
                                                    params,
                                                    sessionID,
                                                    timeOutSec);

    if (sDumpXMLToFile)
    {
      String filename = "d:\\work\\saw\\xml-tmp\\SAW-XML-Data-" +
                        System.currentTimeMillis() + ".xml";
      Logger.log("New Data XML is located at: " + filename, 1);
      FileWriter fw = new FileWriter(filename);
      fw.write(returnData);
      fw.flush();
      fw.close();
    }

    // The logged size counts characters, not bytes.
    Logger.log("Report data size: " + returnData.length(), 1);
    return returnData;
  }

  /**
   *  Returns a table mapping each SQL expression formula found in the report to the
   *  parent element of its expression node.
   */
  public static Hashtable getReportCriteriaNodes(XMLDocument reportDoc)
    throws Exception
  {
    Hashtable reportCriteriaNodes = new Hashtable();

    NSResolver nsResolver = XMLUtil.createNSResolver();

    // get every SQL expression in the report
    String reportCriteriasXPath = "//sawx:expr[@xsi:type='sawx:sqlExpression']";
    NodeList reportCriterias =
      reportDoc.selectNodes(reportCriteriasXPath, nsResolver);
    int criteriaCount = reportCriterias.getLength();

    for (int i = 0; i < criteriaCount; i++)
    {
      XMLElement criteriaElement = (XMLElement) reportCriterias.item(i);
      String columnFormula = criteriaElement.getText();

      // now store the criteria expr element
      reportCriteriaNodes.put(columnFormula, criteriaElement.getParentNode());
    }

    return reportCriteriaNodes;
  }

  public static Hashtable getCriteriaColumns(String pXmlDocument)
    throws Exception
  {
    SawCriteriaColumnHandler handler = new SawCriteriaColumnHandler();
    // The document is parsed with the SAX handler, which collects the mapping returned below.
    XMLUtil.parseDataWithSAXParser(pXmlDocument, handler);
    return handler.getMapping();
  }
}
