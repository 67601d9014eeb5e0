/*
 * Reads two inputs in turn: the sample XML is parsed with SAX first, gathering element local names
 * in first-seen order and the first non-blank text found for each name, and then the PDF is loaded
 * with PDFBox to collect the fully qualified AcroForm field names. Both, the current mapping and
 * the submit URL become JavaScript variable declarations, with m_js appended after them. That
 * script is installed as the document-level JavaScript entry "pdfmapping", and the document is
 * saved to the output and closed.
 */
package oracle.apps.xdo.servlet.util.pdfmapping;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes a PDF form template with document-level JavaScript for mapping its form fields to the
 * elements of sample data. The script gets, before the given code, the variables g_formFields
 * (field names), g_dataFields (element names of the sample data), g_dataValues (first value of
 * each element in the sample data, for the preview), g_fieldMap (current mapping,
 * field to element) and g_submitURL.
 */
public class PDFMapTool
{
  /**
   * Script code appended after the generated variables; the default empty string means only the
   * variable declarations are written.
   */
  private String m_js = "";

  public PDFMapTool()
  {
  }

  public void setJS(String js)
  {
    // Null becomes "" because StringBuffer.append would otherwise write the text "null" into the
    // script.
    m_js = (js == null) ? "" : js;
  }

  public void enableMap(InputStream pdf, InputStream sampleXml, Properties currentMap,
                        String submitUrl, OutputStream out) throws Exception
  {
    // Linked collections keep document order and drop repeats, e.g. ROWSET, ROW, NAME, ROW, NAME
    // gives the names [ROWSET, ROW, NAME].
    final Set elements = new LinkedHashSet();
    final Map values = new LinkedHashMap();
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setNamespaceAware(true);
    // A sample document that has any DOCTYPE makes the parse throw, so enableMap fails before the
    // PDF is read.
    spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    spf.newSAXParser().parse(sampleXml, new DefaultHandler() {
      StringBuffer text = new StringBuffer();
      public void startElement(String uri, String localName, String qName, Attributes a) {
        elements.add(localName);
        // Reset on each start tag so that only text after the latest tag is counted: for
        // <A>x<B>y</B>z</A>, B gets "y" and A gets "z".
        text.setLength(0);
      }
      public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
      }
      public void endElement(String uri, String localName, String qName) {
        // Only the first non-blank value of a name is kept, so two NAME elements holding "A" and
        // then "B" give {"NAME": "A"}.
        if (text.toString().trim().length() > 0 && !values.containsKey(localName))
          values.put(localName, text.toString().trim());
        text.setLength(0);
      }
    });

    PDDocument doc = PDDocument.load(pdf);
    try
    {
      PDDocumentCatalog catalog = doc.getDocumentCatalog();
      Set fields = new LinkedHashSet();
      PDAcroForm form = catalog.getAcroForm();
      if (form != null)
      {
        for (Iterator it = form.getFieldTree().iterator(); it.hasNext();)
          fields.add(((PDField) it.next()).getFullyQualifiedName());
      }

      StringBuffer js = new StringBuffer();
      js.append("var g_formFields = ").append(toArray(fields)).append(";\n");
      js.append("var g_dataFields = ").append(toArray(elements)).append(";\n");
      js.append("var g_dataValues = ").append(toObject(values)).append(";\n");
      // A null mapping becomes an empty Properties, so the script gets "{}".
      js.append("var g_fieldMap = ").append(toObject(currentMap == null ? new Properties() : currentMap)).append(";\n");
      js.append("var g_submitURL = \"").append(PDFMapUtils.encodeForJS(submitUrl)).append("\";\n");
      js.append(m_js);

      PDDocumentNameDictionary names = catalog.getNames();
      // A catalog with no Names dictionary gets a new one, which is attached at the setNames call
      // below.
      if (names == null)
        names = new PDDocumentNameDictionary(catalog);
      PDJavascriptNameTreeNode tree = new PDJavascriptNameTreeNode();
      // A single-entry tree replaces the whole JavaScript tree, so any document-level scripts the
      // PDF had before are dropped.
      tree.setNames(Collections.singletonMap("pdfmapping", new PDActionJavaScript(js.toString())));
      names.setJavascript(tree);
      catalog.setNames(names);
      doc.save(out);
    }
    finally
    {
      doc.close();
    }
  }

  /**
   * Builds a JavaScript object literal, e.g. {"F1": "NAME"}, or "{}" when empty; keys and values
   * are cast to String.
   */
  private static String toObject(Map map)
  {
    StringBuffer sb = new StringBuffer("{");
    for (Iterator it = map.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry e = (Map.Entry) it.next();
      sb.append('"').append(PDFMapUtils.encodeForJS((String) e.getKey())).append("\": \"")
        .append(PDFMapUtils.encodeForJS((String) e.getValue())).append('"');
      if (it.hasNext())
        sb.append(", ");
    }
    return sb.append('}').toString();
  }

  /**
   * Builds a JavaScript array literal such as ["a", "b"], or "[]" for an empty set.
   */
  private static String toArray(Set names)
  {
    StringBuffer sb = new StringBuffer("[");
    for (Iterator it = names.iterator(); it.hasNext();)
    {
      sb.append('"').append(PDFMapUtils.encodeForJS((String) it.next())).append('"');
      if (it.hasNext())
        sb.append(", ");
    }
    return sb.append(']').toString();
  }
}
