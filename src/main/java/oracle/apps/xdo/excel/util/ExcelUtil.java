/*
 * Tells an Excel file's format from up to its first 64 bytes and returns one of the TYPE_
 * constants, trying the binary signatures before the text forms.
 */
package oracle.apps.xdo.excel.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Excel file helpers.
 */
public class ExcelUtil
{
  public static final int TYPE_UNKNOWN = 0;
  public static final int TYPE_XLS = 1;
  public static final int TYPE_XML_OR_HTML = 2;
  public static final int TYPE_MHTML = 3;
  public static final int TYPE_XLSX = 4;

  /** The kind of Excel file at path, from its first bytes. */
  public static int getFileType(String path) throws IOException
  {
    byte[] head = new byte[64];
    int n = 0;
    InputStream in = new FileInputStream(path);
    try
    {
      int r;
      // A single read may return fewer bytes than asked for, so reading repeats until 64 bytes are
      // in or the file ends.
      while (n < head.length && (r = in.read(head, n, head.length - n)) > 0)
        n += r;
    }
    finally
    {
      in.close();
    }
    // The OLE compound-document signature marks a binary .xls file, and "PK" marks a zip
    // container, which is taken as .xlsx.
    if (n >= 4 && (head[0] & 0xff) == 0xD0 && (head[1] & 0xff) == 0xCF && (head[2] & 0xff) == 0x11 &&
        (head[3] & 0xff) == 0xE0)
      return TYPE_XLS;
    if (n >= 2 && head[0] == 'P' && head[1] == 'K')
      return TYPE_XLSX;
    // ISO-8859-1 maps each byte to one char, so a UTF-8 byte-order mark shows up as the three
    // chars tested below. trim removes only leading chars at or below a space, so it leaves the
    // mark in place.
    String s = new String(head, 0, n, "ISO-8859-1").trim();
    if (s.regionMatches(true, 0, "MIME-Version", 0, 12))
      return TYPE_MHTML;
    if (s.startsWith("<") || s.startsWith("\u00ef\u00bb\u00bf<"))
      return TYPE_XML_OR_HTML;
    return TYPE_UNKNOWN;
  }
}
