package oracle.apps.xdo.common.xml.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Properties;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.xml.XMLFlattener;

/**
 * Writes the records of an XML data document as CSV (UTF-8): a header line
 * when asked, then one line per record (see XMLFlattener for the records).
 * The delimiter is "," unless the config sets XML2CSV_DELIMITER_CHAR.
 */
public class XML2CSV
{
  private InputStream mXml;
  private boolean mHeader;
  private String mDelimiter = ",";

  public XML2CSV(InputStream xml)
  {
    mXml = xml;
  }

  public void displayHeader(boolean show)
  {
    mHeader = show;
  }

  public void setConfig(Properties config)
  {
    String d = config.getProperty("XML2CSV_DELIMITER_CHAR");
    if (d != null && d.length() > 0) mDelimiter = d;
  }

  public void generate(OutputStream out) throws XDOException
  {
    try
    {
      XMLFlattener flat = new XMLFlattener(mXml);
      Writer w = new OutputStreamWriter(out, "UTF-8");
      List<String> cols = flat.getColumns();
      if (mHeader) writeLine(w, cols.toArray(new String[cols.size()]));
      for (String[] row : flat.getRows())
        writeLine(w, row);
      w.flush();
    }
    catch (IOException e)
    {
      throw new XDOException(e);
    }
  }

  private void writeLine(Writer w, String[] values) throws IOException
  {
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0) w.write(mDelimiter);
      String v = values[i];
      if (v.indexOf(mDelimiter) >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0)
        v = '"' + v.replace("\"", "\"\"") + '"';
      w.write(v);
    }
    w.write("\n");
  }
}
