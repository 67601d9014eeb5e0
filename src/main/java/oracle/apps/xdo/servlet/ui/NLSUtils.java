package oracle.apps.xdo.servlet.ui;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.lang.MessageDictionary;
import oracle.apps.xdo.common.lang.XLIFFDictionarySource;
import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.XDBConfigProvider;
import oracle.apps.xdo.servlet.resources.XDBUtil;

/**
 * Utility class to get the locale and locale display name.
 */
public class NLSUtils {
  /**
   * Name of the message dictionary passed to MessageDictionary.getDictionary for every lookup in
   * this class.
   */
  public static final String XMLP_DICTIONARY_NAME = "XMLP";
  public static final String XLIFF_FOLDER = "Translation";
  public static final String XLIFF_EXTENSION = ".xlf";
  public static final String LOCALE_PREFIX = "LOCALE_";
  private static String _s_SSOUpdateLocaleURL = null;
  /**
   * Maps a bare language code to the lang_territory key tried when no display name exists for the
   * bare code, e.g. "fr" to "fr_FR".
   */
  public static Hashtable localeMappings = new Hashtable();

  static {
    localeMappings.put("ar", "ar_EG");
    localeMappings.put("cs", "cs_CZ");
    localeMappings.put("da", "da_DK");
    localeMappings.put("de", "de_DE");
    localeMappings.put("el", "el_GR");
    localeMappings.put("en", "en_US");
    localeMappings.put("es", "es_ES");
    localeMappings.put("fi", "fi_FI");
    localeMappings.put("fr", "fr_FR");
    localeMappings.put("hr", "hr_HR");
    localeMappings.put("hu", "hu_HU");
    localeMappings.put("it", "it_IT");
    localeMappings.put("iw", "iw_IL");
    localeMappings.put("ja", "ja_JP");
    localeMappings.put("ko", "ko_KR");
    localeMappings.put("nl", "nl_NL");
    localeMappings.put("no", "no_NO");
    localeMappings.put("pl", "pl_PL");
    localeMappings.put("pt", "pt_PT");
    localeMappings.put("ro", "ro_RO");
    localeMappings.put("ru", "ru_RU");
    localeMappings.put("sk", "sk_SK");
    localeMappings.put("sv", "sv_SE");
    localeMappings.put("th", "th_TH");
    localeMappings.put("tr", "tr_TR");
  }

  /**
   * Inits the message dictionary source for the configured provider
   */
  private static void initDictionarySource() throws DataException {
    ConfigProvider cfg = GlobalContext.getConfigProvider();

    // Any other provider type sets no dictionary source.
    if (cfg instanceof FileConfigProvider) {
      setFileDictionarySource();
    } else if (cfg instanceof XDBConfigProvider) {
      setXDBDictionarySource();
    }
  }

  private static void setFileDictionarySource() {
    String adminRoot = GlobalContext.getAdminFolder();

    MessageDictionary.setDictionarySource(new XLIFFDictionarySource(adminRoot
                                                                      + File.separator + XLIFF_FOLDER));
  }

  private static void setXDBDictionarySource() throws DataException {
    DataSource ds = GlobalContext.getDataSource();
    String path = GlobalContext.getAdminFolder() + "/" + XLIFF_FOLDER;

    MessageDictionary.setDictionarySource(new XDBDictionarySource(ds, path));
  }

  /**
   * Gets a message from the resource bundle
   *
   * @param locale The locale
   * @param key The key for this message
   * @param defaultValue The value if no localized message exists
   */
  public static String getString(Locale locale, String key,
                                 String defaultValue) {
    String value = null;

    // The dictionary source is set up lazily on the first lookup. If setup throws, nothing has
    // been set, so the next call tries again and this call returns defaultValue.
    if (!MessageDictionary.hasDictionarySource()) {
      try {
        initDictionarySource();
      } catch (Exception e) {
        Logger.log("Failed to init message dictionary, translation not possible",
                   4);

        return defaultValue;
      }
    }

    try {
      MessageDictionary dct = MessageDictionary.getDictionary(XMLP_DICTIONARY_NAME,
                                                              locale);

      value = dct.getString(key, defaultValue);
    } catch (MissingResourceException e) {
      value = defaultValue;
    }

    return value;
  }

