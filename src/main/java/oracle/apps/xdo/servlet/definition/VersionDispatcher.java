package oracle.apps.xdo.servlet.definition;

import oracle.apps.xdo.servlet.RefReportContextImpl;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportContextImpl;
import oracle.apps.xdo.servlet.ReportContextImplV11;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the root element of a report definition and chooses
 * the parser for its version.
 */

public class VersionDispatcher extends ReportParser {

  /**
   * Read only from the root report element to choose the definition format.
   */
  private String ATTR_VERSION = "version";

    /** Returns the parser to be used for processing an element encloused in the current one
     * @param uri The Namespace URI (if any) of the child element
     * @param localName The child local name
     * @param qName The qualified name
     * @param attrs The set of attributes defined on the child
     * @param bv Report instance associated to this object
     * @return the report parser for the definition version
     * @throws SAXException for any parsing error
     */
	public DefinitionParser startChild(String uri, String localName, String qName,
	                                    Attributes attrs, Report bv) throws SAXException {
        // The root must be a report element in NAMESPACE_URI or in the xmlp namespace; anything
        // else stops the parse.
        if(ELEM_REPORT.equals(localName) && (NAMESPACE_URI.equals(uri)||"http://xmlns.oracle.com/oxp/xmlp".equals(uri))) {
          String sVersion = this.getAttrValue(ATTR_VERSION, attrs);
          // Version matching is exact: "1.1" and "1.0" are accepted, while "1.10" or a missing
          // version fail below.
          if ("1.1".equals(sVersion)){
            String sParent = this.getAttrValue("parent", attrs);
            // A non-empty parent attribute makes this report refer to another report definition
            // through RefReportContextImpl.
            if (sParent==null || sParent.length()==0) {
              ReportContext ctx = new ReportContextImplV11();
              // The context is set before the parser is returned, so the version parser can use
              // bv.getReportContext() from its first event.
              bv.setContext(ctx);
            } else {
              RefReportContextImpl ctx = new RefReportContextImpl();
              ctx.setParentReportPath(sParent);
              bv.setContext(ctx);
            }
              
            return new oracle.apps.xdo.servlet.definition.v11.ReportParser();
          } else if ("1.0".equals(sVersion)){
            ReportContext ctx = new ReportContextImpl();
            bv.setContext(ctx);
            return new ReportParser();
          }
          else
            throw new SAXException("Report definition version not supported: " + sVersion);
        } else {
          throw new SAXException("Unexpected element: "+uri+":"+localName);
        }
    }
    
}
