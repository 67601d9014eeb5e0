package oracle.apps.xdo.servlet.util;

/**
 * Escaping helpers for XML text written by hand.
 */
public class XMLUtils
{
    /**
     * Escapes &amp; &lt; &gt; &quot; and ' for use in element text or attribute values; null gives "".
     */
    public static String escapeXML(String s)
    {
        if (s == null)
            return "";
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Turns a name into a valid XML element name: characters not allowed in a name become '_', and
     * a name that does not start with a letter or '_' gets a leading '_'.
     */
    public static String escapeElementName(String name)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            boolean ok = Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
            sb.append(ok ? c : '_');
        }
        if (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_'))
            sb.insert(0, '_');
        return sb.toString();
    }
}
