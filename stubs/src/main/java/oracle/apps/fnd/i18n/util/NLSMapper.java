/* Stand-in for outside code that can't be had: maps ISO-639 language codes to the database's NLS language names and abbreviations, and those to a mail charset, from a table of its own. */
package oracle.apps.fnd.i18n.util;

public class NLSMapper {
    /** Mapping kinds the callers pass: an ISO-639 language code (10, 13), an NLS language name (11), an NLS language abbreviation (14). */
    private static final int ISO_LANGUAGE = 10;
    private static final int ISO_LANGUAGE_2 = 13;
    private static final int NLS_LANGUAGE = 11;
    private static final int NLS_ABBREVIATION = 14;

    /** ISO-639 code, NLS language name, NLS abbreviation, mail charset. */
    private static final String[][] LANGUAGES = {
        { "en", "AMERICAN", "US", "ISO-8859-1" },
        { "ar", "ARABIC", "AR", "ISO-8859-6" },
        { "ca", "CATALAN", "CA", "ISO-8859-1" },
        { "cs", "CZECH", "CS", "ISO-8859-2" },
        { "da", "DANISH", "DK", "ISO-8859-1" },
        { "de", "GERMAN", "D", "ISO-8859-1" },
        { "el", "GREEK", "EL", "ISO-8859-7" },
        { "es", "SPANISH", "E", "ISO-8859-1" },
        { "fi", "FINNISH", "SF", "ISO-8859-1" },
        { "fr", "FRENCH", "F", "ISO-8859-1" },
        { "he", "HEBREW", "IW", "ISO-8859-8" },
        { "iw", "HEBREW", "IW", "ISO-8859-8" },
        { "hr", "CROATIAN", "HR", "ISO-8859-2" },
        { "hu", "HUNGARIAN", "HU", "ISO-8859-2" },
        { "it", "ITALIAN", "I", "ISO-8859-1" },
        { "ja", "JAPANESE", "JA", "ISO-2022-JP" },
        { "ko", "KOREAN", "KO", "EUC-KR" },
        { "nl", "DUTCH", "NL", "ISO-8859-1" },
        { "no", "NORWEGIAN", "N", "ISO-8859-1" },
        { "pl", "POLISH", "PL", "ISO-8859-2" },
        { "pt", "PORTUGUESE", "PT", "ISO-8859-1" },
        { "ro", "ROMANIAN", "RO", "ISO-8859-2" },
        { "ru", "RUSSIAN", "RU", "KOI8-R" },
        { "sk", "SLOVAK", "SK", "ISO-8859-2" },
        { "sl", "SLOVENIAN", "SL", "ISO-8859-2" },
        { "sv", "SWEDISH", "S", "ISO-8859-1" },
        { "th", "THAI", "TH", "TIS-620" },
        { "tr", "TURKISH", "TR", "ISO-8859-9" },
        { "zh", "SIMPLIFIED CHINESE", "ZHS", "GB2312" },
        { null, "TRADITIONAL CHINESE", "ZHT", "Big5" },
    };

    /** The value of kind toType for the value of kind fromType, or null when either kind or the value is unknown. */
    public static String getLanguage(int toType, int fromType, String value) {
        int from = column(fromType);
        int to = column(toType);
        if (from < 0 || to < 0 || value == null) {
            return null;
        }
        for (String[] row : LANGUAGES) {
            if (row[from] != null && row[from].equalsIgnoreCase(value.trim())) {
                return row[to];
            }
        }
        return null;
    }

    /** The charset mail in the NLS language is sent in; UTF-8 for an unknown or null language. */
    public static String getMailCharset(String nlsLanguage) {
        for (String[] row : LANGUAGES) {
            if (row[1].equalsIgnoreCase(nlsLanguage)) {
                return row[3];
            }
        }
        return "UTF-8";
    }

    /** The header/body transfer encoding for that charset: "Q" for the ISO-8859 charsets, else "B" (Base64). */
    public static String getMailEncoding(String nlsLanguage) {
        return getMailCharset(nlsLanguage).startsWith("ISO-8859-") ? "Q" : "B";
    }

    private static int column(int type) {
        switch (type) {
        case ISO_LANGUAGE:
        case ISO_LANGUAGE_2:
            return 0;
        case NLS_LANGUAGE:
            return 1;
        case NLS_ABBREVIATION:
            return 2;
        default:
            return -1;
        }
    }
}
