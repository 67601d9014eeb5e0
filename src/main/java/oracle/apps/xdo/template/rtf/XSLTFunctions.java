/*
 * Static functions called from generated stylesheets: locale-aware number and date formatting,
 * per-thread string variables, distinct values, maximum and minimum over node sequences, and a
 * small bar-chart renderer. set_xslt_locale builds a Context that the stylesheet passes back as
 * the first argument of the format functions; any other value there falls back to the US locale
 * and GMT. Variables live in a thread-local map, so reset must run before each transformation on a
 * reused thread to drop values left by the previous one. A number or date that cannot be parsed or
 * formatted comes back as the input text.
 */
package oracle.apps.xdo.template.rtf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.datatype.DatatypeFactory;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;

/**
 * The xdoxslt: extension functions called by the generated stylesheets, through the namespace
 * http://www.oracle.com/XSL/Transform/java/oracle.apps.xdo.template.rtf.XSLTFunctions (Saxon
 * takes the class name from the end of the URI). chart_svg is a plain chart renderer: one bar per
 * numeric value of the chart data.
 */
public class XSLTFunctions
{
  /** The locale context made by set_xslt_locale and passed back to the format functions. */
  public static class Context
  {
    /**
     * Defaults used when no locale or time zone is given, and by ctx() when the argument is not a
     * Context.
     */
    Locale locale = Locale.US;
    TimeZone timeZone = TimeZone.getTimeZone("GMT");
  }

  /**
   * One map per thread, so transformations running on different threads never see each other's
   * variables.
   */
  private static final ThreadLocal s_variables = new ThreadLocal()
  {
    protected Object initialValue()
    {
      return new HashMap();
    }
  };

  /** Clears the variables of this thread; called before each transformation. */
  public static void reset()
  {
    ((Map) s_variables.get()).clear();
  }

  public static Object set_xslt_locale(String ctx, String locale, String tz, String calendar, String overrides)
  {
    Context c = new Context();
    if (locale != null && locale.length() > 0)
    {
      // Splits on hyphen or underscore: en-GB and en_GB both give language en with country GB; fr
      // gives language fr with no country.
      String[] p = locale.split("[-_]");
      c.locale = new Locale(p[0], p.length > 1 ? p[1] : "");
    }
    if (tz != null && tz.length() > 0)
      c.timeZone = TimeZone.getTimeZone(tz);
    return c;
  }

  private static Context ctx(Object ctx)
  {
    return (ctx instanceof Context) ? (Context) ctx : new Context();
  }

  /** mask: a DecimalFormat pattern, or 9/0/G/D as digit, zero, grouping and decimal marks. */
  public static String xdo_format_number(Object ctx, Object number, String mask)
  {
    String value = number == null ? null : number.toString();
    if (value == null || value.trim().length() == 0)
      return "";
    try
    {
      // Parsed only to reject non-numbers; the original text is what comes back when the mask is
      // empty.
      double d = Double.parseDouble(value.trim());
      if (mask == null || mask.length() == 0)
        return value;
      // Maps the letter mask onto a DecimalFormat pattern: 9G999D00 becomes #,###.00, and the
      // locale's symbols then decide which grouping and decimal characters appear, e.g. 1234.5
      // prints as 1,234.50 in the US locale.
      String m = mask.replace('9', '#').replace('G', ',').replace('D', '.');
      return new DecimalFormat(m, new DecimalFormatSymbols(ctx(ctx).locale)).format(d);
    }
    catch (RuntimeException e)
    {
      return value;
    }
  }

  private static Date parseDate(String iso) throws Exception
  {
    return DatatypeFactory.newInstance().newXMLGregorianCalendar(iso.trim()).toGregorianCalendar().getTime();
  }

