/* Stand-in for outside code that can't be had: writes the XML parser library's DOM (our own small DOM) as XML
 * text, adding namespace declarations that the tree needs but does not carry as attributes. */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

class Printer {

    private final Writer out;
    private final String encoding;
    private final CharsetEncoder encoder;

    /** encoding: the one named in the declaration of a document (null: the document's, else UTF-8). */
    Printer(Writer out, String encoding) {
        this.out = out;
        this.encoding = encoding;
        this.encoder = encoding == null ? null : javaCharset(encoding).newEncoder();
    }

    static Charset javaCharset(String enc) {
        try {
            return Charset.forName(enc);
        } catch (RuntimeException e) {
            return Charset.forName("UTF-8");
        }
    }

    void write(XMLNode n) throws IOException {
        write(n, new HashMap<String, String>());
    }

    private void write(XMLNode n, Map<String, String> scope) throws IOException {
        switch (n.getNodeType()) {
        case Node.DOCUMENT_NODE: {
            XMLDocument d = (XMLDocument) n;
            String enc = encoding != null ? encoding : d.getEncoding() != null ? d.getEncoding() : "UTF-8";
            out.write("<?xml version=\"" + d.getXmlVersion() + "\" encoding=\"" + enc + "\"?>\n");
            for (XMLNode k : n.kids) {
                write(k, scope);
                if (k.getNodeType() != Node.ELEMENT_NODE) {
                    out.write("\n");
                }
            }
            out.write("\n");
            break;
        }
        case Node.DOCUMENT_FRAGMENT_NODE:
            for (XMLNode k : n.kids) {
                write(k, scope);
            }
            break;
        case Node.ELEMENT_NODE:
            element((XMLElement) n, scope);
            break;
        case Node.ATTRIBUTE_NODE:
            text(n.getNodeValue(), false);
            break;
        case Node.TEXT_NODE:
            text(n.getNodeValue(), false);
            break;
        case Node.CDATA_SECTION_NODE:
            out.write("<![CDATA[" + n.getNodeValue().replace("]]>", "]]]]><![CDATA[>") + "]]>");
            break;
        case Node.COMMENT_NODE:
            out.write("<!--" + n.getNodeValue() + "-->");
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            out.write("<?" + n.getNodeName() + (n.getNodeValue().length() > 0 ? " " + n.getNodeValue() : "") + "?>");
            break;
        case Node.DOCUMENT_TYPE_NODE: {
            DTD t = (DTD) n;
            out.write("<!DOCTYPE " + t.getName());
            if (t.getPublicId() != null) {
                out.write(" PUBLIC \"" + t.getPublicId() + "\" \"" + t.getSystemId() + "\"");
            } else if (t.getSystemId() != null) {
                out.write(" SYSTEM \"" + t.getSystemId() + "\"");
            }
            if (t.getInternalSubset() != null) {
                out.write(" [" + t.getInternalSubset() + "]");
            }
            out.write(">");
            break;
        }
        default:
            break;
        }
    }

    private void element(XMLElement e, Map<String, String> outer) throws IOException {
        Map<String, String> scope = new HashMap<String, String>(outer);
        out.write("<" + e.qname);
        for (XMLAttr a : e.attrs) {
            if (a.qname.equals("xmlns")) {
                scope.put("", a.value);
            } else if (a.qname.startsWith("xmlns:")) {
                scope.put(a.localPart(), a.value);
            }
        }
        StringBuilder decl = new StringBuilder();
        String own = e.prefixPart() == null ? "xmlns" : "xmlns:" + e.prefixPart();
        boolean declared = false;
        for (XMLAttr a : e.attrs) {
            declared |= a.qname.equals(own);
        }
        if (!declared) {
            // an element that carries its own declaration attribute keeps it as it is
            declare(e, scope, decl);
        }
        Map<XMLAttr, String> names = new HashMap<XMLAttr, String>();
        for (XMLAttr a : e.attrs) {
            if (a.prefixPart() != null) {
                declare(a, scope, decl);
            } else if (a.nsSet && a.nsURI != null && a.nsURI.length() > 0 && !a.qname.equals("xmlns")) {
                // a namespace attribute without prefix (setAttributeNS(uri, "type", ...)) takes a
                // prefix bound to its namespace, else the namespace would be lost
                String p = null;
                for (Map.Entry<String, String> b : scope.entrySet()) {
                    if (b.getKey().length() > 0 && b.getValue().equals(a.nsURI)) {
                        p = b.getKey();
                    }
                }
                if (p == null) {
                    for (int i = 0; p == null || scope.containsKey(p); i++) {
                        p = "ns" + i;
                    }
                    scope.put(p, a.nsURI);
                    decl.append(" xmlns:").append(p).append("=\"").append(a.nsURI).append("\"");
                }
                names.put(a, p + ":" + a.qname);
            }
        }
        out.write(decl.toString());
        for (XMLAttr a : e.attrs) {
            out.write(" " + (names.containsKey(a) ? names.get(a) : a.qname) + "=\"");
            text(a.value, true);
            out.write("\"");
        }
        if (e.kids.isEmpty()) {
            out.write("/>");
            return;
        }
        out.write(">");
        for (XMLNode k : e.kids) {
            write(k, scope);
        }
        out.write("</" + e.qname + ">");
    }

    /** Declares the namespace a node was given if the output does not have it in scope. */
    private static void declare(XMLNode n, Map<String, String> scope, StringBuilder decl) {
        if (!n.nsSet) {
            return;
        }
        String p = n.prefixPart();
        String key = p == null ? "" : p;
        String uri = n.nsURI == null ? "" : n.nsURI;
        if ("xml".equals(p) || "xmlns".equals(p) || n.qname.equals("xmlns")) {
            return;
        }
        String have = scope.get(key);
        if (have == null ? uri.length() > 0 : !have.equals(uri)) {
            scope.put(key, uri);
            decl.append(p == null ? " xmlns" : " xmlns:" + p).append("=\"").append(uri).append("\"");
        }
    }

    private void text(String s, boolean attr) throws IOException {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                out.write("&amp;");
                break;
            case '<':
                out.write("&lt;");
                break;
            case '>':
                out.write("&gt;");
                break;
            case '"':
                out.write(attr ? "&quot;" : "\"");
                break;
            case '\n':
            case '\r':
            case '\t':
                out.write(attr ? "&#" + (int) c + ";" : String.valueOf(c));
                break;
            default:
                if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                    String pair = s.substring(i, i + 2);
                    i++;
                    if (encoder != null && !encoder.canEncode(pair)) {
                        out.write("&#" + pair.codePointAt(0) + ";");
                    } else {
                        out.write(pair);
                    }
                } else if (encoder != null && !encoder.canEncode(c)) {
                    out.write("&#" + (int) c + ";");
                } else {
                    out.write(c);
                }
            }
        }
    }
}
