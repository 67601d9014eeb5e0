/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.validate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Date format of a date field (no client-side validation in the stand-in). */
public class DateValidater
{
  private final String _pattern;
  private final int _dateStyle;

  /** A SimpleDateFormat pattern. */
  public DateValidater(String pattern)
  {
    _pattern = pattern;
    _dateStyle = DateFormat.SHORT;
  }

  /** A DateFormat date style (and time style; negative = no time part). */
  public DateValidater(int timeStyle, int dateStyle)
  {
    _pattern = null;
    _dateStyle = dateStyle;
  }

  /**
   * A pattern is written as the server reads a date parameter back (SimpleDateFormat of the pattern in the
   * default locale), whatever the page locale; a date style follows the page locale.
   */
  public DateFormat getDateFormat(Locale locale)
  {
    if (_pattern != null && _pattern.length() > 0)
      return new SimpleDateFormat(_pattern);
    return DateFormat.getDateInstance(_dateStyle, locale);
  }
}
