/*
 * Static helpers for the scheduler: URL-encoding a slash-separated path segment by segment,
 * copying streams into files, parsing locale strings, writing and reading zip data, and reading a
 * delivery server's settings from the delivery configuration. None of the helpers close a stream
 * that is passed in to them; that stays with the caller.
 */
package oracle.apps.xdo.servlet.scheduler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.delivery.DeliveryConfigReader;
import oracle.apps.xdo.servlet.GlobalContext;

public class Util {
  
  static Vector directFilterServers = null;

  public static String encodeDirectoryName(String directoryName, String enc) {

    // StringTokenizer skips empty segments, so "a//b" becomes "a/b", and only a leading and
    // trailing slash are put back; with UTF-8, "/my docs/q1/" gives "/my+docs/q1/" since
    // URLEncoder writes a space as '+'.
    StringTokenizer st =
      new StringTokenizer(directoryName, "/");
    StringBuffer stbuf = new StringBuffer();
    String s = null;
    if (directoryName.startsWith("/")) {
      stbuf.append("/");
    }
    while (st.hasMoreTokens()) {
      s = st.nextToken();
      try {
        stbuf.append(URLEncoder.encode(s, enc));
      } catch (UnsupportedEncodingException e) {
        // An unsupported encoding leaves that segment unencoded.
        stbuf.append(s);
      }
      if (st.hasMoreElements()) {
        stbuf.append("/");
      }
    }
    if (directoryName.endsWith("/")) {
      stbuf.append("/");
    }
    return stbuf.toString();
  }
  

  public static int copyFile(InputStream in, File dest) throws IOException {
    OutputStream out = null;
    int len = 0;
    try {
      // FileOutputStream truncates an existing dest; in is read to its end but left open.
      out = new BufferedOutputStream(new FileOutputStream(dest));
      len = copyData(in, out);
      out.flush();
      out.close();
      // Nulling out here keeps finally from closing it twice, so finally closes it only when the
      // copy or flush failed.
      out = null;
      return len;
    } catch (IOException e) {
      throw e;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {}
      }
      out = null;
    }
  }


  public static int copyData(InputStream in, OutputStream out) throws IOException {
    // Reads in 8 KB chunks until read returns -1, without flushing or closing either stream; the
    // int total wraps past Integer.MAX_VALUE bytes.
    byte[] buf = new byte[8*1024];
    int len = 0;
    int total = 0;

    while ((len = in.read(buf)) != -1) {
      out.write(buf, 0, len);
      total += len;
    }
    return total;
  }

  public static Locale getLocale(String locstr) {
    // Length picks the form: "en" gives a language only, "en_US" takes language and country from
    // chars 0-1 and 3-4 without checking the separator, and "en_US_POSIX" adds the variant from
    // char 6 on; lengths 0, 1, 3 and 4 give the default locale, and null throws.
    if (locstr.length() == 2) {
      return new Locale(locstr);
    } else if (locstr.length() == 5) {
      return new Locale(locstr.substring(0, 2), locstr.substring(3, 5));
    } else if (locstr.length() > 5) {
      return new Locale(locstr.substring(0, 2), locstr.substring(3, 5),
                        locstr.substring(6));
    } else {
      return Locale.getDefault();
    }
  }

  /**
   * Each existing file becomes an entry named by its base name, and missing files are skipped. Two
   * paths with the same base name make putNextEntry throw. A read or write failure is logged and
   * thrown on. dest is finished but not closed.
   */
  public static void zipFiles(String[] filenames, OutputStream dest) throws IOException {

    ZipOutputStream zout = null;
    ZipEntry entry = null;
    File f = null;
    InputStream in = null;

    try {
      zout = new ZipOutputStream(dest);

      for (int i = 0;i < filenames.length;i++) {
        f = new File(filenames[i]);
        if (f.exists()) {
          entry = new ZipEntry(f.getName());
          zout.putNextEntry(entry);
          in = new BufferedInputStream(new FileInputStream(f));
          copyData(in, zout);
          zout.closeEntry();
          in.close();
          in = null;
        }
      }
      zout.finish();
    } catch (IOException e) {
      Logger.log("failed to create zip file : " + e.getMessage(), 
                 1);
      throw e;
    } finally {
      // Closes the file left open when copying an entry failed.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
      in = null;
    }
  }

  public static InputStream extractFileFromZip(InputStream pZipped, String pFilename) {
    InputStream in = null;
    OutputStream out = null;
    ZipEntry entry = null;
    ZipFile file = null;

    try {
      // On a match the ZipInputStream itself is returned, positioned at that entry, so reads give
      // only that entry's bytes and the caller must close it; names must match exactly,
      // directories included.
      ZipInputStream zin = new ZipInputStream(pZipped);

      while ( (entry = zin.getNextEntry()) != null) {
        if (entry.getName().equals(pFilename)) {
          in = zin;
          break;
        }
      }
      // null when no entry matches; an IOException while reading also gives null.
      return in;
    } catch (IOException e) {
      return null;
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
      out = null;
    }
  }

  static Hashtable getServerConfigProperties(String server) {
    // Stays empty, and is returned, when loading or lookup throws; the config is read afresh on
    // each call.
    Hashtable props = new Hashtable();
    InputStream in = null;
    try {
      in = GlobalContext.getConfigProvider().getDeliveryConfig();
      DeliveryConfigReader.load(in);
      props = DeliveryConfigReader.getServerProperties(server);
    } catch (Exception ex) {
      Logger.log(ex, 4);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Logger.log(e, 4);
        }
      }
    }
    return props;
  }
  
  public static boolean isPDF2PSFilter(String server){
    Hashtable properties = Util.getServerConfigProperties(server);
    String filter = null;
    // true only when the server's FILTER:String entry names exactly this class, so a missing entry
    // or an unreadable config gives false.
    if (properties.containsKey("FILTER:String")) {
      filter = (String)properties.get("FILTER:String");
    }
    if (filter != null) {
      if (filter.equals("oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl")) {
        return true; 
      }
    }
    return false; 
  }
  

}