  /** mask: date pattern letters (dd/MM/yyyy, dddd for the day name, tt for AM/PM). */
  public static String ms_format_date(Object ctx, String isoDate, String mask)
  {
    // dddd is replaced before ddd so a four-letter day name is not left with a stray d; e.g. dddd
    // dd/MM/yyyy tt becomes EEEE dd/MM/yyyy a.
    return formatDate(ctx, isoDate, mask.replace("tt", "a").replace("dddd", "EEEE").replace("ddd", "EEE"));
  }

  /** mask: DD-MON-YYYY style (YYYY, MM, DD, MON, MONTH, HH24, HH, MI, SS). */
  public static String xdo_format_date(Object ctx, String isoDate, String mask)
  {
    // Order matters: YYYY before YY, MONTH before MON, and HH12 and bare HH become hh before HH24
    // becomes HH. Trace: DD-MON-YYYY HH24:MI becomes dd-MMM-yyyy HH:mm.
    String m = mask.replace("YYYY", "yyyy").replace("YY", "yy").replace("MONTH", "MMMM").replace("MON", "MMM")
                   .replace("DD", "dd").replace("HH12", "hh").replaceAll("HH(?!24)", "hh").replace("HH24", "HH").replace("MI", "mm")
                   .replace("SS", "ss").replace("AM", "a").replace("PM", "a");
    return formatDate(ctx, isoDate, m);
  }

  private static String formatDate(Object ctx, String isoDate, String mask)
  {
    if (isoDate == null || isoDate.trim().length() == 0)
      return "";
    try
    {
      SimpleDateFormat f = new SimpleDateFormat(mask, ctx(ctx).locale);
      f.setTimeZone(ctx(ctx).timeZone);
      return f.format(parseDate(isoDate));
    }
    catch (Exception e)
    {
      return isoDate;
    }
  }

  public static String sysdate_as_xsdformat()
  {
    // The current instant in the JVM's default time zone, with milliseconds and a numeric offset
    // such as +05:30, or Z for a zero offset.
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(new Date());
  }

  /**
   * Returns the empty string so the call adds no text to the output; get_variable reads an unset
   * name as the empty string.
   */
  public static String set_variable(Object ctx, String name, String value)
  {
    ((Map) s_variables.get()).put(name, value);
    return "";
  }

  public static String get_variable(Object ctx, String name)
  {
    Object v = ((Map) s_variables.get()).get(name);
    return v == null ? "" : v.toString();
  }

