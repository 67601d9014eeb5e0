/*
 * Parses XML from a file path or an open stream into an XMLDocument with a new DOMParser on each
 * call, wrapping parse and I/O failures in XDOEngineException. It also compares two documents by
 * structure: starting from the children of the two root elements, it checks element names position
 * by position and recurses into matching elements, printing the differing names to standard
 * output. Text content, attributes and pairs of non-element nodes are not compared, and the root
 * element names themselves are not checked.
 */
package oracle.apps.xdo.template.online.engine.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XDOUtil {

    protected static Logger sLog =
        XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.engine.util");


    /**
     * A missing file is reported with its path; the stream is closed in the finally block once
     * parsing ends, and a failure to close is ignored.
     */
    public static XMLDocument parse(String filePathString) throws XDOEngineException {
        InputStream inStream = null;
        String errStr = null;

        try {
            inStream = new FileInputStream(filePathString);
        }catch(FileNotFoundException e){
            errStr = "Constructing FileInputStream failed for " + filePathString;
            throw new XDOEngineException(errStr, e);
        }catch (Exception ex){
              errStr = "Parser failed for " + filePathString ;
             throw new XDOEngineException(errStr, ex);
        }

        try {
            return parse(inStream);
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The caller owns the stream; it is read but not closed here.
     */
    public static XMLDocument parse(InputStream in) throws XDOEngineException{
        DOMParser parser1 = null;
        XMLDocument doc = null;

        parser1 = new DOMParser();

        try {
           parser1.parse(in);
        } catch (XMLParseException e){
            throw new XDOEngineException(e);
        } catch (SAXException e){
            throw new XDOEngineException(e);
        } catch (IOException e){
            throw new XDOEngineException(e);
        }

        doc = parser1.getDocument();
        return doc;
    }

    /**
     * Two null documents count as equal and one null as unequal; otherwise only what lies below
     * the two root elements is compared.
     */
    public static boolean compareDoms(XMLDocument doc1, XMLDocument doc2){
        if (doc1 == null && doc2 == null){
          return true;
        } else if (doc1 == null || doc2 == null){
          return false;
        } else {
          Element elem1 = doc1.getDocumentElement();
          Element elem2 = doc2.getDocumentElement();
          return compareTwoSubTrees(elem1, elem2);
        }
    }

    /**
     * A parse failure is printed and leaves that document null, which then follows the null rules
     * of the document overload.
     */
    public static boolean compareDoms(String filePath1, String filePath2){
        if (filePath1 == null && filePath2 == null){
          return true;
        } else if (filePath1 == null || filePath2 == null){
          return false;
        } else {
             XMLDocument doc1=null;
             XMLDocument doc2=null;

             try {
               doc1 = parse(filePath1);
             }catch (XDOEngineException e){e.printStackTrace();}
             try {
               doc2 = parse(filePath2);
             }catch (XDOEngineException e){e.printStackTrace();}

             return compareDoms(doc1, doc2);
        }
    }

    static boolean compareTwoSubTrees(Element e1, Element e2){
        NodeList li1 = e1.getChildNodes();
        NodeList li2 = e2.getChildNodes();
        Node n1, n2;

        if (li1 == null  && li2 == null){
          return true;
        } else if (li1 == null || li2 == null){
          System.out.println("Diff for node1: " + e1.getNodeName());
          System.out.println("Diff for node2: " + e2.getNodeName());
          for (int j=0; j<li1.getLength(); j++){
            System.out.println(li1.item(j).getNodeName());
          }

          for (int k=0; k<li2.getLength(); k++){
            System.out.println(li2.item(k).getNodeName());
          }
          return false;
        } else {
           // Differing child counts are printed, and the loop below then compares only the first
           // min(len1, len2) children.
           int len1 = li1.getLength();
           int len2 = li2.getLength();
           if (len1 != len2) {
              System.out.println("Diff for node1: " + e1.getNodeName());
              System.out.println("Diff for node2: " + e2.getNodeName());
              for (int j=0; j<li1.getLength(); j++){
                System.out.println(li1.item(j).getNodeName());
              }

              for (int k=0; k<li2.getLength(); k++){
                System.out.println(li2.item(k).getNodeName());
              }
          }

          // Elements without children count as equal, e.g. <a/> and <a></a>.
          if (len1 < 1 && len2 < 1){
              return true;
          } else {
                boolean bSuccess = true;
                for (int i=0; i<len1 && i<len2; i++){
                      n1 = li1.item(i);
                      n2 = li2.item(i);

                      // Only pairs where at least one side is an element are checked. An element
                      // paired with a text node fails on the name check, for example "#text"
                      // against "fo:block", before the Element casts are reached.
                      if (n1.getNodeType() == Node.ELEMENT_NODE || n2.getNodeType() == Node.ELEMENT_NODE){

                          if (!n1.getNodeName().equals(n2.getNodeName())){
                             System.out.println("Diff for node1: " + n1.getNodeName());
                             System.out.println("Diff for node2: " + n2.getNodeName());
                             return false;
                          }
                          bSuccess = compareTwoSubTrees((Element) n1, (Element) n2);
                          if (!bSuccess){
                              return false;
                          }
                      }
              }
              return bSuccess;
          }

        }
    }



}
