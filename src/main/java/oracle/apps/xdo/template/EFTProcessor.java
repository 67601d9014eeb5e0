package oracle.apps.xdo.template;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.apps.xdo.XDOException;

/**
 * eText (fixed-width text) output from an RTF template and XML data. This is the plainest working
 * behaviour, with this template convention: each table of the RTF template is one record type.
 * The first cell of its first row is the path of the element that repeats (e.g. "ROW", or
 * "&lt;?for-each:ROW?&gt;"). Each following row whose first cell is a number is a field: length,
 * data path (e.g. "NAME" or "&lt;?NAME?&gt;") and an optional pad: "L" pads on the left
 * (right-aligned), "R" (the default) on the right; a second character is the pad character
 * (space by default), e.g. "L0". Other rows are headings. The template becomes an XSLT text
 * stylesheet (written to the setXSL path) that writes one line per element (paths are taken from
 * the data's root element), each field padded or
 * cut to its length, the record types in table order.
 */
public class EFTProcessor
{
  private InputStream mData;
  private InputStream mTemplate;
  private String mXSLPath;
  private OutputStream mOut;

  public EFTProcessor()
  {
  }

  public void setData(InputStream data)
  {
    mData = data;
  }

  public void setXSL(String tempFilePath)
  {
    mXSLPath = tempFilePath;
  }

  public void setTemplate(InputStream rtf)
  {
    mTemplate = rtf;
  }

  public void setOutput(OutputStream out)
  {
    mOut = out;
  }

  public void process() throws Exception
  {
    RTFProcessor.Reader r = new RTFProcessor.Reader();
    r.parse(new BufferedInputStream(mTemplate));
    StringBuffer xsl = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
      .append("<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n")
      .append("<xsl:output method=\"text\" encoding=\"UTF-8\"/>\n<xsl:template match=\"/*\">\n");
    int records = 0;
    for (int i = 0; i < r.main.items.size(); i++)
    {
      if (!(r.main.items.get(i) instanceof RTFProcessor.Table))
        continue;
      List rows = ((RTFProcessor.Table) r.main.items.get(i)).rows;
      String path = path(cell(rows, 0, 0));
      if (path.length() == 0)
        continue;
      records++;
      xsl.append("<xsl:for-each select=\"").append(RTFProcessor.esc(path)).append("\">");
      for (int row = 1; row < rows.size(); row++)
      {
        String len = cell(rows, row, 0).trim();
        if (!len.matches("\\d+"))
          continue;
        int n = Integer.parseInt(len);
        String value = "string(" + path(cell(rows, row, 1)) + ")";
        String pad = cell(rows, row, 2).trim().toUpperCase();
        char padChar = pad.length() > 1 ? cell(rows, row, 2).trim().charAt(1) : ' ';
        StringBuffer padding = new StringBuffer();
        for (int k = 0; k < n; k++)
          padding.append(padChar);
        String p = "'" + padding + "'";
        String expr = pad.startsWith("L")
          ? "substring(concat(" + p + ", " + value + "), string-length(" + value + ") + 1)"
          : "substring(concat(" + value + ", " + p + "), 1, " + n + ")";
        if (pad.startsWith("L"))
          expr = "substring(" + expr + ", 1, " + n + ")";
        xsl.append("<xsl:value-of select=\"").append(RTFProcessor.esc(expr)).append("\"/>");
      }
      xsl.append("<xsl:text>&#10;</xsl:text></xsl:for-each>\n");
    }
    xsl.append("</xsl:template>\n</xsl:stylesheet>\n");
    if (records == 0)
      throw new XDOException("eText template has no record table");
    OutputStream x = new FileOutputStream(mXSLPath);
    try
    {
      x.write(xsl.toString().getBytes("UTF-8"));
    }
    finally
    {
      x.close();
    }
    InputStream in = new FileInputStream(mXSLPath);
    try
    {
      FOProcessor.newTransformerFactory(true).newTransformer(new StreamSource(in))
        .transform(FOProcessor.dataSource(mData, true), new StreamResult(mOut));
    }
    finally
    {
      in.close();
    }
    mOut.flush();
  }

  /** "X", "<?X?>" or "<?for-each:X?>" gives X. */
  private static String path(String cell)
  {
    String s = cell.trim();
    if (s.startsWith("<?") && s.endsWith("?>"))
      s = s.substring(2, s.length() - 2).trim();
    if (s.startsWith("for-each:"))
      s = s.substring(9).trim();
    return s;
  }

  private static String cell(List rows, int row, int col)
  {
    List cells = ((RTFProcessor.Row) rows.get(row)).cells;
    if (col >= cells.size())
      return "";
    StringBuffer sb = new StringBuffer();
    List paras = (List) cells.get(col);
    for (int p = 0; p < paras.size(); p++)
    {
      List runs = ((RTFProcessor.Para) paras.get(p)).runs;
      for (int i = 0; i < runs.size(); i++)
        sb.append(((RTFProcessor.Run) runs.get(i)).text);
    }
    return sb.toString();
  }
}
