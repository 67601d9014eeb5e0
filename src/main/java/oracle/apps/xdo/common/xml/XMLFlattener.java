package oracle.apps.xdo.common.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Flattens an XML data document into records. A record is an element whose
 * child elements are all text-only; its row holds the text-only children of
 * each ancestor, outermost first, then its own. The first record fixes the
 * columns; a value missing in a later record is empty.
 */
public class XMLFlattener
{
  private String mRootName;
  private List<String> mColumns;
  private List<String> mRecordNames = new ArrayList<String>();
  private List<String[]> mRows = new ArrayList<String[]>();

  public XMLFlattener(InputStream in) throws IOException
  {
    Element root;
    try
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setExpandEntityReferences(false);
      root = f.newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (IOException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new IOException(e.toString(), e);
    }
    mRootName = root.getNodeName();
    walk(root, new LinkedHashMap<String, String>());
    if (mColumns == null) mColumns = new ArrayList<String>();
  }

  private void walk(Element e, Map<String, String> inherited)
  {
    Map<String, String> fields = new LinkedHashMap<String, String>(inherited);
    List<Element> groups = new ArrayList<Element>();
    int own = 0;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      if (isTextOnly(n))
      {
        fields.put(n.getNodeName(), n.getTextContent());
        own++;
      }
      else groups.add((Element) n);
    }
    if (groups.isEmpty() && own > 0)
    {
      if (mColumns == null) mColumns = new ArrayList<String>(fields.keySet());
      String[] row = new String[mColumns.size()];
      for (int i = 0; i < row.length; i++)
      {
        String v = fields.get(mColumns.get(i));
        row[i] = v == null ? "" : v;
      }
      mRecordNames.add(e.getNodeName());
      mRows.add(row);
      return;
    }
    for (Element g : groups)
      walk(g, fields);
  }

  private static boolean isTextOnly(Node n)
  {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE) return false;
    return true;
  }

  /** Column names, fixed by the first record. */
  public List<String> getColumns()
  {
    return mColumns;
  }

  /** One row of values per record, in the order of getColumns(). */
  public List<String[]> getRows()
  {
    return mRows;
  }

  /**
   * Writes &lt;root&gt;&lt;record&gt;&lt;column&gt;value&lt;/column&gt;...&lt;/record&gt;...&lt;/root&gt;
   * in UTF-8, keeping the names of the root and of each record.
   */
  public void outputFlatXML(OutputStream out) throws IOException
  {
    try
    {
      XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
      w.writeStartDocument("UTF-8", "1.0");
      w.writeStartElement(mRootName);
      for (int r = 0; r < mRows.size(); r++)
      {
        w.writeStartElement(mRecordNames.get(r));
        String[] row = mRows.get(r);
        for (int i = 0; i < row.length; i++)
        {
          w.writeStartElement(mColumns.get(i));
          w.writeCharacters(row[i]);
          w.writeEndElement();
        }
        w.writeEndElement();
      }
      w.writeEndElement();
      w.writeEndDocument();
      w.flush();
    }
    catch (XMLStreamException e)
    {
      throw new IOException(e.toString(), e);
    }
  }
}
