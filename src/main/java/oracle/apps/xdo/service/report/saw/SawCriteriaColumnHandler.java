/*
 * SAX handler that, for each report-namespace "column" element with a non-empty formula and a
 * columnID starting with "c", maps the key "Column" plus the rest of the ID to the column's XML
 * name from SawXMLUtil; getMapping returns the accumulated table.
 */
package oracle.apps.xdo.service.report.saw;

import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SawCriteriaColumnHandler extends DefaultHandler{
  private String formula = null;
  private String columnid = null;
  private static String KEY_PREFIX = "Column";
  private Hashtable mapping = new Hashtable(10);

  public SawCriteriaColumnHandler() {
    super();
  }

  public Hashtable getMapping() {
    return mapping;
  }

  @Override
  public void startElement(String uri,String localName,String qName,Attributes attributes)
    throws SAXException {

    // Both the namespace URI and the local name must match, so the parser must be namespace-aware
    // for any mapping to be made.
    if (uri != null && uri.equals("com.siebel.analytics.web/report/v1") && localName.equals("column")) {
      formula = attributes.getValue("formula");
      columnid = attributes.getValue("columnID");
      if (formula != null && formula.length() > 0 &&
         columnid != null && columnid.length() > 0 && columnid.startsWith("c")) {
        formula = SawXMLUtil.getXMLColumnName(formula.trim());
        // For columnID "c3" the key is "Column3"; a repeated columnID overwrites the earlier
        // entry.
        String tagName = KEY_PREFIX + columnid.substring(1);
        mapping.put(tagName,formula);
        Logger.log("Creating mapping: "+tagName+" -> "+formula,1);
      }
    }
  }
}
