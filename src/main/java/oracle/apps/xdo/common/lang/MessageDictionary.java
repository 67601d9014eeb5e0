package oracle.apps.xdo.common.lang;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages of one resource in one locale. A dictionary falls back to its
 * parent (the next less specific locale: ll_CC_var, ll_CC, ll, none).
 */
public abstract class MessageDictionary
{
  private static DictionarySource sSource;
  private static final Map sCache = new ConcurrentHashMap();

  private MessageDictionary mParent;

  public static void setDictionarySource(DictionarySource source)
  {
    sSource = source;
    sCache.clear();
  }

  public static boolean hasDictionarySource()
  {
    return sSource != null;
  }

  public static MessageDictionary getDictionary(String name, Locale locale)
  {
    DictionarySource source = sSource;
    if (source == null)
      throw new MissingResourceException("No dictionary source", MessageDictionary.class.getName(), name);

    String key = name + "|" + locale;
    MessageDictionary dict = (MessageDictionary) sCache.get(key);
    if (dict != null) return dict;

    Locale[] chain = new Locale[4];
    int n = 0;
    if (locale != null)
    {
      String l = locale.getLanguage(), c = locale.getCountry(), v = locale.getVariant();
      if (v.length() > 0) chain[n++] = new Locale(l, c, v);
      if (c.length() > 0) chain[n++] = new Locale(l, c);
      if (l.length() > 0) chain[n++] = new Locale(l);
    }
    chain[n++] = null;

    // most specific first; each found dictionary gets the next found one as parent
    MessageDictionary last = null;
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    for (int i = 0; i < n; i++)
    {
      MessageDictionary d = source.getNewDictionary(name, chain[i], loader);
      if (d == null) continue;
      if (dict == null) dict = d;
      else last.mParent = d;
      last = d;
    }
    if (dict == null)
      throw new MissingResourceException("No dictionary " + name + " for " + locale,
                                         MessageDictionary.class.getName(), name);
    sCache.put(key, dict);
    return dict;
  }

  /**
   * @return the message of the key, or defaultValue (may be null) when there is none
   */
  public String getString(String key, String defaultValue)
  {
    for (MessageDictionary d = this; d != null; d = d.mParent)
    {
      String v = d.lookup(key);
      if (v != null) return v;
    }
    return defaultValue;
  }

  /**
   * @return the message of the key in this dictionary only, or null
   */
  protected abstract String lookup(String key);
}