  /**
   * Gets a message from the resource bundle based on a request. It will first
   * determine the current locale and then load the resource bundle for this
   * locale.
   *
   * @param request The http servlet request
   * @param key The key for this message
   * @param defaultValue The value if no localized message exists
   */
  public static String getString(HttpServletRequest request, String key,
                                 String defaultValue) {
    return getString(getCurrentLocale(request), key, defaultValue);
  }

  /**
   * Gets a message from the resource bundle based on a request. It will first
   * determine the current locale and then load the resource bundle for this
   * locale.
   *
   * @param request The http servlet request
   * @param key The key for this message
   * @param defaultValue The value if no localized message exists
   * @param tokens The tokens to replace the {0}, {1}, etc
   */
  public static String getString(HttpServletRequest request, String key,
                                 String defaultValue, Object[] tokens) {
    String message = getString(request, key, defaultValue);

    // The message is a MessageFormat pattern: "{0}" is replaced by tokens[0], and a literal
    // apostrophe must be written as ''. A null message cannot be formatted.
    return MessageFormat.format(message, tokens);
  }

  /**
   * Gets a message from the resource bundle based on a request. It will first
   * determine the current locale and then load the resource bundle for this
   * locale.
   *
   * @param request The http servlet request
   * @param key The key for this message
   * @param defaultValue The value if no localized message exists
   * @param maxwidth Not used
   * @param tokens The tokens to replace the {0}, {1}, etc
   */
  public static String getString(HttpServletRequest request, String key,
                                 String defaultValue, int maxwidth,
                                 Object[] tokens) {
    String message = getString(request, key, defaultValue);

    return MessageFormat.format(message, tokens);
  }

  /**
   * Get current locale
   */
  public static Locale getCurrentLocale(HttpServletRequest request) {
    Locale value = null;

    // Precedence is: an SSO parameter or cookie locale, if it is among the UI locales; then the
    // "_xuil" locale stored in the session by PreferenceSaver; then the browser's request locale.
    Locale locale = (Locale)(request.getSession()).getAttribute("_xuil");

    Locale ssoloc = getSSOLocale(request);

    if (ssoloc != null) {
      // This rebuilds the UI locale list on every request, reading the translation folder or the
      // XDB repository.
      if (existsInUILocales(ssoloc) == true) {
        locale = ssoloc;
      }
    }

    if (locale == null) {
      value = request.getLocale();
    } else {
      value = locale;
    }

    return value;
  }
         
  /**
   * Get available UI locales
   *
   * @return The locales that the system supports.
   */
  public static Locale[] getAvailableUILocales() {
    ConfigProvider cfg = GlobalContext.getConfigProvider();
    Locale[] val = new Locale[0];

    try {
      if (cfg instanceof FileConfigProvider) {
        val = getFileAvailableUILocales();
      } else if (cfg instanceof XDBConfigProvider) {
        val = getXDBAvailableUILocales();
      }
    } catch (Exception ignored) {
      Logger.log(ignored);
    }

    Locale defaultLocale = new Locale("en", "US");

    // The result is never empty. en_US alone is returned when no XLIFF file is found or the lookup
    // failed.
    if (val.length == 0) {
      // default value. Always return a value
      val = new Locale[] { defaultLocale };
    } else {
      // binarySearch below needs the array sorted with the same comparator.
      sortLocales(val);

      // include the default locale
      int index = Arrays.binarySearch(val, defaultLocale,
                                      new LocaleComparator());

      if (index < 0) {
        //locale doesn't exist
        Locale[] newLocales = new Locale[val.length + 1];
        // A miss returns -(insertionPoint) - 1. For example, index -3 gives newIndex 2, so en_US
        // goes between elements 1 and 2 and the array stays sorted.
        int newIndex = -(index + 1);

        System.arraycopy(val, 0, newLocales, 0, newIndex);
        newLocales[newIndex] = defaultLocale;
        System.arraycopy(val, newIndex, newLocales, newIndex + 1,
                         val.length - newIndex);

        val = newLocales;
      }
    }

    return val;
  }

