/*
 * Static helpers around the XDK XSLT processor. They attach crosstab models to a stylesheet, copy
 * FO subtrees into a factory-built tree, run transforms from documents, streams or files, and
 * format measure cells of HTML output for a locale. The transform overloads parse their inputs,
 * compile the stylesheet and return the result fragment. Failures are reported by printing stack
 * traces and returning null instead of throwing. The file-based path also switches the processor
 * to XSLT 2.0 and prints both documents to standard output.
 */
package oracle.apps.xdo.template.online.model.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.fo.FoNodeFactory;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLText;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XDOXsltHelper {

  protected static Logger sLog =
    XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");

  /**
   * Holds two documents as given, with getters for each.
   */
  public static class DocumentPair {
    XMLDocument mFirst = null;
    XMLDocument mSecond = null;

    public DocumentPair(XMLDocument first, XMLDocument second) {
      mFirst = first;
      mSecond = second;
    }

    public XMLDocument getFirst() {
      return mFirst;
    }

    public XMLDocument getSecond() {
      return mSecond;
    }
  }

  /**
   * Only static members; no instances are created.
   */
  private XDOXsltHelper() {
  }

  public static void attachCrosstab(XslModelContext ctx,
                                    XMLDocument xslDoc,
                                    Element parent,
                                    Element crosstabDesign,
                                    boolean bDebug) throws XDOEngineException {
    // The modeler writes into the supplied stylesheet document; the third argument is passed as
    // null.
    XslCrosstabModeler builder = new XslCrosstabModeler(ctx, xslDoc, null);

    String binding = "";
    // A binding is set only when the parent is an xsl:for-each-group, and its group-by expression
    // is handed to the modeler as that binding.
    if ((parent != null) && ("xsl:for-each-group".equals(parent.getTagName()))) {
      binding = parent.getAttribute("group-by");
      builder.setBinding(binding);
    }
    builder.attachHypercubeModel((XMLElement) crosstabDesign, parent);
  }

  /**
   * Rebuilds an FO subtree through the factory. An element is copied only when its tag is at least
   * three characters and starts with "fo"; otherwise it is logged and skipped with its whole
   * subtree. Text nodes are added as text to the target parent, which must be an XMLElement. Other
   * node types, such as comments, are dropped.
   */
  public static void deepCopyFoElement(FoNodeFactory fac, Node src, Element tgtParent) {
    NodeList children = src.getChildNodes();
    if (src instanceof Element) {
      if (src instanceof Element) {
        String tag = ((Element) src).getTagName();
        if (tag.length() < 3 || !tag.substring(0, 2).equals("fo")) {
          sLog.warning("Unsupported element tag: " + tag);
        } else {
          // The new tag is whatever follows the last colon, so "fo:table-cell" gives index 2 and
          // "table-cell". A tag without a colon is kept whole.
          int ind = tag.lastIndexOf(":");
          String newTag = tag.substring(ind + 1);
          Element elem = fac.createElement(newTag);
          tgtParent.appendChild(elem);
          // Attributes are copied before children are visited, so the element is complete before
          // its subtree is added.
          copyAttributes((Element) src, elem);
          // deep copy
          if (children != null && children.getLength() > 0) {
            int ccnt = children.getLength();
            for (int i = 0; i < ccnt; i++) {
              Node child = children.item(i);
              deepCopyFoElement(fac, child, elem);
            }
          }
        }
      }
    } else if (src instanceof Text) {
      ((XMLElement) tgtParent).addText(((XMLText) src).getText());
    }
  }

  /**
   * Copies attributes from one element to another, skipping namespace declarations.
   * @param src source of copy
   * @param tgt target for copy
   */
  private static void copyAttributes(Element src, Element tgt) {
    // Only names longer than five characters that start with "xmlns:" are skipped. A doubled
    // prefix is cut by three characters, so "fo:fo:font-size" becomes "fo:font-size". Every other
    // name is copied as it stands.
    NamedNodeMap attrs = src.getAttributes();
    int len = attrs.getLength();
    for (int i = 0; i < len; i++) {
      Attr attr = (Attr) attrs.item(i);
      String k = attr.getName();
      String v = attr.getValue();
      if (k.length() > 5 && "xmlns:".equals(k.substring(0, 6))) {
        continue; // ignore namespaces
      } else {
        if (k.length() > 5 && "fo:fo:".equals(k.substring(0, 6))) {
          k = k.substring(3);
        }
        tgt.setAttribute(k, v);
      }
    }
  }

  /**
   * Run and transform sample model with args
   * @param xslDoc
   * @param modelData
   * @param version
   * @return
   */
  public static XMLDocumentFragment transform(XMLDocument xslDoc, XMLDocument modelData,
                                              XSLProcessor.XSLTVersion version) {
    // A new processor is made on each call with the requested XSLT version. Any exception during
    // compiling or processing gives null.
    XSLProcessor processor = new XSLProcessor();
    processor.setXSLTVersion(version);
    XMLDocumentFragment result = null;
    try {
      XSLStylesheet xsl = processor.newXSLStylesheet(xslDoc);
      result = processor.processXSL(xsl, modelData);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return result;

  }

  /**
   * Fetch data type mappings from layout and get data types so that developer can see which fields are not matching in the
   * xpt layout and xml data.
   * @param layout
   * @param modelData
   * @return
   */
  private static List<String> getUnmatchedDataType(XMLDocument layout, XMLDocument modelData) {
    // Each DataType child of the layout's root carries a path in its node attribute. Only the
    // value BaseNodeHelper.getPathEnd returns for that path is searched by tag name anywhere in
    // the data. The full path is reported when no element of that name exists. Because matching is
    // by name alone, an element of the same name under a different parent counts as matched.
    List<String> tlist = new ArrayList<>();
    XMLElement root = (XMLElement) layout.getFirstChild();
    NodeList typeList = root.getChildrenByTagName("DataType");
    int len = typeList.getLength();
    for (int i = 0; i < len; i++) {
      String node = ((Element) typeList.item(i)).getAttribute("node");
      String tag = BaseNodeHelper.getPathEnd(node);
      NodeList dli = modelData.getElementsByTagName(tag);
      int sz = (dli != null) ? dli.getLength() : 0;
      if (sz == 0) {
        tlist.add(node);
      }
    }

    return tlist;
  }

  /**
   * Run and transform sample model with args
   * @param xslDoc
   * @param modelData
   * @param layout
   * @return
   */
  public static XMLDocumentFragment transform(XMLDocument xslDoc, XMLDocument modelData,
                                              XMLDocument layout) {
    // On failure, this logs each unmatched field type, or none when layout is null. It then dumps
    // the layout, data and stylesheet to standard error and returns null.
    XSLProcessor processor = new XSLProcessor();
    XMLDocumentFragment result = null;
    try {
      XSLStylesheet xsl = processor.newXSLStylesheet(xslDoc);
      result = processor.processXSL(xsl, modelData);
    } catch (Exception e) {
      e.printStackTrace();
      List<String> unmatchedList =
        (layout != null) ? getUnmatchedDataType(layout, modelData) : new ArrayList<String>();
      for (String fldType : unmatchedList) {
        sLog.severe("Unmatched field type: " + fldType);
        System.err.println("Unmatched field type: " + fldType);
      }

      // Errors while printing the dumps are swallowed, so the caller still gets null and not a
      // second exception.
      try {
        if (layout != null) {
          System.err.println("XPT >>>");
          layout.print(System.err);
        } else {
          System.err.println("XPT is null. This might be the cause of this issue.");
        }
        if (modelData != null) {
          System.err.println("XML >>>");
          modelData.print(System.err);
        } else {
          System.err.println("XML is null. This might be the cause of this issue.");
        }
        if (xslDoc != null) {
          System.err.println("XSL >>>");
          xslDoc.print(System.err);
        } else {
          System.err.println("XSL is null. This might be the cause of this issue.");
        }
      } catch (Exception ex) {
      }
      return null;
    }
    return result;

  }

  /**
   * Run and transform sample model with args
   * @param xslDoc
   * @param modelData
   * @return
   */
  public static XMLDocumentFragment transform(XMLDocument xslDoc, InputStream modelData) {
    // Whitespace is kept while parsing. If parsing fails, only the trace is printed and a null
    // document goes on to the processor.
    XMLDocument xmlDoc = null;
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(true);
    try {
      parser.parse(modelData);
      xmlDoc = parser.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    XSLProcessor processor = new XSLProcessor();
    XMLDocumentFragment result = null;
    try {
      XSLStylesheet xsl = processor.newXSLStylesheet(xslDoc);
      result = processor.processXSL(xsl, xmlDoc);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return result;

  }

  /**
   * Unlike the transform overloads, whitespace preservation is not turned on here. Parse failure
   * returns null, and the stream is left open for the caller to close.
   */
  public static XMLDocument makeDataDOM(InputStream dataSource) {
    XMLDocument xmlDoc = null;
    DOMParser parser = new DOMParser();
    try {
      parser.parse(dataSource);
      xmlDoc = parser.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return xmlDoc;
  }

  /**
   * Run and transform sample model with args Note: no semantics checking is carried out
   * @param xslDoc
   * @param dataFile xml file name
   * @return
   */
  public static XMLDocumentFragment transform(XMLDocument xslDoc, String dataFile) {
    // Uses a new processor with no base URL, so relative imports in the stylesheet are not
    // resolved against any file location.
    return transform(new XSLProcessor(), xslDoc, dataFile);
  }

  /**
   * Shared by both file-based overloads; the processor may already carry a base URL. The data file
   * is closed by try-with-resources right after parsing.
   */
  private static XMLDocumentFragment transform(XSLProcessor processor, XMLDocument xslDoc,
                                               String dataFile) {
    XMLDocument xmlDoc = null;
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(true);
    try (InputStream src = new FileInputStream(dataFile)) {
      parser.parse(src);
      xmlDoc = parser.getDocument();
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      processor.setXSLTVersion(XSLProcessor.XSLT20);
      XSLStylesheet xsl = processor.newXSLStylesheet(xslDoc);
      // If parsing failed, xmlDoc is null and this call throws; the catch below turns that into a
      // null result.
      xmlDoc.print(System.out);
      xslDoc.print(System.out);
      return processor.processXSL(xsl, xmlDoc);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Note: no semantics checking is carried out
   * @param xslFile
   * @param dataFile
   * @return
   */
  public static XMLDocumentFragment transform(String xslFile, String dataFile) {
    XMLDocumentFragment docF = null;
    XMLDocument xslDoc = null;
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(true);
    try {
      URL xslURL = new URL("file:///" + xslFile);
      parser.parse(xslURL);
      xslDoc = parser.getDocument();

      XSLProcessor processor = new XSLProcessor();
      // Setting the base URL on the processor passed down lets the later compile resolve relative
      // imports against the stylesheet's location. The stylesheet built on the next line is not
      // kept; the delegated call compiles it again with the same processor.
      processor.setBaseURL(xslURL);
      processor.newXSLStylesheet(xslDoc);
      xslDoc.print(System.out);
      docF = transform(processor, xslDoc, dataFile);
    } catch (XMLParseException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (XSLException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return docF;
  }

  /**
   * This does nothing and returns false unless the context has a locale and a non-empty mask.
   * Otherwise every td whose class starts with "M" has the text of its first div child parsed as a
   * double and rewritten in place. Text that does not parse is left as it was and logged at finer
   * level. The result is true once the loop ends, even if no cell changed.
   */
  public static boolean applyValueFormatting(XMLDocumentFragment docFragment,
                                             XslModelContext ctx) {
    Locale loc = ctx.getLocale();
    String mask = ctx.getFormatMask();
    boolean bSuccess = false;
    int len = 0;
    if (loc != null && (mask != null && mask.length() > 0)) {
      NodeList divList = docFragment.getElementsByTagName("td");
      len = divList.getLength();
      for (int j = 0; j < len; j++) {
        XMLElement td = (XMLElement) divList.item(j);
        String cl = td.getAttribute("class");
        if (cl != null && cl.startsWith("M")) {
          String txt = "";
          try {
            // Only NumberFormatException is caught, so an M-class td with no div child makes
            // item(0) null and throws out of this method.
            XMLElement div = (XMLElement) td.getChildrenByTagName("div").item(0);
            txt = div.getTextContent();
            if (txt != null) {
              double val = Double.parseDouble(txt);
              // Example: with the German locale and mask "#,##0.00", the text "1234.5" becomes
              // "1.234,50". A new formatter is built for each cell.
              DecimalFormat nf = (DecimalFormat) DecimalFormat.getInstance(loc);
              nf.applyPattern(mask);
              String v = nf.format(val);
              div.setTextContent(v);
            }
          } catch (NumberFormatException e) {
            sLog.finer("non number type: " + txt);
          }
        }

      }
      bSuccess = true;
    }

    return bSuccess;
  }

}
