/* Stand-in for outside code that can't be had: date/time formatting by numbered styles, handed on to java.text.DateFormat. */
package oracle.apps.fnd.i18n.common.text;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats in one locale and time zone. A style number's tens give the date style (1 SHORT,
 * 2 MEDIUM, 3 LONG, 4 FULL), its units the time style (0 MEDIUM, 1 SHORT, 2 LONG, which shows the
 * zone); e.g. 20 = medium date and time, 32 = long date and time with zone.
 */
public class DateFormatter {
    private final Locale locale;
    private final TimeZone timeZone;

    public DateFormatter(Locale locale, TimeZone timeZone) {
        this.locale = locale == null ? Locale.getDefault() : locale;
        this.timeZone = timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    public String format(Date date, int style) {
        int dateStyle;
        switch (style / 10) {
        case 1: dateStyle = DateFormat.SHORT; break;
        case 3: dateStyle = DateFormat.LONG; break;
        case 4: dateStyle = DateFormat.FULL; break;
        default: dateStyle = DateFormat.MEDIUM;
        }
        int timeStyle;
        switch (style % 10) {
        case 1: timeStyle = DateFormat.SHORT; break;
        case 2: timeStyle = DateFormat.LONG; break;
        default: timeStyle = DateFormat.MEDIUM;
        }
        DateFormat df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
        df.setTimeZone(timeZone);
        return df.format(date);
    }
}