  /**
   * Sorts locales based on the name
   */
  private static void sortLocales(Locale[] locales) {
    java.util.Arrays.sort(locales, new LocaleComparator());
  }

  private static Locale[] getFileAvailableUILocales() {
    File xlfFolder = new File(GlobalContext.getAdminFolder() + File.separator
                                +
                              XLIFF_FOLDER);
    String[] xlfNames = xlfFolder.list();

    return getLocalesFromFilenames(xlfNames);
  }

  private static Locale[] getXDBAvailableUILocales() throws DataException {
    DataSource ds = GlobalContext.getDataSource();
    String xlfFolderPath = GlobalContext.getAdminFolder() + "/" + XLIFF_FOLDER;
    Connection conn = null;

    try {
      if (ds != null) {
        conn = ds.getConnection();
      }

      if (conn == null) {
        throw new DataException("Can not establish database connection: unable to connect to XDB repository");
      }

      Resource[] resources = XDBUtil.getNoContainerResourcesInFolder(conn,
                                                                     xlfFolderPath);
      String[] xlfNames = new String[resources.length];

      for (int i = 0; i < resources.length; i++) {
        xlfNames[i] = resources[i].getDisplayName();
      }

      return getLocalesFromFilenames(xlfNames);
    } finally {
      if ((ds != null) && (conn != null)) {
        ds.releaseConnection(conn);
      }
    }
  }

  private static Locale[] getLocalesFromFilenames(String[] xlfNames) {
    Vector locales = new Vector();

    // File.list() returns null when the folder is missing or unreadable, which gives an empty
    // array.
    if (xlfNames != null) {
      for (int i = 0; i < xlfNames.length; i++) {
        // Only names like "XMLP_en_US.xlf" count. Skipping 5 characters drops "XMLP_", and
        // everything up to the first ".xlf" is kept, e.g. "en_US".
        if (xlfNames[i].startsWith("XMLP_") && 
            xlfNames[i].endsWith(XLIFF_EXTENSION)) {
          // filename is something like XMLP_en_US.xlf
          // or XMLP_en.xlf
          // extract the en_US or en part out of it
          String xlfLocale = xlfNames[i].substring(5,
                                                   xlfNames[i].indexOf(XLIFF_EXTENSION));

          int underscore = xlfLocale.indexOf("_");

          if (underscore < 0) {
            locales.addElement(new Locale(xlfLocale));
          } else {
            // Splits at the first underscore, so "en_US" gives ("en", "US"). In "en_US_x", the
            // "US_x" part is all passed as the country.
            locales.addElement(new Locale(xlfLocale.substring(0, underscore),
                                          xlfLocale.substring(underscore + 1)));
          }
        }
      }
    }

    return (Locale[])locales.toArray(new Locale[0]);
  }

  /**
   * The simple locale comparator
   */
  private static class LocaleComparator implements Comparator {
    public int compare(Object o1, Object o2) {
      Locale l1 = (Locale)o1;
      Locale l2 = (Locale)o2;

      // Ordering by toString puts a bare language before its territories: "en" < "en_GB" < "en_US"
      // < "es".
      return l1.toString().compareTo(l2.toString());
    }
  }

