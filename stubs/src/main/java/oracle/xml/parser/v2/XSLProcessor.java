/* Stand-in for outside code that can't be had: the XML parser library's XSLT processor, handing the work to
 * Saxon (XSLT 2.0, which also runs 1.0 stylesheets). Saxon reaches Java extension functions by the class name
 * at the end of the namespace URI, as the xdoxslt: functions are declared. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XSLProcessor {

    /** XSLT language level; Saxon runs both. */
    public static final class XSLTVersion {
        private XSLTVersion() {
        }
    }

    public static final XSLTVersion XSLT10 = new XSLTVersion();
    public static final XSLTVersion XSLT20 = new XSLTVersion();

    private URL baseURL;

    public XSLProcessor() {
    }

    public void setXSLTVersion(XSLTVersion version) {
    }

    /** Base for relative references (xsl:import, document()) in the stylesheets compiled next. */
    public void setBaseURL(URL url) {
        baseURL = url;
    }

    private String base() {
        return baseURL == null ? null : baseURL.toExternalForm();
    }

    public XSLStylesheet newXSLStylesheet(XMLDocument xsl) throws XSLException {
        return compile(new DOMSource(xsl, base()));
    }

    public XSLStylesheet newXSLStylesheet(InputStream xsl) throws XSLException {
        return compile(new StreamSource(xsl, base()));
    }

    private XSLStylesheet compile(Source src) throws XSLException {
        try {
            return new XSLStylesheet(new net.sf.saxon.TransformerFactoryImpl().newTemplates(src));
        } catch (TransformerException e) {
            throw new XSLException(e.getMessageAndLocation(), e);
        }
    }

    /** Runs the stylesheet on the document; the result is a fragment of a new document. */
    public XMLDocumentFragment processXSL(XSLStylesheet xsl, XMLDocument xml) throws XSLException {
        XMLDocument d = new XMLDocument();
        XMLDocumentFragment frag = (XMLDocumentFragment) d.createDocumentFragment();
        TreeBuilder b = new TreeBuilder(d, frag, null, true, false, null);
        SAXResult res = new SAXResult(b);
        res.setLexicalHandler(b);
        transform(xsl, xml, res);
        return frag;
    }

    /** Runs the stylesheet on the document, writing the result as its xsl:output says. */
    public void processXSL(XSLStylesheet xsl, XMLDocument xml, OutputStream out) throws XSLException, IOException {
        transform(xsl, xml, new StreamResult(out));
        out.flush();
    }

    private void transform(XSLStylesheet xsl, XMLDocument xml, javax.xml.transform.Result res) throws XSLException {
        try {
            xsl.templates.newTransformer().transform(new DOMSource(xml, xml.getDocumentURI()), res);
        } catch (TransformerException e) {
            throw new XSLException(e.getMessageAndLocation(), e);
        }
    }
}
