package oracle.apps.xdo.servlet.definition;

import java.util.StringTokenizer;

import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.Report;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses template elements in report definition
 */
public class TemplateParser extends ReportParser {

    /** Constructor
     */
    public TemplateParser() {
    }

    /** Process character data
     * @param ch array of characters in SAX format
     * @param start where to start in the array
     * @param length how many positions have to be extracted
     * @param bv Report instance associated to this object
     * @throws SAXException for any parsing error
     */
    public void characters(char[] ch, int start, int length, Report bv)
                            throws SAXException {
    }

    /** Handles the openning of an element
     * @param uri The Namespace URI (if any) of the element
     * @param localName The local name
     * @param qName The qualified name
     * @param attrs The set of element attributes
     * @param bv Report instance associated to this object
     * @throws SAXException for any parsing error
     */
    public void startElement(String uri, String localName, String qName,
                                    Attributes attrs, Report bv)
                    throws SAXException {
        // startChild returns this, so every element under template is also checked here and must
        // be in NAMESPACE_URI.
        if(!NAMESPACE_URI.equals(uri)) {
            throw new SAXException("Illegal namespace: "+uri);
        }
        if(ELEM_TEMPLATE.equals(localName)) {
            String xmlName = getAttrValue(ATTR_NAME,  attrs);
            String lstName = getAttrValue(ATTR_URL, attrs);
            String type = getAttrValue(ATTR_TYPE, attrs);
            String locale = getAttrValue(ATTR_LOCALE, attrs);
            String def = getAttrValue(ATTR_ISDEFAULT, attrs);
            String strFormats = getAttrValue(ATTR_OUTPUTFORMAT, attrs);
            // name, type and url are required; locale, isDefault and outputFormat may be missing.
            if((xmlName == null) || (xmlName.trim().length()<1)) {
                throw new SAXException("Attribute missing in <"+ELEM_TEMPLATE+">: '"+ATTR_NAME+"'");
            }
            if((type == null) || (type.trim().length()<1)) {
                throw new SAXException("Attribute missing in <"+ELEM_TEMPLATE+">: '"+ATTR_TYPE+"'");
            }
            if((lstName == null) || (lstName.trim().length() < 1)) {
                throw new SAXException("Attribute missing in <"+ELEM_TEMPLATE+">: '"+ATTR_URL+"'");
            }
            lstName = lstName.trim();
            // Stays null when outputFormat is missing or blank.
            String[][] aFormats = (String[][])null;
            if(strFormats!=null && strFormats.trim().length() > 0) {
                // Formats may be separated by spaces, commas or semicolons; "pdf, Excel2000" gives
                // two tokens.
                StringTokenizer st = new StringTokenizer(strFormats," ,;");
                // One row per token, {value, lowercase key}; "pdf, Excel2000" gives {"pdf","pdf"}
                // and {"Excel2000","excel2000"}.
                aFormats = new String[st.countTokens()][2];
                int i = 0;
                while(st.hasMoreTokens()) {
                    String token = st.nextToken().trim();
                    if("pdf".equalsIgnoreCase(token)) {
                        aFormats[i][0] = "pdf";
                        aFormats[i][1] = aFormats[i][0];
                    } else if("html".equalsIgnoreCase(token)) {
                        aFormats[i][0] = "html";
                        aFormats[i][1] = aFormats[i][0];
                    } else if("rtf".equalsIgnoreCase(token)) {
                        aFormats[i][0] = "rtf";
                        aFormats[i][1] = aFormats[i][0];
                    } else if("excel".equalsIgnoreCase(token)) {
                        aFormats[i][0] = "excel";
                        aFormats[i][1] = aFormats[i][0];
                    } else if("excel2000".equalsIgnoreCase(token)) {
                        aFormats[i][0] = "Excel2000";
                        aFormats[i][1] = "excel2000";
                    } else if("xml".equalsIgnoreCase(token)) {
                        aFormats[i][0] = "xml";
                        aFormats[i][1] = aFormats[i][0];
                    }
                    // i advances for every token, so a token not in the list above still takes a
                    // row, left with both entries null.
                    i++;
                }
            }
            // Only the exact lowercase string "true" sets isDefault; "TRUE" or "yes" do not.
            LayoutTemplate lt = new LayoutTemplate("true".equals(def));
            lt.setName(xmlName.trim());
            lt.setFileName(lstName.trim());
            lt.setType(type.trim());
            // The url attribute is used both as the file name and as the URL.
            lt.setURL(lstName);
            lt.setLocale(locale);
            lt.setFormats(aFormats);
            bv.getReportContext().addTemplate(lt);
        }
    }

    /** Returns the parser to be used for processing an element encloused in the current one
     * @param uri The Namespace URI (if any) of the child element
     * @param localName The child local name
     * @param qName The qualified name
     * @param attrs The set of attributes defined on the child
     * @param bv Report instance associated to this object
     * @return this instance, which handles all children
     * @throws SAXException for any parsing error
     */
    public DefinitionParser startChild(String uri, String localName, String qName,
                                        Attributes attrs, Report bv)
                                throws SAXException {
        return this;
    }

    /** Handles the closing of an element
     * @param uri The Namespace URI (if any) of the element
     * @param localName The local name
     * @param qName The qualified name
     * @param bv Report instance associated to this object
     * @throws SAXException for any parsing error
     */
    public void endElement(String uri, String localName, String qName,
                                    Report bv)
                    throws SAXException {
    }

}