  /**
   * Get the display name of the locale.
   */
  public static String getLocaleDisplayName(HttpServletRequest request,
                                            Locale locale) {
    // For en_US, fall back to plain English when no territory-less English
    // locale is among the UI locales.
    if (Locale.US.equals(locale)) {
      // en_US is shown as plain English unless a territory-less "en" locale exists, because the UI
      // list always contains en_US.
      Locale[] uiLocales = NLSUtils.getAvailableUILocales();
      boolean enExists = false;

      for (int i = 0; i < uiLocales.length; i++) {
        Locale loc = uiLocales[i];

        if (loc.getLanguage().equals("en")) {
          String territory = loc.getCountry();

          if ((territory == null) || (territory.length() == 0)) {
            enExists = true;

            break;
          }
        }
      }

      if (!enExists) {
        locale = new Locale("en");
      }
    }

    // Key example: "LOCALE_en_US".
    String value = getString(request, LOCALE_PREFIX + locale.toString(), null);

    // fall back to the mapped lang_territory name without its "(...)" part
    if (null == value) {
      String langTerr = (String)localeMappings.get(locale.toString());

      if (langTerr != null) {
        String langTerrName = getString(request,
                                        LOCALE_PREFIX + langTerr, null);

        if (langTerrName != null) {
          // The name is cut at the first ASCII or full-width parenthesis, so "French (France)"
          // becomes "French " with its trailing space. Without a parenthesis, value stays null.
          int index = langTerrName.indexOf('(');

          if (index < 0) {
            index = langTerrName.indexOf('\uff08');
          }

          if (index >= 0) {
            value = langTerrName.substring(0, index);
          }
        }
      }

      if (null == value) {
        // As a last resort, the JDK name of the locale is given in the viewer's current locale.
        value = locale.getDisplayName(getCurrentLocale(request));
      }
    }

    return value;
  }

  public static String[] getLocaleDisplayNames(Locale[] uiLocales) {
    if (uiLocales == null) {
      return null;
    }

    String[] displayNames = new String[uiLocales.length];

    for (int j = 0; j < uiLocales.length; j++) {
      // getDisplayName() with no argument uses the JVM default locale.
      String enName = uiLocales[j].getDisplayName();

      // Compared with the JVM "user.language" system property.
      if (uiLocales[j].getLanguage()
                      .equals(System.getProperty("user.language"))) {
        // if lang equals OS's default lang, use English display name
        displayNames[j] = enName;
      } else {
        // otherwise use lang_territory English name + " - " +
        // lang_territory native name
        String displayName = getString(uiLocales[j], LOCALE_PREFIX +
                                       uiLocales[j].toString(), null);

        if (displayName == null) {
          String langTerr = (String)localeMappings.get(uiLocales[j].toString());

          if (langTerr != null) {
            displayName = getString(uiLocales[j],
                                    LOCALE_PREFIX + langTerr, null);

            if (displayName != null) {
              int index = displayName.indexOf('(');

              if (index < 0) {
                index = displayName.indexOf('\uff08');
              }

              if (index >= 0) {
                displayName = displayName.substring(0, index);
              }
            }
          }
        }

        // With no translated name the result ends in " - " followed by nothing.
        displayNames[j] = enName + " - " +
                          ((displayName == null) ? "" : displayName);
      }
    }

    return displayNames;
  }

  /**
   * Get locale value passed in SSO parameters
   * or from the LOGIN_NLS cookie
   */
  public static Locale getSSOLocale(HttpServletRequest request) {
    String str = null;

    //check whether it is in the request parameter
    str = request.getParameter("_xuil");

    // Only a null "_xuil" falls back to LOCALE_LANGUAGE. An empty "_xuil" skips both parameters
    // and goes to the cookie.
    if (str == null) {
      str = request.getParameter("LOCALE_LANGUAGE");
    }

    if ((str != null) && (str.length() > 0)) {
      // Trimming happens after the length check, so a blank value gives "" and then null from
      // buildLocale, without trying the cookie.
      str = str.trim();

      return buildLocale(str);
    }

    // check whether it is in the LOGIN_NLS cookie
    Cookie[] cookies = request.getCookies();

    if (cookies == null) {
      return null;
    }

    for (int i = 0; i < cookies.length; i++) {
      // The first LOGIN_NLS cookie wins.
      if (cookies[i].getName().equals("LOGIN_NLS")) {
        str = cookies[i].getValue();
        str = str.trim();

        return buildLocale(str);
      }
    }

    return null;
  }

