/*
 * Parses XML with Oracle's SAX parser to describe its structure. One method lists the namespace
 * declarations on the root element. The other sends a single parse to two handlers through a
 * splitting filter, always in the same order. The first handler builds a DOM outline in which each
 * element name appears once under its parent, as output, group and element nodes with readable
 * labels. The second records a guessed data type for each element path from the text of its first
 * five occurrences. At the end of the document it writes those types onto the outline's element
 * nodes, whose name attributes form the same paths.
 */
package oracle.apps.xdo.online;

import java.io.IOException;
import java.util.HashMap;
import java.util.Stack;
import java.util.Vector;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class XMLHelper {
  public XMLHelper() {
    super();
  }
  
  /**
   * Returns strings of the form name=value, such as xmlns:x=urn:a for xmlns:x="urn:a", taken only
   * from the attributes of the first element.
   */
  public Vector getNamespaceInfo(InputSource xmlSource) throws SAXException, IOException {
    Vector info = new Vector();
    NSInfoHandler handler = new NSInfoHandler();
    handler.setNSInfoVector(info);
    
    SAXParser parser = new SAXParser();
    parser.setContentHandler(handler);
    parser.parse(xmlSource);
    
    return info;
  }
  
  private class NSInfoHandler extends DefaultHandler {
    /**
     * Cleared after the root element, so declarations on later elements are ignored.
     */
    boolean mIsFirstElem = true;
    Vector mNamespaces = null;
    
    public NSInfoHandler() {
      super();
    }
    
    public void setNSInfoVector(Vector info) {
      mNamespaces = info;
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if (mIsFirstElem) {
        int length = attributes.getLength();
        String qN = null;
        for (int i = 0; i < length; i++) {
          qN = attributes.getQName(i);
          if (qN.startsWith("xmlns"))
            mNamespaces.add(qN + "=" + attributes.getValue(i));
        }
        mIsFirstElem = false;
      }
    }
  }
  
  /**
   * The returned document holds only the outline, not the input's data.
   */
  public XMLDocument removeDuplication(InputSource xmlSource) throws SAXException, IOException {
    XMLDocument doc = new XMLDocument();

    SplitXMLFilter splitter = new SplitXMLFilter();
    splitter.setContentHandlers(new BusinessViewXMLHandler(doc), new DataTypeGuessHandler(doc));
    splitter.setParent(new SAXParser());
    splitter.parse(xmlSource);
    
    return doc;
  }
  
  private class SplitXMLFilter extends XMLFilterImpl {
    ContentHandler handler1 = null;
    ContentHandler handler2 = null;
    
    public SplitXMLFilter() {
      super();
    }
    
    /**
     * Ignores any single handler, so events reach only the two set through setContentHandlers.
     * Events this class does not override, such as ignorableWhitespace, reach no handler.
     */
    public void setContentHandler(ContentHandler handler) {
      // Do nothing
    }
    
    /**
     * Both handlers must be set before parsing; each event calls handler1 first, then handler2.
     */
    public void setContentHandlers(ContentHandler handler1, ContentHandler handler2) {
      this.handler1 = handler1;
      this.handler2 = handler2;
    }
    
    public void startDocument() throws SAXException {
      handler1.startDocument();
      handler2.startDocument();
    }
    
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
                             throws SAXException {
      handler1.startElement(uri, localName, qName, attributes);
      handler2.startElement(uri, localName, qName, attributes);
    }
    
    public void characters(char ch[], int start, int length) 
                           throws SAXException {
      handler1.characters(ch, start, length);
      handler2.characters(ch, start, length);
    }
    
    public void endElement(String uri, String localName, String qName)
                           throws SAXException {
      handler1.endElement(uri, localName, qName);
      handler2.endElement(uri, localName, qName);
    }
    
    public void endDocument() throws SAXException {
      handler1.endDocument();
      handler2.endDocument();
    }
  }
  
  /**
   * currentNode walks the outline in step with the parse: down one level for each start tag and
   * back to the parent for each end tag. A repeated element is therefore merged into the node
   * created by its first occurrence.
   */
  private class BusinessViewXMLHandler extends DefaultHandler {
    XMLDocument newDoc = null;
    private Element currentNode = null;
    
    public BusinessViewXMLHandler(XMLDocument doc) {
      super();
      newDoc = doc;
    }
    
    public void startDocument() throws SAXException {
      currentNode = newDoc;
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                              throws SAXException {
      
      // Special handling for the root node
      if (currentNode == newDoc) {
        Element outputElem = newDoc.createElement("output");
        outputElem.setAttribute("name", localName);
        outputElem.setAttribute("label", getLabelString(localName));
        currentNode.appendChild(outputElem);
        currentNode = outputElem;
        return;
      }
      
      // If current Node is an element for leaf node ("localName" node), then
      // change the element to group element and add the leaf node ("localName" node)
      // to it.
      if (currentNode.getNodeName().equals("element")) {
        Element removingElem = currentNode;
        Element groupElem = newDoc.createElement("group");
        groupElem.setAttribute("name",removingElem.getAttribute("name"));
        groupElem.setAttribute("label",removingElem.getAttribute("label"));
        
        Element parent = (Element)removingElem.getParentNode();
        parent.removeChild(removingElem);
        parent.appendChild(groupElem);
        currentNode = groupElem;
      }
      
      // Check whether an element with the same "localName" exists in the child of the current node.
      Element elementElem = null;
      Node child = currentNode.getFirstChild();
      Element childElem = null;
      while(child != null) {
        if (child.getNodeType() == Element.ELEMENT_NODE) {
          childElem = (Element)child;
          if (childElem.hasAttribute("name") && childElem.getAttribute("name").equals(localName)) {
            elementElem = childElem;
            break;
          }
        }
        child =child.getNextSibling();
      }
      
      // If the element doesn't exist, it creates it.
      if (elementElem == null) {
        elementElem = newDoc.createElement("element");
        elementElem.setAttribute("name", localName);
        elementElem.setAttribute("label", getLabelString(localName));
        elementElem.setAttribute("dataType", "text");
        currentNode.appendChild(elementElem);
      }
      
      currentNode = elementElem;
    }
    
    public void endElement(String uri, String localName, String qName)
                           throws SAXException {
      currentNode = (Element)currentNode.getParentNode();
    }
    
    // Private Methods
    
    private String getLabelString(String name) {
      StringBuffer buffer = new StringBuffer();
      String[] words = name.split("_");
      String truncated = null;
      String word = null;
      for (int i = 0 ; i < words.length; i++) {
        word = words[i];

        if (word.length() == 0)
          continue;

        truncated = word.substring(0, 1).toUpperCase();
        word = truncated + word.substring(1).toLowerCase();

        if (buffer.length() > 0)
          buffer.append(" ");

        buffer.append(word);
      }
      return buffer.toString();
    }
  }
  
  private class DataTypeGuessHandler extends DefaultHandler {
    private final int DATATYPE_UNKNOWN = 0;
    private final int DATATYPE_TEXT    = 1;
    private final int DATATYPE_NUMBER  = 2;
    private final int DATATYPE_DATE    = 3;
    /**
     * Indexed by the type codes; unknown maps to "text", so an element without a guess is labelled
     * text.
     */
    private final String[] DATATYPE_NAMES =   { "text", "text", "number", "date" };
    /**
     * Only the first five closings of each path are examined; values after that are ignored.
     */
    private final int GUESS_COUNT = 5;
    
    XMLDocument newDoc = null;
    private Stack pathElems = new Stack();
    private StringBuffer buffer = new StringBuffer();
    /**
     * Both maps are keyed by the slash path of local names, such as /ROWSET/ROW/ID.
     */
    private HashMap guessedDataTypes = new HashMap();
    private HashMap guessedTimes = new HashMap();
    
    public DataTypeGuessHandler(XMLDocument doc) {
      super();
      newDoc = doc;
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                              throws SAXException {
      super.startElement(uri, localName, qName, attributes);
      pathElems.push(localName);
      // Clearing at each start tag means a parent's buffer at its end tag holds only text from its
      // last child onward. This does not matter, since only element nodes, which are leaves,
      // receive types.
      buffer.setLength(0);
    }
    
    public void endElement(String uri, String localName, String qName)
                           throws SAXException {
      super.endElement(uri, localName, qName);
      String xpath = getCurrentPath();
      int triedGuess = this.guessedTimes.containsKey(xpath) ? ((Integer)this.guessedTimes.get(xpath)).intValue() : 0;
      if (triedGuess < GUESS_COUNT) {
        int prevGuess = guessedDataTypes.containsKey(xpath) ? ((Integer)guessedDataTypes.get(xpath)).intValue() : 0;
        String elemValue = buffer.toString();
        int guess = guessDataType(elemValue);
        
        // A guess that differs from the earlier one falls back to text, and text then stays text.
        // For example "12" then "3.5" gives number, and a later "abc" turns it into text. An empty
        // value parses as neither and counts as text.
        if (prevGuess != 0 && prevGuess != guess)
          guess = DATATYPE_TEXT;

        guessedDataTypes.put(xpath, guess);
        this.guessedTimes.put(xpath, ++triedGuess);
      }
      pathElems.pop();
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
      super.characters(ch, start, length);
      String chars = new String(ch, start, length);
      buffer.append(chars);
    }
    
    /**
     * Leaf nodes in the outline are named "element", so only those receive a type. Their paths
     * come from the name attributes up to the document, and these match the paths recorded while
     * parsing.
     */
    public void endDocument() {
      NodeList nodes = newDoc.getElementsByTagName("element");
      Element elementElem = null;
      int dataType = DATATYPE_UNKNOWN;
      String xpath = null;
      String dataTypeName = null;
      for (int i = 0; i < nodes.getLength(); i++) {
        elementElem = (Element)nodes.item(i);
        xpath = getNodePath(elementElem);
        dataType = guessedDataTypes.containsKey(xpath) ? 
                     ((Integer)guessedDataTypes.get(xpath)).intValue() : 
                     DATATYPE_UNKNOWN;
        dataTypeName = DATATYPE_NAMES[dataType];
        elementElem.setAttribute("dataType", dataTypeName);
      }
    }
    
    private int guessDataType(String value) {
      if (value == null)
        return DATATYPE_UNKNOWN;
      
      // The number test runs first, so a value that passes both tests counts as a number.
      if (isNumberType(value))
        return DATATYPE_NUMBER;
      
      if (isDateType(value))
        return DATATYPE_DATE;
      
      return DATATYPE_TEXT;
    }
    
    private boolean isNumberType(String value) {
      try {
        Double.parseDouble(value);
        return true;
      }
      catch (NumberFormatException ex) { }
      return false;
    }
    
    private boolean isDateType(String value) {
      try {
        // Accepts any lexical form that XMLGregorianCalendar parses. A factory configuration
        // failure counts as not a date, and a new factory is created on every call.
        DatatypeFactory dtf = DatatypeFactory.newInstance();
        dtf.newXMLGregorianCalendar(value);
        return true;
      }
      catch (DatatypeConfigurationException ex) { }
      catch (RuntimeException ex) { }
      return false;
    }
    
    private String getCurrentPath() {
      StringBuffer xpath = new StringBuffer();
      for (int i = 0; i < pathElems.size(); i++) {
        xpath.append("/");
        xpath.append(pathElems.elementAt(i));
      }
      return xpath.toString();
    }
    
    private String getNodePath(Element elem) {
      StringBuffer xpath = new StringBuffer();
      // Walks up until the parent is no longer an element, which stops at the document above the
      // output node.
      for (; elem.getNodeType() == Element.ELEMENT_NODE; elem = (Element)elem.getParentNode()) {
        xpath.insert(0, elem.getAttribute("name"));
        xpath.insert(0, "/");
      }
      return xpath.toString();
    }
  }
}
