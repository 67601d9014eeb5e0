package oracle.apps.xdo.common.lang;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers of the scheduler.
 */
public class StringUtil
{
  /**
   * Puts the date into a file name pattern: %y year (4 digits), %m month,
   * %d day, %H hour, %M minute, %S second; other text stays as it is.
   *
   * @return the formatted text, or null for null input
   */
  public static String format(String pattern, Date d)
  {
    if (pattern == null) return null;
    StringBuffer sb = new StringBuffer(pattern.length() + 16);
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      String f = null;
      if (c == '%' && i + 1 < pattern.length())
      {
        switch (pattern.charAt(i + 1))
        {
          case 'y': f = "yyyy"; break;
          case 'm': f = "MM"; break;
          case 'd': f = "dd"; break;
          case 'H': f = "HH"; break;
          case 'M': f = "mm"; break;
          case 'S': f = "ss"; break;
        }
      }
      if (f != null)
      {
        sb.append(new SimpleDateFormat(f).format(d));
        i++;
      }
      else
      {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
