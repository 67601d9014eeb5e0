/*
 * Turns a date expression such as LAST_DAY_OF_MONTH()-2+3 into a formatted date string. The
 * constructor calls parse once. Parse stores the upper-cased function name in the inherited
 * m_expression and the summed day offset in m_amount. Each getValue call then matches the name
 * against the five constants. The chosen helper moves a Calendar to its anchor day, adds the
 * offset and formats the result with m_format. The date is computed on each getValue call, not at
 * construction.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date function
 * Evaluates the expressions SYSDATE(), FIRST_DAY_OF_MONTH(),
 * LAST_DAY_OF_MONTH(), FIRST_DAY_OF_YEAR() and LAST_DAY_OF_YEAR(), optionally
 * followed by + or - a number of days, e.g. SYSDATE() + 1.
 * Case is ignored and spaces inside '()' are removed. An unknown expression
 * yields the current date.
 */

public class DateFunction extends Function
{
    /**
     * Compared with m_expression after that has been upper-cased and stripped of spaces inside the
     * parentheses, so "sysdate(  )" also matches.
     */
    private static String SYSDATE = "SYSDATE()";
    private static String FIRST_DAY_OF_MONTH = "FIRST_DAY_OF_MONTH()";
    private static String LAST_DAY_OF_MONTH = "LAST_DAY_OF_MONTH()";
    private static String FIRST_DAY_OF_YEAR = "FIRST_DAY_OF_YEAR()";
    private static String LAST_DAY_OF_YEAR = "LAST_DAY_OF_YEAR()";

    /**
     * Pattern for SimpleDateFormat. Null, as left by the one-argument constructor, means the
     * formatter's default pattern for the default locale.
     */
    protected String m_format;
    /**
     * Signed number of days added to the anchor date; it is the sum of all numeric terms in the
     * expression.
     */
    protected int m_amount;

    /**
     * Constructor
     *
     */
    public DateFunction(String expression)
    {
        parse(expression);
    }

    /**
     * Constructor
     *
     */
    public DateFunction(String expression, String format)
    {
        parse(expression);
        m_format = format;
    }

    /**
     * parse the expression into the function name and the day offset
     *
     */
    protected void parse(String expression)
    {
        // Splits the expression at each + or -. A text term becomes the function name, and a
        // numeric term is added or subtracted according to the operator before it. Trace for
        // "LAST_DAY_OF_MONTH()-2+3": at '-' the name is stored and the operator becomes '-'; at
        // '+' the term 2 is subtracted, giving -2, and the operator becomes '+'; the last term 3
        // is added, giving m_amount 1.
        int fromIndex = 0;
        int len = expression.length();
        int amount = 0;
        char operator = '+';
        for (int i = 0; i < len; i++)
        {
            char c = expression.charAt(i);
            if ((c == '+') || (c == '-'))
            {
                String expr = expression.substring(fromIndex, i).trim();
                fromIndex = i + 1;

                if (isNumber(expr))
                {
                    // intValue truncates fractions toward zero, so "1.9" adds 1 day.
                    int value = Double.valueOf(expr).intValue();

                    if (operator == '+')
                    {
                        amount = amount + value;
                    } else
                    {
                        amount = amount - value;
                    }
                } else
                {
                    // A later text term replaces an earlier one, so the last non-numeric term is
                    // used as the name.
                    m_expression = expr.toUpperCase();
                }
                operator = c;
            }

        }
        // the last part of expression
        String expr = expression.substring(fromIndex).trim();

        if (isNumber(expr))
        {
            int value = Double.valueOf(expr).intValue();

            if (operator == '+')
            {
                amount += value;
            } else
            {
                amount -= value;
            }
        } else
        {
            m_expression = expr.toUpperCase();
        }

        m_amount = amount;
        // Together with the upper-casing above, this makes matching ignore case and inner spacing:
        // "SYSDATE(   )" becomes "SYSDATE()".
        m_expression = removeWhitespace(m_expression);
    }

    /**
     * True for any text Double.valueOf accepts. An empty term makes it throw, so it returns false
     * and the term is treated as a name.
     */
    private static boolean isNumber(String n)
    {
        try
        {
            Double.valueOf(n).doubleValue();
            return true;
        } catch (NumberFormatException nume)
        {
            return false;
        }
    }

