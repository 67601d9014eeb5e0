/*
 * Turns the translatable text of an XSL-FO template into XLIFF translation units and writes
 * translated text back into the template. Both directions walk the document in the same preorder
 * and pick fo:block and xsl:for-each elements whose inline children carry text, plus chart Title
 * and Label elements. Each text gets an ID built from its hash and a count of earlier equal texts.
 * Extraction collects the units in mUnits and builds an XLIFF document from them. Applying first
 * stamps each node with an xdofo:xliff-id attribute, then looks that ID up among the parsed units
 * and rewrites the node's text, so the template must hold the same texts in the same order as when
 * it was extracted.
 */
package oracle.apps.xdo.template.online.engine.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.common.xliff.CommonXLIFFUtil;
import oracle.apps.xdo.common.xliff.TransUnit;
import oracle.apps.xdo.template.online.model.api.XSLFOConstants;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLNodeList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDOXLIFFUtil extends CommonXLIFFUtil implements XSLFOConstants
{
  /**
   * A placeholder "[&n]" stands in the source text for the n-th inline that holds an xsl:value-of,
   * counting from 0.
   */
  private static final String PLACE_HOLDER_START = "[&";
  private static final String PLACE_HOLDER_END = "]";
  /**
   * Separates the text hash from the duplicate counter in an ID, as in "<hash>_0".
   */
  private static final String ID_DELIMITER = "_";
  private static final String CHART_TITLE = "Title";
  private static final String CHART_TITLE_TEXT_ATTR = "text";
  private static final String CHART_LABEL = "Label";

  private String mSourceLanguage = "en";
  private String mOriginal = null;
  private String mProductVersion = null;
  private String mProductName = null;

  private XMLDocument mXslfoWithIDs;
  /**
   * IDs given out during the current walk; a false return from add tells getXLIFFID that the ID is
   * taken and the counter must rise.
   */
  private HashSet<String> mIDs = new HashSet<String>();
  /**
   * Filled only when extracting; the apply path leaves it empty.
   */
  private ArrayList<TransUnit> mUnits = new ArrayList<TransUnit>(100);
  private XMLNodeList mTranslatableNodes;

  /**
   * Returns null for a null template; otherwise getXslfoWithIDs afterwards returns the same
   * document, with no ID attributes set in this mode.
   */
  public XMLDocument extractXLIFF(XMLDocument xslfo)
  {
    if( xslfo != null )
    {
      extractTransUnits(xslfo, false);
      return generateXLIFF();
    }
    return null;
  }

  public XMLDocument getXslfoWithIDs()
  {
    return mXslfoWithIDs;
  }

  /**
   * Resets all per-walk state so that ID counters start again from 0. With onlyIDs true, the
   * xliff-id attributes are written into the caller's document itself, since mXslfoWithIDs is the
   * same object.
   */
  private void extractTransUnits(XMLDocument xslfo, boolean onlyIDs)
  {
    mIDs.clear();
    mUnits.clear();
    mTranslatableNodes = new XMLNodeList();

    XMLNode root = (XMLNode) xslfo.getDocumentElement();
    if( root != null )
      getTranslatableNodes(root);

    handleNodes(onlyIDs);

    mXslfoWithIDs = xslfo;
  }

  /**
   * Visits a node before its descendants and recurses only into element children; this order fixes
   * which duplicate text gets _0, _1 and so on.
   */
  private void getTranslatableNodes( XMLNode node )
  {
    if(isTranslatable(node))
      mTranslatableNodes.addNode(node);

    XMLNode tmpNode = (XMLNode) node.getFirstChild();
    while (tmpNode != null)
    {
      if (tmpNode.getNodeType() == tmpNode.ELEMENT_NODE)
        getTranslatableNodes(tmpNode);

      tmpNode = (XMLNode) tmpNode.getNextSibling();
    }
  }

  /**
   * A block or for-each is skipped when it has child tables, blocks or table rows, or when its
   * inlines hold no text; chart Title and Label elements are always taken.
   */
  private boolean isTranslatable(XMLNode node)
  {
    String nodeName = node.getNodeName();
    if (nodeName.equals("fo:block") || nodeName.equals("xsl:for-each"))
    {
      XMLElement element = (XMLElement) node;
      if ((element.getChildrenByTagName("fo:table").getLength() > 0)
          || (element.getChildrenByTagName("fo:block").getLength() > 0)
          || (element.getChildrenByTagName("fo:table-row").getLength() > 0)
          || !needTranslate(element)
         ) return false;

      return true;
    }
    else if (nodeName.equals(CHART_TITLE) || nodeName.equals(CHART_LABEL))
      return true;
    else
      return false;
  }

  private void handleNodes(boolean onlyIDs)
  {
    for( int i=0; i<mTranslatableNodes.getLength(); i++)
    {
      XMLElement element = (XMLElement) mTranslatableNodes.item(i);
      String text = getText(element);
      handleUnitAndID(onlyIDs, element, text);
    }
  }

  private String getText(XMLElement element)
  {
    String tagname = element.getTagName();
    if (tagname.equals("fo:block") || tagname.equals("xsl:for-each"))
      return concatenateInlines(element);
    else if (tagname.equals(CHART_TITLE))
      return element.getAttribute(CHART_TITLE_TEXT_ATTR);
    else if (tagname.equals(CHART_LABEL))
      return element.getText();
    else
      return "";
  }

  /**
   * An empty text gets the ID "", so it produces neither a unit nor an attribute.
   */
  private void handleUnitAndID(boolean onlyIDs, XMLElement element, String text)
  {
    String id = getXLIFFID(text);
    if ( id != null && id.length() > 0 )
    {
      if (onlyIDs)
        element.setAttribute("xdofo:xliff-id", id);
      else
      {
        TransUnit unit = new TransUnit(id, text, null, -1, null);
        mUnits.add(unit);
      }
    }
  }

  /**
   * Example: the first "Total" becomes H_0 for its hash H; a second "Total" finds H_0 taken, so
   * the counter goes to 1 and the ID is rebuilt from the part before the first "_" as H_1.
   */
  private String getXLIFFID(String text)
  {
    int count = 0;
    if (text != null && text.length() > 0)
    {
      String id = hashValueHex(text);
      id += ( ID_DELIMITER + count );
      while( !mIDs.add(id) ) 
      {
        count++;
        id = id.substring(0, id.indexOf(ID_DELIMITER)) + ID_DELIMITER + count;
      }

      return id;
    }
    return "";
  }

  /**
   * Sums the text lengths of the FO-namespace inline children, so a block whose inlines only hold
   * xsl:value-of counts as having nothing to translate.
   */
  private boolean needTranslate(XMLElement element)
  {
    NodeList inlines = element.getChildrenByTagName("inline", "http://www.w3.org/1999/XSL/Format");
    int length = 0;
    XMLElement tmp;
    for(int j=0; j<inlines.getLength(); j++)
    {
      tmp = (XMLElement)inlines.item(j);
      length += tmp.getText().length();
    }

    return length>0;
  }

  /**
   * Example: inlines "Total: ", a value-of inline and " items" give "Total: [&0] items". An inline
   * with neither text nor value-of adds nothing and does not use up a number.
   */
  private String concatenateInlines( XMLElement element )
  {
    NodeList inlines = element.getChildrenByTagName("inline", "http://www.w3.org/1999/XSL/Format");
    StringBuffer buf = new StringBuffer();
    XMLElement tmp;
    int placeHolderNum = 0;
    for(int j=0; j<inlines.getLength(); j++)
    {
      tmp = (XMLElement)inlines.item(j);
      if (tmp.getText().length()>0)
      {
        buf.append(tmp.getText());
      }
      else if (tmp.getChildrenByTagName("xsl:value-of").getLength()>0)
      {
        buf.append(PLACE_HOLDER_START + placeHolderNum + PLACE_HOLDER_END);
        placeHolderNum++;
      }
    }

    return buf.toString();
  }

  /**
   * A null language keeps the previous value, which is "en" by default.
   */
  public void setSourceLanguage(String language)
  {
    if (language != null)
      mSourceLanguage = language;
  }

  /**
   * Null here and in the two setters below leaves the matching attribute off the file element.
   */
  public void setOriginal(String original)
  {
    mOriginal = original;
  }

  public void setProductVersion(String version)
  {
    mProductVersion = version;
  }

  public void setProductName(String name)
  {
    mProductName = name;
  }

  /**
   * Units are written in mUnits order, which is document order.
   */
  private XMLDocument generateXLIFF()
  {
    XMLDocument xliff = new XMLDocument();
    xliff.setEncoding("utf-8");

    XMLElement body = generateXLIFFHeader(xliff);

    TransUnit unit;
    for(int i=0;i<mUnits.size(); i++)
    {
      unit = mUnits.get(i);
      body.appendChild(makeTransUnit(xliff, unit));
    }

    return xliff;
  }

  /**
   * Builds xliff > file > (header, body) and returns body for the units; target-language is set
   * equal to source-language.
   */
  private XMLElement generateXLIFFHeader(XMLDocument doc)
  {
    XMLElement xliff = (XMLElement) doc.createElement("xliff");
    xliff.setAttribute("version", "1.0");
    doc.appendChild(xliff);
    XMLElement header = (XMLElement) doc.createElement("header");
    XMLElement file = (XMLElement) doc.createElement("file");
    file.setAttribute("source-language", mSourceLanguage);

    file.setAttribute("target-language", mSourceLanguage);
    file.setAttribute("datatype", "xml");
    if (mOriginal != null)
      file.setAttribute("original", mOriginal);
    if (mProductVersion != null)
      file.setAttribute("product-version", mProductVersion);
    if (mProductName != null)
      file.setAttribute("product-name", mProductName);
    xliff.appendChild(file);
    file.appendChild(header);

    XMLElement propGroup = (XMLElement) doc.createElement("prop-group");
    propGroup.setAttribute("name", "ora_reconstruction");
    XMLElement prop = (XMLElement) doc.createElement("prop");
    prop.setAttribute("prop-type", "extractorVersion");
    prop.appendChild(doc.createTextNode("10.1.3.4.0"));
    propGroup.appendChild(prop);
    header.appendChild(propGroup);

    XMLElement body = (XMLElement) doc.createElement("body");
    file.appendChild(body);

    return body;
  }

  private Element makeTransUnit(XMLDocument doc, TransUnit unit)
  {
    String sText = unit.getSourceValue();
    String tText = unit.getTargetValue();

    XMLElement transunit = (XMLElement) doc.createElement("trans-unit");
    transunit.setAttribute("id", unit.getKeyword());
    XMLElement source = (XMLElement) doc.createElement("source");
    XMLElement target = (XMLElement) doc.createElement("target");
    // Leading or trailing spaces, such as those around a placeholder, are marked as significant
    // with xml:space.
    if( sText.startsWith(" ") || sText.endsWith(" ") ) 
      source.setAttribute("xml:space", "preserve");
    if( tText != null && (tText.startsWith(" ") || tText.endsWith(" ")) )
    {
      target.setAttribute("xml:space", "preserve");
    }
    source.appendChild(doc.createTextNode(sText));
    if (tText != null)
    {
      target.appendChild(doc.createTextNode(tText));
    }
    else
    {
      // always put empty target if no translation exists.
      target.appendChild(doc.createTextNode(""));
    }
    transunit.appendChild(source);
    transunit.appendChild(target);

    if (unit.getNote() != null)
    {
      XMLElement note = (XMLElement) doc.createElement("note");
      note.appendChild(doc.createTextNode(unit.getNote()));
      transunit.appendChild(note);
    }
    return transunit;
  }

  /**
   * Returns the template unchanged if either document is null. Otherwise it returns the same
   * template object with ID attributes added and translations applied.
   */
  public XMLDocument applyXLIFF(XMLDocument xslfo, XMLDocument xliff)
  {
    if (xslfo != null && xliff != null)
    {
      extractTransUnits( xslfo, true);
      applyXLIFFToXslfoWithIDs(xliff);
      return mXslfoWithIDs;
    }
    return xslfo;
  }

  /**
   * The node list is rebuilt because extractTransUnits already consumed it. If the XLIFF yields no
   * units, only the ID attributes have been set.
   */
  private void applyXLIFFToXslfoWithIDs(XMLDocument xliff)
  {
    mTranslatableNodes = new XMLNodeList();
    Hashtable<String, TransUnit> units = XLIFF2TransUnits(xliff);

    if( units != null && units.size()>0 )
    {
      XMLNode root = (XMLNode) mXslfoWithIDs.getDocumentElement();
      if( root != null )
        getTranslatableNodes(root);

      applyUnits(units);
    }
  }

  /**
   * Elements without an ID attribute are skipped; IDs missing from the XLIFF are logged and the
   * element keeps its text.
   */
  private void applyUnits(Hashtable<String, TransUnit> units)
  {
    for( int i=0; i<mTranslatableNodes.getLength(); i++)
    {
      XMLElement element = (XMLElement) mTranslatableNodes.item(i);
      String id = element.getAttribute("xdofo:xliff-id");
      if( id != null && id.length() > 0 ) 
      {
        TransUnit unit = units.get(id);
        if( unit != null )
          applyUnit( element, unit );
        else
          Logger.log(this, "No translation found for ID "+id+".", 4);
      }
    }
  }

  /**
   * Mirrors getText, so each kind of element receives the target value in the place its source
   * text came from.
   */
  private void applyUnit(XMLElement element, TransUnit unit)
  {
    String tagname = element.getTagName();
    if (tagname.equals("fo:block") || tagname.equals("xsl:for-each"))
      applyUnitToElement(element, unit);
    else if (tagname.equals(CHART_TITLE)) 
      element.setAttribute(CHART_TITLE_TEXT_ATTR, unit.getTargetValue());
    else if (tagname.equals(CHART_LABEL))
      element.setTextContent(unit.getTargetValue());
  }

  /**
   * Removes the FO inline children, then rebuilds them from the target text. Plain text runs
   * become copies of the first inline that had text, and "[&n]" markers bring back the n-th
   * value-of inline.
   */
  private void applyUnitToElement( XMLElement element, TransUnit unit )
  {
    NodeList xslfoInlines = element.getChildrenByTagName("inline", "http://www.w3.org/1999/XSL/Format");
    XMLElement tmp;

    XMLElement seedElement = null;
    HashMap<String, XMLElement> placeHolderMap = new HashMap<String, XMLElement>();
    int placeHolderNum = 0;
    for(int j=0; j<xslfoInlines.getLength(); j++)
    {
      // The first inline with text becomes the seed; inlines holding xsl:value-of are keyed "0",
      // "1", ... in order, matching the numbering of concatenateInlines.
      tmp = (XMLElement)element.removeChild( xslfoInlines.item(j) );
      if( seedElement == null && tmp.getText().length() > 0 )
      { 
        seedElement = tmp;
      }
      else if( tmp.getChildrenByTagName("xsl:value-of").getLength()>0 )
      { 
        placeHolderMap.put(String.valueOf(placeHolderNum), tmp);
        placeHolderNum++;
      }
    }

    String targetText = unit.getTargetValue();
    int placeHolderPosition;
    int endPosition;
    String placeHolderLoc;
    int currentPosition = 0;
    XMLElement newInline;
    String newInlineText;

    // rebuild the inlines: plain text is copied from the first text inline, placeholders restore the removed value-of inlines
    while( currentPosition < targetText.length() )
    {
      placeHolderPosition = targetText.indexOf( PLACE_HOLDER_START, currentPosition );
      if( placeHolderPosition < 0 )
        placeHolderPosition = targetText.length();

      // A text run reaches up to the next "[&" or to the end of the target.
      if( placeHolderPosition - currentPosition>0 )
      {
        newInlineText = targetText.substring(currentPosition, placeHolderPosition);
        // Shallow copy keeps the seed's attributes but not its children, and the new text then
        // replaces the content.
        newInline = (XMLElement) seedElement.copyNode(false);
        newInline.setTextContent(newInlineText);
        element.appendChild(newInline);
        currentPosition=placeHolderPosition;
      }
      else
      {
        endPosition = targetText.indexOf(PLACE_HOLDER_END, currentPosition);
        placeHolderLoc = endPosition < 0 ? null : targetText.substring(currentPosition+PLACE_HOLDER_START.length(), endPosition);
        // An unterminated or unknown marker is written out as a literal "[&" and the scan resumes
        // after it. Example: "[&9] x" with only placeholder 0 known gives the inlines "[&" and "9]
        // x".
        if( placeHolderLoc == null || placeHolderMap.get(placeHolderLoc) == null )
        {
          newInline = (XMLElement) seedElement.copyNode(false);
          newInline.setTextContent(PLACE_HOLDER_START);
          element.appendChild(newInline);
          currentPosition += PLACE_HOLDER_START.length();
        }
        else
        {
          // The original removed inline is moved back, so its xsl:value-of stays unchanged;
          // scanning resumes after the "]".
          element.appendChild( placeHolderMap.get(placeHolderLoc) );
          currentPosition = endPosition+PLACE_HOLDER_END.length();
        }
      }
    }
  }
}
