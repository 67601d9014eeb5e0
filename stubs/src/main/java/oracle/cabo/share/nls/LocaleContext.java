/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.share.nls;

import java.util.Locale;

public class LocaleContext
{
  private final Locale _locale;

  public LocaleContext(Locale locale)
  {
    _locale = (locale == null) ? Locale.getDefault() : locale;
  }

  public Locale getLocale() { return _locale; }

  /** 1 = left to right, 2 = right to left. */
  public int getReadingDirection()
  {
    String lang = _locale.getLanguage();
    return ("ar".equals(lang) || "he".equals(lang) || "iw".equals(lang) ||
            "fa".equals(lang) || "ur".equals(lang)) ? 2 : 1;
  }
}
