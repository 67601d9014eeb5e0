/*
 * Fills a PDF form from XML with PDFBox and writes the result, reporting success as a boolean
 * instead of throwing. process reads the template bytes once, parses the data, and asks records
 * for repeating sibling elements. With none or one record it fills the loaded document in place.
 * With several it loads a fresh copy of the template per record, fills and flattens each copy, and
 * appends them all into one new document. fill finds each field's element by the name from
 * dataName, first in the record and then anywhere under the root; optional password protection
 * from the config is applied last, before saving.
 */
package oracle.apps.xdo.template;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.apps.xdo.common.log.Logger;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fills the fields of a PDF form (AcroForm) from XML data with PDFBox. A field takes the text of
 * the first data element named as the field (or as its alias). When the data holds several
 * sibling records with the fields, each record fills its own copy of the form (flattened) and the
 * copies are appended.
 */
public class FormProcessor
{
  private InputStream mTemplate;
  private InputStream mData;
  private OutputStream mOut;
  private Properties mConfig = new Properties();
  /**
   * Field name (fully qualified or partial) to data element name; stays empty unless setAliases is
   * given a non-null map.
   */
  private Properties mAliases = new Properties();
  private String mLocale;

  public FormProcessor()
  {
  }

  public void setTemplate(InputStream pdf)
  {
    mTemplate = pdf;
  }

  public void setData(InputStream xml)
  {
    mData = xml;
  }

  public void setOutput(OutputStream out)
  {
    mOut = out;
  }

  /**
   * A null config is ignored and the previous Properties are kept.
   */
  public void setConfig(Properties config)
  {
    if (config != null)
      mConfig = config;
  }

  public void setLocale(String locale)
  {
    mLocale = locale;
  }

  public void setLocale(Locale locale)
  {
    mLocale = locale == null ? null : locale.toString();
  }

  /** PDF field name to data element name. */
  public void setAliases(Properties aliases)
  {
    if (aliases != null)
      mAliases = aliases;
  }

