/*
 * Reads a templates block of a report definition and registers one LayoutTemplate per template
 * child in the report context. The templates element supplies the default label, which must be
 * read before its children, because each template compares its own label against it when
 * constructed. For each template, attributes are validated and the type is checked against a fixed
 * table. The outputFormat list is filtered against the formats permitted for that type, then
 * turned into label/format pairs by prepareFormats. Character data and end tags are ignored.
 */
package oracle.apps.xdo.servlet.definition.v11;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import oracle.apps.xdo.servlet.LayoutTemplate;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TemplateParser extends ReportParser
{
  private String m_defaultTemplateLabel;
  /**
   * Keys are the lower-cased type names accepted in the type attribute; only the keys are looked
   * up.
   */
  private static HashMap      s_allowedTemplateTypes = new HashMap(9);

  static
  {
    s_allowedTemplateTypes.put("pdf", "pdf");
    s_allowedTemplateTypes.put("rtf", "rtf");
    s_allowedTemplateTypes.put("xsl", "xsl");
    s_allowedTemplateTypes.put("excel", "excel");
    s_allowedTemplateTypes.put("etext", "etext");
    s_allowedTemplateTypes.put("xslfo", "xslfo");
    s_allowedTemplateTypes.put("flash", "flash");
    s_allowedTemplateTypes.put("xpt", "xpt");
    s_allowedTemplateTypes.put("xpa", "xpa");
  }

  public TemplateParser()
  {
  }

  public void characters(char[] ch, int start, int length, Report r)
    throws SAXException
  {
  }

  public void startElement(String uri, String localName,
                           String qName, Attributes attributes, Report r)
    throws SAXException
  {
    // Any element outside this namespace, templates included, stops the parse.
    if (!"http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      throw new SAXException("Unknown element: "+uri+" "+localName);
    }

    if ("templates".equals(localName))
    {
      // Kept for comparison with each later template label; when it is absent, no template is
      // marked default.
      m_defaultTemplateLabel = getAttrValue("default", attributes);
    }
    else if ("template".equals(localName))
    {
      String label = getAttrValue("label", attributes);
      String url = getAttrValue("url", attributes);
      // fileName keeps the raw url; it is trimmed only when set, after the url check below has
      // ensured it is non-null.
      String fileName = url;
      String type = getAttrValue("type", attributes);
      String locale = getAttrValue("locale", attributes);
      String visible = getAttrValue("visible", attributes);
      String outputFormats = getAttrValue("outputFormat", attributes);

      if ((label == null) || (label.trim().length() < 1))
      {
        throw new SAXException("Attribute missing in <template>: 'label'");
      }
      label = label.trim();

      if ((type == null) || (type.trim().length() < 1))
      {
        throw new SAXException("Attribute missing in <template>: 'type'");
      }

      // The type is matched ignoring case, so "RTF" passes and is stored as "rtf".
      if (!s_allowedTemplateTypes.containsKey(type.toLowerCase())) {
        throw new SAXException("Invalid template type: "+type+", valid types are pdf, rtf, excel, xsl, xslfo, etext, flash, xpt, xpa.");
      }

      type = type.toLowerCase();

      
      if ((url == null) || (url.trim().length() < 1))
      {
        throw new SAXException("Attribute missing in <template>: 'url'");
      }
      url = url.trim();

      if (outputFormats != null)
      {
        outputFormats = outputFormats.trim();
      }
      // Each branch below handles one of the nine allowed types, so s_formats is set for every
      // type that passed the check above.
      String[][] s_formats = null;

      if ("pdf".equalsIgnoreCase(type)) {
        String[] allowed = {"pdf", "csv", "xml"};
        s_formats = getFormats(outputFormats, allowed);
      } else if ("rtf".equalsIgnoreCase(type) || 
                "xslfo".equalsIgnoreCase(type) || 
                "xpt".equalsIgnoreCase(type)) {
        String[] allowed = {"html", "pdf", "rtf", "excel", "excel2000", "ppt", "mhtml", "csv", "xml"};
        
        s_formats = getFormats(outputFormats, allowed);
      } else if ("excel".equalsIgnoreCase(type)) {
        String[] allowed = {"excel", "excel2000", "csv", "xml"};
        
        s_formats = getFormats(outputFormats, allowed);
      } else if ("xsl".equalsIgnoreCase(type)) {
        String[] allowed = {"html", "pdf", "rtf", "excel", "excel2000", "mhtml", "xml", "text", "csv", "txml"};
        
        // Only an outputFormat of exactly xml, in any case, is widened: "xml" becomes "txml,xml",
        // giving the pairs XML/txml then Data/xml. A list such as "xml,pdf" is left as is.
        if ("xml".equalsIgnoreCase(outputFormats))
          outputFormats = "txml,"+outputFormats;
        s_formats = getFormats(outputFormats, allowed);
      } else if ("etext".equalsIgnoreCase(type)) {
        String[] allowed = {"text", "csv", "xml"};
        s_formats = getFormats(outputFormats, allowed);
      } else if ("flash".equalsIgnoreCase(type)) {
        // Flash is capitalized here and in prepareFormats; both places match it ignoring case.
        String[] allowed = {"Flash", "mhtml", "pdf", "csv", "xml"};
        s_formats = getFormats(outputFormats, allowed);
      } else if ("xpa".equalsIgnoreCase(type)) {
        String[] allowed = {"analyze", "html", "pdf", "rtf", "excel", "excel2000", "ppt", "mhtml", "csv", "xml"};
        s_formats = getFormats(outputFormats, allowed);
      }

      // The default flag needs an exact, case-sensitive match of the trimmed label against the
      // default attribute of templates.
      LayoutTemplate t = new LayoutTemplate(label.equals(m_defaultTemplateLabel));
      t.setName(label.trim());
      t.setFileName(fileName.trim());
      t.setType(type.trim());
      t.setURL(url);
      t.setReportAbsPath(r.getReportAbsPath());
      // The template is visible unless the attribute is "false" in any case; a missing attribute
      // means visible.
      t.setVisible(!"false".equalsIgnoreCase(visible));
      t.setLocale(locale);
      t.setFormats(s_formats);
      r.getReportContext().addTemplate(t);
    }
    

  }

  public DefinitionParser startChild(String uri, String localName,
                                     String qName, Attributes attributes,
                                     Report r)
    throws SAXException
  {
    // templates is accepted from any namespace here, while template must be in the expected one;
    // startElement then rejects other namespaces.
    if ("templates".equals(localName))
    {
      return this;
    }

    if ("template".equals(localName) && "http://xmlns.oracle.com/oxp/xmlp".equals(uri))
    {
      return this;
    }

    throw new SAXException("Unexpected element: "+localName);
  }

  public void endElement(String uri, String localName,
                         String qName, Report r)
    throws SAXException
  {
  }

  /**
   * Returns every allowed format when the list is null or blank. Otherwise tokens split on spaces,
   * commas and semicolons are kept in input order when they match an allowed name ignoring case.
   * Unknown tokens are dropped silently and repeats are kept. Example for type pdf: "PDF; foo pdf"
   * keeps PDF and pdf, giving two PDF/pdf rows.
   */
  private String[][] getFormats(String outputFormats, String[] allowed)
  {
    if ((outputFormats != null) && (outputFormats.trim().length() > 0))
    {
      // Keys are lower-cased so the lookup below ignores case in both lists.
      HashMap    map = new HashMap(allowed.length);
      for (int j=0; j<allowed.length; j++)
      {
        map.put(allowed[j].toLowerCase(), allowed[j]);
      }

      StringTokenizer st = new StringTokenizer(outputFormats, " ,;");
      ArrayList list = new ArrayList(allowed.length);

      while (st.hasMoreTokens())
      {
        String format = st.nextToken().trim();
        if (map.containsKey(format.toLowerCase()))
        {
          list.add(format);
        }

      }
      return prepareFormats((String[])list.toArray(new String[0]));
    }
    else
    {
      return prepareFormats(allowed);
    }
  }


  /**
   * Builds one [label, format] row per name, mapping each name ignoring case to a canonical
   * format, e.g. "EXCEL" gives {Excel, excel}. A name that matches no branch leaves its row as two
   * nulls; every name getFormats passes matches one.
   */
  private String[][] prepareFormats(String[] list)
  {
    // list = output format names
    // formats = [[display label, output format], ...]
    String[][] formats = new String[list.length][2];

    for (int i=0; i<list.length; i++)
    {
      String format = list[i];
      if ("pdf".equalsIgnoreCase(format))
      {
        formats[i][0] = "PDF";
        formats[i][1] = "pdf";
      }
      else if ("html".equalsIgnoreCase(format))
      {
        formats[i][0] = "HTML";
        formats[i][1] = "html";
      }
      else if ("mhtml".equalsIgnoreCase(format))
      {
        formats[i][0] = "MHTML";
        formats[i][1] = "mhtml";
      }
      else if ("rtf".equalsIgnoreCase(format))
      {
        formats[i][0] = "RTF";
        formats[i][1] = "rtf";
      }
      else if ("excel".equalsIgnoreCase(format))
      {
        formats[i][0] = "Excel";
        formats[i][1] = "excel";
      }
      else if ("excel2000".equalsIgnoreCase(format))
      {
        formats[i][0] = "Excel2000";
        formats[i][1] = "excel2000";
      }
      else if ("ppt".equalsIgnoreCase(format))
      {
        formats[i][0] = "PowerPoint";
        formats[i][1] = "ppt";
      }
      else if ("xml".equalsIgnoreCase(format))
      {
        formats[i][0] = "Data";
        formats[i][1] = "xml";
      }
      else if ("Flash".equalsIgnoreCase(format))
      {
        formats[i][0] = "Flash";
        formats[i][1] = "Flash";
      }
      else if ("text".equalsIgnoreCase(format))
      {
        formats[i][0] = "Text";
        formats[i][1] = "text";
      }
      else if ("txml".equalsIgnoreCase(format))
      {
        formats[i][0] = "XML";
        formats[i][1] = "txml";
      }
      else if ("analyze".equalsIgnoreCase(format))
      {
        formats[i][0] = "Interactive";
        formats[i][1] = "analyze";
      }
      else if ("csv".equalsIgnoreCase(format))
      {
        formats[i][0] = "CSV";
        formats[i][1] = "csv";
      }
    }
    return formats;
  }
}
