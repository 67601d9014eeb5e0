package oracle.apps.xdo.common.pdf;

/**
 * PDF literal strings.
 */
public class PDFString
{
  /**
   * @return s as the body of a PDF literal string: backslash, parentheses
   *         and CR, LF, TAB, BS, FF escaped
   */
  public static String escape(String s)
  {
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\\\"); break;
        case '(': sb.append("\\("); break;
        case ')': sb.append("\\)"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
