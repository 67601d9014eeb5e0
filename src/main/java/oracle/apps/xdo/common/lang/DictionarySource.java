package oracle.apps.xdo.common.lang;

import java.util.Locale;

/**
 * Gives the message dictionary of a resource for one locale.
 */
public interface DictionarySource
{
  /**
   * @return the dictionary, or null when it is not found or can not be read
   */
  public MessageDictionary getNewDictionary(String resource, Locale locale, ClassLoader loader);
}