  public static String offset_variable(Object ctx, String name, String delta)
  {
    // Unset or non-numeric values count as 0, and whole results are stored without a fraction: 3
    // plus 2 stores 5, while 3 plus 2.5 stores 5.5.
    double v = number(get_variable(ctx, name)) + number(delta);
    set_variable(ctx, name, v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
    return "";
  }

  private static double number(String s)
  {
    try
    {
      return Double.parseDouble(s.trim());
    }
    catch (RuntimeException e)
    {
      // Any text that does not parse, including null, reads as 0.
      return 0;
    }
  }

  /** One node per distinct string value, in document order. */
  public static List distinct_values(SequenceIterator nodes) throws Exception
  {
    List result = new ArrayList();
    Set seen = new HashSet();
    // The first node with a given string value is kept and later duplicates are dropped.
    for (Item i = nodes.next(); i != null; i = nodes.next())
      if (seen.add(i.getStringValue()))
        result.add(i);
    return result;
  }

  public static double maximum(SequenceIterator values) throws Exception
  {
    // An empty sequence returns NaN; non-numeric items count as 0, so the values abc and -3 give a
    // maximum of 0.
    double max = Double.NaN;
    for (Item i = values.next(); i != null; i = values.next())
    {
      double d = number(i.getStringValue());
      if (Double.isNaN(max) || d > max)
        max = d;
    }
    return max;
  }

  public static double minimum(SequenceIterator values) throws Exception
  {
    // An empty sequence returns NaN; non-numeric items count as 0, so the values abc and 5 give a
    // minimum of 0.
    double min = Double.NaN;
    for (Item i = values.next(); i != null; i = values.next())
    {
      double d = number(i.getStringValue());
      if (Double.isNaN(min) || d < min)
        min = d;
    }
    return min;
  }

  public static String chr(String code, String enc)
  {
    // code is a decimal code point, e.g. 65 gives A; a value above the basic plane produces a
    // surrogate pair.
    return new String(Character.toChars(Integer.parseInt(code.trim())));
  }

  /**
   * Plain chart: a bar per numeric text value of the chart data, scaled to w x h; SVG markup for
   * image/svg+xml, otherwise Base64 PNG text.
   */
  public static String chart_svg(Object ctx, SequenceIterator chartXml, double w, double h, double flag,
                                 String chartType, String outputFormat) throws Exception
  {
    List values = new ArrayList();
    for (Item i = chartXml.next(); i != null; i = chartXml.next())
      collect(i, values);
    // Sizes below 1 are raised to 1, and n is at least 1, so an empty chart divides safely and
    // simply draws no bars.
    int width = Math.max(1, (int) w), height = Math.max(1, (int) h);
    double max = 0;
    for (int i = 0; i < values.size(); i++)
      max = Math.max(max, ((Double) values.get(i)).doubleValue());
    int n = Math.max(1, values.size());
    double bw = (double) width / n;
    // The SVG branch is chosen when chartType contains svg; any other chartType, including null,
    // yields a PNG.
    if (chartType != null && chartType.indexOf("svg") >= 0)
    {
      StringBuffer sb = new StringBuffer("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width +
                                         "\" height=\"" + height + "\">");
      for (int i = 0; i < values.size(); i++)
      {
        // Bars scale to the largest value within height minus 2. With values 2 and 4 on a 100 by
        // 50 chart, bw is 50 and the first bar sits at x 5, 40 wide and 24 high, starting at y 26.
        double bh = max == 0 ? 0 : ((Double) values.get(i)).doubleValue() / max * (height - 2);
        sb.append("<rect x=\"").append(i * bw + bw * 0.1).append("\" y=\"").append(height - bh)
          .append("\" width=\"").append(bw * 0.8).append("\" height=\"").append(bh).append("\" fill=\"#336699\"/>");
      }
      return sb.append("</svg>").toString();
    }
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, width, height);
    g.setColor(new Color(0x336699));
    for (int i = 0; i < values.size(); i++)
    {
      // Same geometry as the SVG branch, truncated to whole pixels, with each bar at least one
      // pixel wide.
      int bh = max == 0 ? 0 : (int) (((Double) values.get(i)).doubleValue() / max * (height - 2));
      g.fillRect((int) (i * bw + bw * 0.1), height - bh, Math.max(1, (int) (bw * 0.8)), bh);
    }
    g.dispose();
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(img, "png", png);
    // Returned as plain Base64 text of the PNG bytes, without a data URI prefix.
    return java.util.Base64.getEncoder().encodeToString(png.toByteArray());
  }

  private static void collect(Item item, List values) throws Exception
  {
    // A node with children contributes every descendant text node that parses as a number; a leaf
    // node or an atomic value contributes its own string value.
    if (item instanceof NodeInfo && ((NodeInfo) item).hasChildNodes())
    {
      SequenceIterator it = ((NodeInfo) item).iterateAxis(net.sf.saxon.om.Axis.DESCENDANT);
      for (Item d = it.next(); d != null; d = it.next())
        if (d instanceof NodeInfo && ((NodeInfo) d).getNodeKind() == net.sf.saxon.type.Type.TEXT)
          addNumber(d.getStringValue(), values);
    }
    else
      addNumber(item.getStringValue(), values);
  }

  private static void addNumber(String s, List values)
  {
    try
    {
      // Text that does not parse as a double is skipped rather than counted as zero, unlike in
      // maximum and minimum.
      values.add(Double.valueOf(s.trim()));
    }
    catch (RuntimeException e)
    {
      // not a number
    }
  }
}