    /**
     * Drops spaces only between '(' and ')'. Spaces outside the parentheses stay, though parse has
     * already trimmed the ends of each term.
     */
    private String removeWhitespace(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        boolean remove = false;

        for (int j = 0; j < s.length(); j++)
        {
            char c = s.charAt(j);

            if (c == '(')
            {
                remove = true;
            } else if (c == ')')
            {
                remove = false;
            }

            if (!(remove && (s.charAt(j) == ' ')))
            {
                sb.append(s.charAt(j));
            }
        }

        return sb.toString();
    }

    /**
     * Obtains an object representing the value of this expression.
     *
     * @return the value of this expression
     */
    @Override
    public String getValue()
    {
        // A name that matches nothing, such as "XYZ()", falls through to the current date, and the
        // offset is ignored.
        if (SYSDATE.equals(m_expression))
        {
            return getSysDate(m_amount);
        } else if (FIRST_DAY_OF_MONTH.equals(m_expression))
        {
            return getFirstDayOfMonth(m_amount);
        } else if (LAST_DAY_OF_MONTH.equals(m_expression))
        {
            return getLastDayOfMonth(m_amount);
        } else if (FIRST_DAY_OF_YEAR.equals(m_expression))
        {
            return getFirstDayOfYear(m_amount);
        } else if (LAST_DAY_OF_YEAR.equals(m_expression))
        {
            return getLastDayOfYear(m_amount);
        }

        return getSysDate(0);
    }

    protected String getSysDate(int amount)
    {
        SimpleDateFormat sdf = new SimpleDateFormat();

        if (m_format != null)
        {
            sdf.applyPattern(m_format);
        }

        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over month and year boundaries, so a negative or large offset still
        // yields a valid date.
        c.add(Calendar.DAY_OF_MONTH, amount);

        return sdf.format(c.getTime());
    }

    protected String getFirstDayOfMonth(int amount)
    {
        SimpleDateFormat sdf = new SimpleDateFormat();

        if (m_format != null)
        {
            sdf.applyPattern(m_format);
        }

        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DAY_OF_MONTH, amount);

        return sdf.format(c.getTime());
    }

    protected String getLastDayOfMonth(int amount)
    {
        SimpleDateFormat sdf = new SimpleDateFormat();

        if (m_format != null)
        {
            sdf.applyPattern(m_format);
        }

        Calendar c = Calendar.getInstance();
        // getActualMaximum gives 28 to 31 for the current month; adding 1 from there lands on the
        // first day of the next month.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.add(Calendar.DAY_OF_MONTH, amount);

        return sdf.format(c.getTime());
    }

    protected String getFirstDayOfYear(int amount)
    {
        SimpleDateFormat sdf = new SimpleDateFormat();

        if (m_format != null)
        {
            sdf.applyPattern(m_format);
        }

        Calendar c = Calendar.getInstance();
        // Moves to day 1 of the year; an offset of -1 then gives the last day of the previous
        // year.
        c.set(Calendar.DAY_OF_YEAR, 1);
        c.add(Calendar.DAY_OF_MONTH, amount);

        return sdf.format(c.getTime());
    }

    protected String getLastDayOfYear(int amount)
    {
        SimpleDateFormat sdf = new SimpleDateFormat();

        if (m_format != null)
        {
            sdf.applyPattern(m_format);
        }

        // This helper builds its Calendar for Locale.US, while the other helpers use the default
        // locale. getActualMaximum yields 365 or 366.
        Calendar c = Calendar.getInstance(Locale.US);
        c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
        c.add(Calendar.DAY_OF_MONTH, amount);

        return sdf.format(c.getTime());
    }

    /**
     * Prints sample results. The first line is the first day of next month (last day, -2, +3). The
     * last line is today, because "XYZ()" matches no function.
     */
    public static void main(String[] args)
    {
        DateFunction df = new DateFunction((LAST_DAY_OF_MONTH + "-2+3"), "yyyy-MM-dd");
        System.out.println(df.getValue());
        df = new DateFunction(FIRST_DAY_OF_MONTH + "-1", "yyyy-MM-dd");
        System.out.println(df.getValue());
        df = new DateFunction(FIRST_DAY_OF_YEAR + "-1", "yyyy-MM-dd");
        System.out.println(df.getValue());
        df = new DateFunction(LAST_DAY_OF_YEAR + "+1", "yyyy-MM-dd");
        System.out.println(df.getValue());
        df = new DateFunction("SYSDATE(   ) +  1 ", "yyyy-MM-dd");
        System.out.println(df.getValue());
        df = new DateFunction("xyz() +  1 ", "yyyy-MM-dd");
        System.out.println(df.getValue());
    }
}
