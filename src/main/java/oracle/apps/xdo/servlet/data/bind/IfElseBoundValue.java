/*
 * Chooses one of several literal text branches at request time, from a template written as {$if
 * cond$} text {$elsif cond$} text {$else$} text {$endif$}. The constructor runs split2 to turn the
 * template into a flat token list, then init, which consumes that list into parallel arrays of
 * conditions and branch texts plus an optional default. getValue then walks the conditions in
 * order and returns the text of the first one that ReportUtils.evaluateBool accepts. If none is
 * accepted it returns the else text, or an empty string.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.util.Vector;

import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.ReportUtils;
import oracle.apps.xdo.servlet.data.BoundValue;
import oracle.apps.xdo.servlet.data.DataException;

public class IfElseBoundValue implements BoundValue {

    public static final String LOGIC_PREFIX = "{$";
    public static final String LOGIC_SUFFIX = "$}";

    public static final String IF = "if";
    public static final String ENDIF = "endif";


    /**
     * The order is relied on twice. init reads indexes 0 to 2 as if, elsif and else. split2 tests
     * each entry with startsWith in this order, and "elsif" does not start with "if", so each
     * block content maps to a single keyword.
     */
    private String[] m_keywords = { "if", "elsif", "else", "endif" };
    /**
     * m_tests[i] pairs with m_stringBoundValues[i] by index. Both stay null when the template
     * lacks the delimiters, and getString turns that into an empty result.
     */
    private StringBoundValue[] m_tests; // if & elsif tests
    private String[] m_stringBoundValues; // then content

    private String m_defaultStringBoundValue; // else content


    public IfElseBoundValue(String template)
    {
        if (template != null) {
            template = template.trim();

            // The template is trimmed first, so surrounding whitespace does not stop the match. If
            // the text does not both start with "{$" and end with "$}", nothing is parsed and
            // every getValue call yields "".
            if (template.startsWith(LOGIC_PREFIX) && template.endsWith(LOGIC_SUFFIX)) {
                Vector list = split2(template);
                init(list);                
            } // if
        } // if
    }

    /**
     * Only type code 30 is served, and its result is a String. Any other code raises
     * DataException.
     */
    public Object getValue(ReportRequest request, ReportContext ctx, int type)
        throws DataException {

        if (type == 30) {
             return getString(request, ctx);
        } // if

        throw new DataException
            ("Requested data type does not match with existing data type");

    }


    private String getString(ReportRequest request, ReportContext ctx)
        throws DataException {

        if (m_tests == null)
            return "";


        // Conditions are evaluated afresh on each call, in declaration order, and the first true
        // one wins. If both the if and an elsif condition hold, only the if text is returned.
        for (int i = 0; i < m_tests.length; i++) {
            String test = (String)m_tests[i].getValue(request, ctx, 30);
            if (ReportUtils.
                evaluateBool((String)m_tests[i].getValue(request, ctx, 30))) {
                // The branch text is returned exactly as it was stored at parse time. Nothing
                // inside it is evaluated.
                return m_stringBoundValues[i];
            } // if

        } // for

        if (m_defaultStringBoundValue != null)
            return m_defaultStringBoundValue;

        return "";
    }

    /**
     * Consumes the split2 token list from the front. For ["", "if", "${x}='a'", "$then", "A",
     * "else", "B", "endif", ""] the steps are: "" is skipped; "if" takes "${x}='a'" as a test;
     * "$then" takes "A" as the text; "else" takes "B" as the default and stops.
     */
    private void init(Vector list)
    {
        Vector tests = new Vector();
        Vector stringProcesses = new Vector();

        // Tokens that match none of the branches are dropped. These are the leading empty text,
        // "endif" and the trailing text.
        while (list.size() > 0) {
            String nextToken = (String)list.remove(0);

            if (nextToken.equals(m_keywords[0]) || // if
                nextToken.equals(m_keywords[1])) {    // elsif

                // value should be next
                String value = (String)list.remove(0);
                StringBoundValue test = new StringBoundValue(value);
                tests.add(test);
            } else if (nextToken.equals("$then")) {
                String value = (String)list.remove(0);
                stringProcesses.add(value);
            } else if (nextToken.equals(m_keywords[2])) {
                // else
                String value = (String)list.remove(0); // remaining
                m_defaultStringBoundValue = value;
                // Stopping here means every token after the else text is ignored.
                break;
            } // if

        } // while

        m_tests = (StringBoundValue[])tests.toArray(new StringBoundValue[0]);
        m_stringBoundValues =
                (String[])stringProcesses.toArray(new String[0]);
    }

    private Vector split(String s)
    {

        Vector list = new Vector();

        if (s == null) {
            return list;
        } // if

        // remove tab, newline,...
        s = s.replace('\t', ' ');
        s = s.replace('\n', ' ');
        s = s.replace('\r', ' ');

        s = s.trim();

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < s.length(); i++) {

            if (s.charAt(i) == '$') {

                int j = 0;

                for (j = 0; j < m_keywords.length; j++) {

                    String keyword = null;

                    if (i + m_keywords[j].length() < s.length()) {
                        keyword = s.substring(i, i + m_keywords[j].length());
                    } else {
                        keyword = s.substring(i);
                    } // if

                    if (m_keywords[j].equalsIgnoreCase(keyword)) {
                        String str = sb.toString().trim();

                        list.add(str);
                        sb = new StringBuffer();

                        list.add(m_keywords[j]);

                        i += m_keywords[j].length();


                        if (j == 0 || j == 1) { // if or elsif

                            int testEnd = i;
                            boolean b = false;
                            while (!(b && (s.charAt(testEnd) == ' '))) {
                                if (s.charAt(testEnd) != ' ')
                                    b = true;
                                testEnd++;
                            } // while

                            list.add(s.substring(i, testEnd).
                                     trim()); // space removed
                            list.add("$then");
                            i = testEnd;

                        } // if

                        break;
                    } // if

                } // for

                if (j == m_keywords.length) {
                    sb.append(s.charAt(i));
                }

            } else {
                sb.append(s.charAt(i));
            }

        } // for

        String str = sb.toString().trim();
        list.add(str);

        return list;
    }

    /**
     * Scans each {$ ... $} block after first turning tab, newline and carriage return into spaces.
     * For each block whose trimmed content starts with a keyword, it emits the text that precedes
     * the block, then the keyword. For if and elsif it also emits the condition and a "$then"
     * marker. The text after the last block is appended at the end.
     */
    private Vector split2(String s)
    {

        Vector list = new Vector();

        if (s == null) {
            return list;
        } // if

        // remove tab, newline,...
        s = s.replace('\t', ' ');
        s = s.replace('\n', ' ');
        s = s.replace('\r', ' ');

        s = s.trim();


        int startIndex = 0;
        int index = -1;
        int index2 = -1;
        
        while((index =  s.indexOf(LOGIC_PREFIX, startIndex)) != -1) {
            index2 = s.indexOf(LOGIC_SUFFIX, index);
            // Only a suffix found after the prefix is processed. Otherwise the block contributes
            // no tokens.
            if(index2 > index) {
                String content = s.substring(index + LOGIC_PREFIX.length(), index2).trim();
                int j;
                for (j = 0; j < m_keywords.length; j++) {
                    if(content.startsWith(m_keywords[j])) {
                        // The text between the previous block and this one is the branch body of
                        // the preceding if, elsif or else. It is emitted even when empty, so that
                        // the position of each token stays fixed for init.
                        list.addElement(s.substring(startIndex, index).trim());
                        list.addElement(m_keywords[j]);
                        if(j ==0 || j ==1) {
                            // For "{$ elsif ${t}='enh' $}" this yields "${t}='enh'", which is the
                            // content after the keyword, trimmed.
                            list.addElement(content.substring(m_keywords[j].length()).trim());
                            // This marker tells init that the next token, the text before the
                            // following block, is this condition's branch body.
                            list.addElement("$then");
                        }
                        break;
                    }
                }
            }
            // Scanning resumes just past "$}", so the text of one block is never rescanned.
            startIndex = index2 + LOGIC_SUFFIX.length();
        }
        // Adds the remainder after the last block. For a template ending in "{$endif$}" this is an
        // empty string.
        list.addElement(s.substring(startIndex));
        return list;
    }


    // this is just for test mode
    public static void main(String[] args) throws Exception
    {
        String s = "{$if\n${bugType}='bug'$}\n {$ elsif ${bugType}='enh' $} and status in (15,19,20,21,22,23,82,94,97,98)  {$else $}{$endif$}";

        IfElseBoundValue v = new IfElseBoundValue(s);
    }

}
