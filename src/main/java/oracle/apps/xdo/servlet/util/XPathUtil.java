package oracle.apps.xdo.servlet.util;

import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Selects part of an XML document by XPath.
 */
public class XPathUtil
{
    /**
     * Parses the input, evaluates the XPath on it and writes the selected nodes to out as UTF-8
     * XML without declaration (attributes and text nodes as their text).
     */
    public static void getXMLByXPath(InputSource in, String xpath, OutputStream out) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = dbf.newDocumentBuilder().parse(in);
        // The JDK's own implementations, whatever else is on the class path.
        XPathFactory xpf = XPathFactory.newInstance(XPathFactory.DEFAULT_OBJECT_MODEL_URI,
            "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl", null);
        NodeList nodes = (NodeList) xpf.newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
        Transformer t = TransformerFactory.newInstance(
            "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null).newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE || n.getNodeType() == Node.DOCUMENT_NODE)
                t.transform(new DOMSource(n), new StreamResult(out));
            else
                out.write(XMLUtils.escapeXML(n.getNodeValue()).getBytes("UTF-8"));
        }
        out.flush();
    }
}