  /*
   * Builds a Java Locale from a string like en, en_US or en_US_variant
   */
  public static Locale buildLocale(String str) {
    Locale loc = null;

    if (str == null) {
      return null;
    }

    // Fixed positions only. Length 2 is a language; length 5 takes characters 3-4 as the country;
    // longer strings take the variant from index 6, e.g. "en_US_WIN" gives ("en", "US", "WIN").
    // The separator is never checked, so "en-US" works too. Lengths 0, 1, 3 and 4 give null.
    if (str.length() == 2) {
      loc = new Locale(str);
    } else if (str.length() == 5) {
      loc = new Locale(str.substring(0, 2), str.substring(3, 5));
    } else if (str.length() > 5) {
      loc = new Locale(str.substring(0, 2), str.substring(3, 5),
                       str.substring(6));
    }

    return loc;
  }

  /*
   * checks whether the locale exists in UI Locales
   */
  public static boolean existsInUILocales(Locale loc) {
    if (loc == null) {
      return false;
    }

    boolean exists = false;
    Locale[] locs = NLSUtils.getAvailableUILocales();

    for (int i = 0; i < locs.length; i++) {
      // Locale.equals compares language, country and variant, so "en" does not match en_US.
      if (locs[i].equals(loc)) {
        exists = true;

        break;
      }
    }

    return exists;
  }

  /**
   * Update locale for SSO authenticated user. Does nothing.
   *
   * @param request The http servlet request
   * @param response The http servlet response
   * @param locale changed locale
   */
  public static void updateSSOLocale(HttpServletRequest request,
                                     HttpServletResponse response,
                                     Locale locale) {
  }

  /**
   * Get the update locale URL
   * @param loc The locale to set
   * @param url The URL to return to afterwards
   * @return The update URL, or null if it can not be built
   */
  public static String getSSOUpdateLocaleURL(Locale loc, String url) {
    if ((loc == null) || (url == null)) {
      return null;
    }

    String s_SSOUpdateLocale =
      "/pls/orasso/orasso.wwctx_app_language.set_language";

    // Built once and cached in a static field without locking. Concurrent first calls compute the
    // same string.
    if (_s_SSOUpdateLocaleURL == null) {
      String s = GlobalContext.getProperty("SINGLE_SIGN_OFF_URL");

      if (s == null) {
        return null;
      }

      int slash = s.indexOf('/', s.indexOf("://") + 3);
      s = s.substring(0, (slash < 0) ? s.length() : slash);
      s += s_SSOUpdateLocale;
      _s_SSOUpdateLocaleURL = s;
    }

    String u = null;

    try {
      // For fr_FR this gives p_http_language=fr-fr, p_nls_language=fr and p_nls_territory=FRANCE.
      // A locale with no country gives "fr-" and an empty territory.
      u = _s_SSOUpdateLocaleURL + "?p_http_language=" +
          loc.getLanguage().toLowerCase() + "-" +
          loc.getCountry().toLowerCase() + "&p_nls_language=" +
          loc.getLanguage().toLowerCase() + "&p_nls_territory=" +
          URLEncoder.encode(loc.getDisplayCountry(Locale.US).toUpperCase(),
                            "UTF-8") + "&p_requested_url=" +
          URLEncoder.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // fall back to the platform default encoding
      u = _s_SSOUpdateLocaleURL + "?p_http_language=" +
          loc.getLanguage().toLowerCase() + "-" +
          loc.getCountry().toLowerCase() + "&p_nls_language=" +
          loc.getLanguage().toLowerCase() + "&p_nls_territory=" +
          URLEncoder.encode(loc.getDisplayCountry(Locale.US).toUpperCase()) +
          "&p_requested_url=" + URLEncoder.encode(url);
    }

    return u;
  }
}
