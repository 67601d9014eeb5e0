/* Stand-in for outside code that can't be had: the XML parser library's compiled stylesheet (holds the
 * Templates compiled by Saxon). */
package oracle.xml.parser.v2;

import javax.xml.transform.Templates;

public class XSLStylesheet {

    final Templates templates;

    XSLStylesheet(Templates templates) {
        this.templates = templates;
    }
}
