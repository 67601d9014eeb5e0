/*
 * Checks two XMLHelper readers on small inline documents. removeDuplication turns repeated records
 * into an outline whose root, groups and leaf elements carry the tag name and a label made from
 * it; each leaf also gets a data type judged from its values. getNamespaceInfo returns the root's
 * namespace declarations as name=uri strings.
 */
package oracle.apps.xdo.online;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import oracle.xml.parser.v2.XMLDocument;

import org.junit.Test;
import org.xml.sax.InputSource;

public class XMLHelperTest {

    /** Repeated rows collapse into one outline of groups and elements, each element with a guessed type. */
    @Test
    public void removeDuplicationOutlinesDataWithTypes() throws Exception {
        // Both rows have the same shape, so the outline has one group. ORDER_ID values 1 and 2
        // give number, the SHIP_DATE values give date, and the prefixed x:NOTE is listed by its
        // local name NOTE as text.
        String data = "<ROWSET xmlns:x=\"urn:x\">"
                      + "<ROW><ORDER_ID>1</ORDER_ID><SHIP_DATE>2024-01-05</SHIP_DATE><x:NOTE>a</x:NOTE></ROW>"
                      + "<ROW><ORDER_ID>2</ORDER_ID><SHIP_DATE>2024-02-01</SHIP_DATE><x:NOTE>b</x:NOTE></ROW>"
                      + "</ROWSET>";
        XMLDocument doc = new XMLHelper().removeDuplication(new InputSource(new StringReader(data)));
        StringWriter out = new StringWriter();
        doc.print(out);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                     + "<output name=\"ROWSET\" label=\"Rowset\"><group name=\"ROW\" label=\"Row\">"
                     + "<element name=\"ORDER_ID\" label=\"Order Id\" dataType=\"number\"/>"
                     + "<element name=\"SHIP_DATE\" label=\"Ship Date\" dataType=\"date\"/>"
                     + "<element name=\"NOTE\" label=\"Note\" dataType=\"text\"/></group></output>\n", out.toString());
    }

    /** The namespace declarations of the root element are listed, those of inner elements are not. */
    @Test
    public void namespaceInfoListsRootDeclarations() throws Exception {
        // The y prefix is declared on the inner element, so only the two root declarations may
        // appear.
        String data = "<r xmlns=\"urn:d\" xmlns:x=\"urn:x\"><x:a xmlns:y=\"urn:y\"/></r>";
        assertEquals(Arrays.asList("xmlns=urn:d", "xmlns:x=urn:x"),
                     new XMLHelper().getNamespaceInfo(new InputSource(new StringReader(data))));
    }
}