  /**
   * Any exception, from parsing, loading, filling or saving, is logged and turns into false. mOut
   * is flushed but not closed.
   */
  public boolean process()
  {
    try
    {
      // The template is kept as bytes so it can be loaded again for each record copy.
      byte[] template = FOProcessor.readAll(mTemplate);
      Element root = null;
      // Without data, root stays null, the record list is empty and fill returns at once, so the
      // template is written unchanged.
      if (mData != null)
      {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets find match elements by local name in any namespace through
        // getElementsByTagNameNS("*", name).
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document data = dbf.newDocumentBuilder().parse(mData);
        root = data.getDocumentElement();
      }
      PDDocument doc = PDDocument.load(template);
      try
      {
        // records is only called when there is data; a null root gives an empty list.
        List records = root == null ? new ArrayList() : records(doc, root);
        // Zero or one record fills the loaded template itself, and its fields stay editable. With
        // an empty list fill looks up values from the root.
        if (records.size() <= 1)
          fill(doc, records.isEmpty() ? root : (Element) records.get(0), root);
        else
        {
          // Several records: each copy is filled from its own record, falling back to root, and
          // appended in data order.
          PDDocument result = new PDDocument();
          PDFMergerUtility merger = new PDFMergerUtility();
          List copies = new ArrayList();
          for (int i = 0; i < records.size(); i++)
          {
            PDDocument copy = PDDocument.load(template);
            copies.add(copy);
            fill(copy, (Element) records.get(i), root);
            // Flattening turns each copy's field values into page content before it is appended.
            PDAcroForm form = copy.getDocumentCatalog().getAcroForm();
            if (form != null)
              form.flatten();
            merger.appendDocument(result, copy);
          }
          // The template document is closed and replaced by the merged one, which the finally
          // block then closes. The copies are closed only after every append has run.
          doc.close();
          doc = result;
          for (int i = 0; i < copies.size(); i++)
            ((PDDocument) copies.get(i)).close();
        }
        // Protection applies only when pdf-security is "true" in any case. Missing passwords
        // default to empty strings, and a new AccessPermission grants every permission.
        if ("true".equalsIgnoreCase(mConfig.getProperty("pdf-security")))
        {
          StandardProtectionPolicy policy = new StandardProtectionPolicy(
            mConfig.getProperty("pdf-permissions-password", ""), mConfig.getProperty("pdf-open-password", ""),
            new AccessPermission());
          // 128-bit key length for the standard security handler.
          policy.setEncryptionKeyLength(128);
          doc.protect(policy);
        }
        doc.save(mOut);
        mOut.flush();
      }
      finally
      {
        doc.close();
      }
      return true;
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.ERROR);
      return false;
    }
  }

  /**
   * An alias for the fully qualified name, such as "addr.city", wins over one for the partial name
   * "city". With no alias, the partial name is the element name.
   */
  private String dataName(PDField f)
  {
    String alias = mAliases.getProperty(f.getFullyQualifiedName());
    if (alias == null)
      alias = mAliases.getProperty(f.getPartialName());
    return alias != null ? alias : f.getPartialName();
  }

  /** The sibling elements holding the first field found in the data, when there are several. */
  private List records(PDDocument doc, Element root)
  {
    // Without an AcroForm there are no fields to key on, so there are no records.
    List result = new ArrayList();
    PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
    if (form == null)
      return result;
    // Terminal fields are walked in field-tree order, and the decision rests on the first field
    // whose element is found below root's direct children. Later fields are not examined.
    for (Iterator it = form.getFieldTree().iterator(); it.hasNext(); )
    {
      PDField f = (PDField) it.next();
      if (!(f instanceof PDTerminalField))
        continue;
      Element e = find(root, dataName(f));
      // An element missing from the data, or sitting directly under root, is not inside a record,
      // so the next field is tried.
      if (e == null || e.getParentNode() == root || !(e.getParentNode() instanceof Element))
        continue;
      Element record = (Element) e.getParentNode();
      // Every sibling element with the record's name counts, including the record itself. For
      // example, three INVOICE elements under one parent give three records, and differently named
      // siblings between them are skipped.
      for (Node n = record.getParentNode().getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element && n.getNodeName().equals(record.getNodeName()))
          result.add(n);
      return result;
    }
    return result;
  }

  /**
   * Returns the first descendant, in document order, with that local name in any namespace. scope
   * itself is never a match.
   */
  private static Element find(Element scope, String name)
  {
    NodeList list = scope.getElementsByTagNameNS("*", name);
    return list.getLength() == 0 ? null : (Element) list.item(0);
  }

  /**
   * Nothing changes without an AcroForm or data. A field whose name matches no element keeps its
   * template value. A value found only outside the record, such as a header date, fills every copy
   * alike.
   */
  private void fill(PDDocument doc, Element record, Element root)
  {
    PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
    if (form == null || root == null)
      return;
    for (Iterator it = form.getFieldTree().iterator(); it.hasNext(); )
    {
      PDField f = (PDField) it.next();
      if (!(f instanceof PDTerminalField))
        continue;
      String name = dataName(f);
      Element e = find(record, name);
      if (e == null)
        e = find(root, name);
      if (e == null)
        continue;
      // Text of the element and all its descendants, with surrounding whitespace removed.
      String value = e.getTextContent().trim();
      try
      {
        if (f instanceof PDCheckBox)
        {
          PDCheckBox box = (PDCheckBox) f;
          // The box is checked for Y, yes, true or on in any case, for "1", or for the box's own
          // on-value exactly. Anything else, including an empty value, unchecks it.
          if (value.equalsIgnoreCase("Y") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true") ||
              value.equals("1") || value.equalsIgnoreCase("on") || value.equals(box.getOnValue()))
            box.check();
          else
            box.unCheck();
        }
        else
          f.setValue(value);
      }
      catch (IOException | RuntimeException ex)
      {
        // A field that rejects its value is logged and skipped, so the remaining fields are still
        // filled.
        Logger.log("PDF form field " + f.getFullyQualifiedName() + " not filled: " + ex, Logger.EXCEPTION);
      }
    }
  }
}
