/*
 * Builds a server-rendered time zone drop-down for a form field named job_tz. A hard-coded table
 * maps JVM zone IDs to localized display names. Each JVM ID found in that table becomes a label of
 * the form "[GMT±hh:mm] name". Repeated labels collapse to the first one seen, a few labels are
 * pinned to fixed zone IDs or dropped, and the default zone's label is preselected. Options are
 * grouped by raw UTC offset, the groups run from the most negative offset to the most positive,
 * and each group is sorted by label text. The static timeZoneMap is replaced on every picker call
 * and returned by getTimeZoneMap, while main only prints the JVM's zone IDs.
 */
package oracle.apps.xdo.servlet.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.OptionBean;

/**
 * Holds no state apart from the static timeZoneMap. All other work happens in locals of
 * getTimeZonePicker, so each call builds a fresh table, label set and bean tree and shares nothing
 * with earlier calls except that one field.
 */
public class TimeZoneUtil
{

  /**
   * Set to a new empty LinkedHashMap at the start of every getTimeZonePicker call and returned
   * unchanged by getTimeZoneMap. It stays null until the first picker call. Because it is one
   * static field, a caller of getTimeZoneMap sees the map from whichever call, for any request,
   * assigned it last.
   */
  private static LinkedHashMap<String,String> timeZoneMap;

  /**
   * req is used only for looking up display names. defaultTimeZoneID picks the option to preselect
   * by matching its display name and offset, and null means the JVM default zone. The result is one
   * ChoiceBean whose option values are zone IDs. The method rebuilds everything on every call,
   * including the shared timeZoneMap.
   */
  public static UINode getTimeZonePicker(HttpServletRequest req, String defaultTimeZoneID)
  {
    // Display-name table keyed by JVM zone ID, with the localized label as value. It also acts as
    // the filter for the whole picker. An ID the JVM reports but the table lacks gives null from
    // getProperty and is skipped. An ID listed here but unknown to the JVM is never looked up.
    // Labels are localized here once per entry, so they depend on req.
    Properties pr = new Properties();
    // Runs before any lookup. A call that fails partway still leaves getTimeZoneMap returning this
    // new, empty map rather than the previous one.
    timeZoneMap = new LinkedHashMap<String, String>();
    // Each entry passes a message key and an English fallback to NLSUtils.getString. Entries that
    // share a key get the same label text, and that shared text is what later lets many IDs at one
    // raw offset merge into a single option. MIT and Pacific/Apia both carry West Samoa Time, so
    // they merge when their raw offsets are equal.
    pr.setProperty("MIT", NLSUtils.getString(req, "WEST_SAMOA_TIME", "West Samoa Time"));
    pr.setProperty("Pacific/Apia", NLSUtils.getString(req, "WEST_SAMOA_TIME", "West Samoa Time"));
    // Samoa Standard Time and West Samoa Time come from different keys. Even at the same raw
    // offset they stay two separate labels, because merging compares the full label text and never
    // the region.
    pr.setProperty("Pacific/Midway", NLSUtils.getString(req, "SAMOA_STANDARD_TIME", "Samoa Standard Time"));
    pr.setProperty("Pacific/Niue", NLSUtils.getString(req, "NIUE_TIME", "Niue Time"));
    pr.setProperty("Pacific/Pago_Pago", NLSUtils.getString(req, "SAMOA_STANDARD_TIME", "Samoa Standard Time"));
    pr.setProperty("Pacific/Samoa", NLSUtils.getString(req, "SAMOA_STANDARD_TIME", "Samoa Standard Time"));
    pr.setProperty("US/Samoa", NLSUtils.getString(req, "SAMOA_STANDARD_TIME", "Samoa Standard Time"));
    // Hawaii-Aleutian and Hawaii use different keys. America/Adak, America/Atka and US/Aleutian
    // therefore never merge with the Pacific/Honolulu entry, even when the raw offsets agree. Both
    // labels appear in that offset group, ordered by text.
    pr.setProperty("America/Adak", NLSUtils.getString(req, "HAWAII-ALEUTIAN_STANDARD_TIME", "Hawaii-Aleutian Standard Time"));
    pr.setProperty("America/Atka", NLSUtils.getString(req, "HAWAII-ALEUTIAN_STANDARD_TIME", "Hawaii-Aleutian Standard Time"));
    pr.setProperty("HST", NLSUtils.getString(req, "HAWAII_STANDARD_TIME", "Hawaii Standard Time"));
    pr.setProperty("Pacific/Fakaofo", NLSUtils.getString(req, "TOKELAU_TIME", "Tokelau Time"));
    pr.setProperty("Pacific/Honolulu", NLSUtils.getString(req, "HAWAII_STANDARD_TIME", "Hawaii Standard Time"));
    pr.setProperty("Pacific/Johnston", NLSUtils.getString(req, "HAWAII_STANDARD_TIME", "Hawaii Standard Time"));
    pr.setProperty("Pacific/Rarotonga", NLSUtils.getString(req, "COOK_IS__TIME", "Cook Is. Time"));
    pr.setProperty("Pacific/Tahiti", NLSUtils.getString(req, "TAHITI_TIME", "Tahiti Time"));
    pr.setProperty("SystemV/HST10", NLSUtils.getString(req, "HAWAII_STANDARD_TIME", "Hawaii Standard Time"));
    pr.setProperty("US/Aleutian", NLSUtils.getString(req, "HAWAII-ALEUTIAN_STANDARD_TIME", "Hawaii-Aleutian Standard Time"));
    pr.setProperty("US/Hawaii", NLSUtils.getString(req, "HAWAII_STANDARD_TIME", "Hawaii Standard Time"));
    // Worked example for a negative half-hour offset. A raw offset of -34200000 ms gives offseth
    // -9, padded to -09. The remainder of -1800000 ms gives 30 minutes, so the label reads
    // [GMT-09:30] Marquesas Time.
    pr.setProperty("Pacific/Marquesas", NLSUtils.getString(req, "MARQUESAS_TIME", "Marquesas Time"));
    // AST is looked up the same way as a region ID. Only the exact ID string matters, so it
    // contributes an Alaska Standard Time label when the JVM reports that ID and otherwise
    // contributes nothing.
    pr.setProperty("AST", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    pr.setProperty("America/Anchorage", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    pr.setProperty("America/Juneau", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    pr.setProperty("America/Nome", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    pr.setProperty("America/Yakutat", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    pr.setProperty("Pacific/Gambier", NLSUtils.getString(req, "GAMBIER_TIME", "Gambier Time"));
    pr.setProperty("SystemV/YST9", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    pr.setProperty("SystemV/YST9YDT", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    pr.setProperty("US/Alaska", NLSUtils.getString(req, "ALASKA_STANDARD_TIME", "Alaska Standard Time"));
    // From here through US/Pacific-New, every ID except Pacific/Pitcairn uses
    // PACIFIC_STANDARD_TIME. In the loop below, all of them that share a raw offset yield one
    // option, and its value is forced to America/Los_Angeles whichever of them comes first.
    pr.setProperty("America/Dawson", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("America/Ensenada", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("America/Los_Angeles", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("America/Tijuana", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("America/Vancouver", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("America/Whitehorse", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("Canada/Pacific", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("Canada/Yukon", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("Mexico/BajaNorte", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("PST", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("PST8PDT", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    // Pitcairn has its own key. At the same offset as the Pacific entries it still forms a
    // separate option, and that option keeps its own ID as value because no pinning branch covers
    // its label.
    pr.setProperty("Pacific/Pitcairn", NLSUtils.getString(req, "PITCAIRN_STANDARD_TIME", "Pitcairn Standard Time"));
    pr.setProperty("SystemV/PST8", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("SystemV/PST8PDT", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("US/Pacific", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    pr.setProperty("US/Pacific-New", NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"));
    // America/Phoenix, America/Hermosillo and US/Arizona share the Mountain key with
    // America/Denver. At a common raw offset they collapse into one option whose value is
    // America/Denver, regardless of which of them the loop reaches first.
    pr.setProperty("America/Boise", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Cambridge_Bay", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Chihuahua", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Dawson_Creek", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Denver", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Edmonton", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Hermosillo", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Inuvik", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Mazatlan", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Phoenix", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Shiprock", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("America/Yellowknife", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("Canada/Mountain", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("MST", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("MST7MDT", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("Mexico/BajaSur", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("Navajo", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("PNT", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("SystemV/MST7", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("SystemV/MST7MDT", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("US/Arizona", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    pr.setProperty("US/Mountain", NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME", "Mountain Standard Time"));
    // Central block. America/Havana and Cuba further down reuse CENTRAL_STANDARD_TIME. An entry
    // with this label at a raw offset of -6 hours maps to America/Chicago. At -5 hours it reaches
    // the branch that emits no option.
    pr.setProperty("America/Belize", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Cancun", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Chicago", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Costa_Rica", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/El_Salvador", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Guatemala", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Indiana/Knox", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Indiana/Petersburg", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Indiana/Vincennes", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    // America/Knox_IN and US/Indiana-Starke use the Eastern key, while America/Indiana/Knox just
    // above uses Central. The loop gives an Eastern label at -6 hours no option, so whether these
    // two entries show depends only on the raw offset the JVM reports for them.
    pr.setProperty("America/Knox_IN", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Managua", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Menominee", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Merida", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Mexico_City", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Monterrey", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/North_Dakota/Center", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/North_Dakota/New_Salem", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Rainy_River", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Rankin_Inlet", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Regina", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Swift_Current", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Tegucigalpa", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Winnipeg", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("CST", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("CST6CDT", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("Canada/Central", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("Canada/East-Saskatchewan", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("Canada/Saskatchewan", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    // Easter Is. Time is set for both Chile/EasterIsland and Pacific/Easter, so the two merge at a
    // shared offset. Galapagos has its own key and stays a separate label even under the same
    // offset.
    pr.setProperty("Chile/EasterIsland", NLSUtils.getString(req, "EASTER_IS__TIME", "Easter Is. Time"));
    pr.setProperty("Mexico/General", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("Pacific/Easter", NLSUtils.getString(req, "EASTER_IS__TIME", "Easter Is. Time"));
    pr.setProperty("Pacific/Galapagos", NLSUtils.getString(req, "GALAPAGOS_TIME", "Galapagos Time"));
    pr.setProperty("SystemV/CST6", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("SystemV/CST6CDT", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("US/Central", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("US/Indiana-Starke", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    // Colombia, Ecuador, Peru and Acre each have their own key. Within one offset group they
    // appear as separate options next to Eastern Standard Time, sorted by label text.
    pr.setProperty("America/Bogota", NLSUtils.getString(req, "COLOMBIA_TIME", "Colombia Time"));
    pr.setProperty("America/Cayman", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Coral_Harbour", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Detroit", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Eirunepe", NLSUtils.getString(req, "ACRE_TIME", "Acre Time"));
    pr.setProperty("America/Fort_Wayne", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Grand_Turk", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Guayaquil", NLSUtils.getString(req, "ECUADOR_TIME", "Ecuador Time"));
    // At a raw offset of -5 hours, this ID and Cuba produce "[GMT-05:00] Central Standard Time",
    // which the loop drops. If the loop kept it, that label would sit in the same group as the
    // Eastern option.
    pr.setProperty("America/Havana", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("America/Indiana/Indianapolis", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Indiana/Marengo", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Indiana/Vevay", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Indianapolis", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Iqaluit", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Jamaica", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Kentucky/Louisville", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Kentucky/Monticello", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Lima", NLSUtils.getString(req, "PERU_TIME", "Peru Time"));
    pr.setProperty("America/Louisville", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Montreal", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Nassau", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/New_York", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Nipigon", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Panama", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Pangnirtung", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Port-au-Prince", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Porto_Acre", NLSUtils.getString(req, "ACRE_TIME", "Acre Time"));
    pr.setProperty("America/Rio_Branco", NLSUtils.getString(req, "ACRE_TIME", "Acre Time"));
    pr.setProperty("America/Thunder_Bay", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("America/Toronto", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("Brazil/Acre", NLSUtils.getString(req, "ACRE_TIME", "Acre Time"));
    pr.setProperty("Canada/Eastern", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("Cuba", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"));
    pr.setProperty("EST", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("EST5EDT", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("IET", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("Jamaica", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("SystemV/EST5", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("SystemV/EST5EDT", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("US/East-Indiana", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("US/Eastern", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    pr.setProperty("US/Michigan", NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"));
    // Atlantic block. Several IDs here carry other keys (Paraguay, Amazon, Venezuela, Guyana,
    // Bolivia, Chile, Falkland), so each of those becomes its own label inside whichever offset
    // group its raw offset selects.
    pr.setProperty("America/Anguilla", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Antigua", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Aruba", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Asuncion", NLSUtils.getString(req, "PARAGUAY_TIME", "Paraguay Time"));
    pr.setProperty("America/Barbados", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Boa_Vista", NLSUtils.getString(req, "AMAZON_TIME", "Amazon Time"));
    pr.setProperty("America/Campo_Grande", NLSUtils.getString(req, "AMAZON_TIME", "Amazon Time"));
    pr.setProperty("America/Caracas", NLSUtils.getString(req, "VENEZUELA_TIME", "Venezuela Time"));
    pr.setProperty("America/Cuiaba", NLSUtils.getString(req, "AMAZON_TIME", "Amazon Time"));
    pr.setProperty("America/Curacao", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Dominica", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Glace_Bay", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Goose_Bay", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Grenada", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Guadeloupe", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Guyana", NLSUtils.getString(req, "GUYANA_TIME", "Guyana Time"));
    pr.setProperty("America/Halifax", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/La_Paz", NLSUtils.getString(req, "BOLIVIA_TIME", "Bolivia Time"));
    pr.setProperty("America/Manaus", NLSUtils.getString(req, "AMAZON_TIME", "Amazon Time"));
    pr.setProperty("America/Martinique", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Moncton", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Montserrat", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Port_of_Spain", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Porto_Velho", NLSUtils.getString(req, "AMAZON_TIME", "Amazon Time"));
    pr.setProperty("America/Puerto_Rico", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Santiago", NLSUtils.getString(req, "CHILE_TIME", "Chile Time"));
    pr.setProperty("America/Santo_Domingo", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/St_Kitts", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/St_Lucia", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/St_Thomas", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/St_Vincent", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Thule", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Tortola", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("America/Virgin", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("Antarctica/Palmer", NLSUtils.getString(req, "CHILE_TIME", "Chile Time"));
    pr.setProperty("Atlantic/Bermuda", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("Atlantic/Stanley", NLSUtils.getString(req, "FALKLAND_IS__TIME", "Falkland Is. Time"));
    pr.setProperty("Brazil/West", NLSUtils.getString(req, "AMAZON_TIME", "Amazon Time"));
    pr.setProperty("Canada/Atlantic", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("Chile/Continental", NLSUtils.getString(req, "CHILE_TIME", "Chile Time"));
    pr.setProperty("PRT", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("SystemV/AST4", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    pr.setProperty("SystemV/AST4ADT", NLSUtils.getString(req, "ATLANTIC_STANDARD_TIME", "Atlantic Standard Time"));
    // Newfoundland is the first half-hour case in the table. A raw offset of -12600000 ms (3.5
    // hours) produces the label [GMT-03:30] Newfoundland Standard Time, as traced at the offset
    // arithmetic below. CNT and Canada/Newfoundland merge into that same label when their offsets
    // match.
    pr.setProperty("America/St_Johns", NLSUtils.getString(req, "NEWFOUNDLAND_STANDARD_TIME", "Newfoundland Standard Time"));
    pr.setProperty("CNT", NLSUtils.getString(req, "NEWFOUNDLAND_STANDARD_TIME", "Newfoundland Standard Time"));
    pr.setProperty("Canada/Newfoundland", NLSUtils.getString(req, "NEWFOUNDLAND_STANDARD_TIME", "Newfoundland Standard Time"));
    pr.setProperty("AGT", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Araguaina", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("America/Argentina/Buenos_Aires", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/Catamarca", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/ComodRivadavia", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/Cordoba", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/Jujuy", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/La_Rioja", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/Mendoza", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/Rio_Gallegos", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/San_Juan", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/Tucuman", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Argentina/Ushuaia", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Bahia", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("America/Belem", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("America/Buenos_Aires", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Catamarca", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Cayenne", NLSUtils.getString(req, "FRENCH_GUIANA_TIME", "French Guiana Time"));
    pr.setProperty("America/Cordoba", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Fortaleza", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    // Western and Eastern Greenland, Pierre & Miquelon, Uruguay, Suriname, French Guiana and
    // Rothera each have a distinct key. Each gives its own option in its offset group, holding the
    // first ID that produced that label.
    pr.setProperty("America/Godthab", NLSUtils.getString(req, "WESTERN_GREENLAND_TIME", "Western Greenland Time"));
    pr.setProperty("America/Jujuy", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Maceio", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("America/Mendoza", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Miquelon", NLSUtils.getString(req, "PIERRE_MIQUELON_STANDARD_TIME", "Pierre & Miquelon Standard Time"));
    pr.setProperty("America/Montevideo", NLSUtils.getString(req, "URUGUAY_TIME", "Uruguay Time"));
    pr.setProperty("America/Paramaribo", NLSUtils.getString(req, "SURINAME_TIME", "Suriname Time"));
    pr.setProperty("America/Recife", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("America/Rosario", NLSUtils.getString(req, "ARGENTINE_TIME", "Argentine Time"));
    pr.setProperty("America/Sao_Paulo", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("Antarctica/Rothera", NLSUtils.getString(req, "ROTHERA_TIME", "Rothera Time"));
    pr.setProperty("BET", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("Brazil/East", NLSUtils.getString(req, "BRASILIA_TIME", "Brasilia Time"));
    pr.setProperty("America/Noronha", NLSUtils.getString(req, "FERNANDO_DE_NORONHA_TIME", "Fernando de Noronha Time"));
    pr.setProperty("Atlantic/South_Georgia", NLSUtils.getString(req, "SOUTH_GEORGIA_STANDARD_TIME", "South Georgia Standard Time"));
    pr.setProperty("Brazil/DeNoronha", NLSUtils.getString(req, "FERNANDO_DE_NORONHA_TIME", "Fernando de Noronha Time"));
    pr.setProperty("America/Scoresbysund", NLSUtils.getString(req, "EASTERN_GREENLAND_TIME", "Eastern Greenland Time"));
    pr.setProperty("Atlantic/Azores", NLSUtils.getString(req, "AZORES_TIME", "Azores Time"));
    pr.setProperty("Atlantic/Cape_Verde", NLSUtils.getString(req, "CAPE_VERDE_TIME", "Cape Verde Time"));
    // Greenwich Mean Time, Coordinated Universal Time and Western European Time are three separate
    // keys. IDs that share a raw offset can still yield up to three labels in that offset group,
    // ordered by label text.
    pr.setProperty("Africa/Abidjan", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Accra", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Bamako", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Banjul", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Bissau", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Casablanca", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("Africa/Conakry", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Dakar", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/El_Aaiun", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("Africa/Freetown", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Lome", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Monrovia", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Nouakchott", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Ouagadougou", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Sao_Tome", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Africa/Timbuktu", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("America/Danmarkshavn", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Atlantic/Canary", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("Atlantic/Faeroe", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("Atlantic/Madeira", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("Atlantic/Reykjavik", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Atlantic/St_Helena", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Eire", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Etc/Greenwich", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    // UCT, UTC, Universal, Zulu and the Etc/ variants share one key. Because their raw offset is
    // 0, they collapse into one option: offseth 0 pads to 00, the non-negative branch adds the
    // plus sign, and the minutes are :00, giving [GMT+00:00] Coordinated Universal Time.
    pr.setProperty("Etc/UCT", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    pr.setProperty("Etc/UTC", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    pr.setProperty("Etc/Universal", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    pr.setProperty("Etc/Zulu", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    pr.setProperty("Europe/Belfast", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Europe/Dublin", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Europe/Lisbon", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("Europe/London", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("GB", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("GB-Eire", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("GMT", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Greenwich", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Iceland", NLSUtils.getString(req, "GREENWICH_MEAN_TIME", "Greenwich Mean Time"));
    pr.setProperty("Portugal", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("UCT", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    pr.setProperty("UTC", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    pr.setProperty("Universal", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    pr.setProperty("WET", NLSUtils.getString(req, "WESTERN_EUROPEAN_TIME", "Western European Time"));
    pr.setProperty("Zulu", NLSUtils.getString(req, "COORDINATED_UNIVERSAL_TIME", "Coordinated Universal Time"));
    // Central European entries. MET uses a separate key (Middle Europe Time), so it forms its own
    // label even when its raw offset equals that of the CET group.
    pr.setProperty("Africa/Algiers", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Africa/Bangui", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Brazzaville", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Ceuta", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Africa/Douala", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Kinshasa", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Lagos", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Libreville", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Luanda", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Malabo", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Ndjamena", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Niamey", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Porto-Novo", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Africa/Tunis", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Africa/Windhoek", NLSUtils.getString(req, "WESTERN_AFRICAN_TIME", "Western African Time"));
    pr.setProperty("Arctic/Longyearbyen", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Atlantic/Jan_Mayen", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("CET", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("ECT", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Amsterdam", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Andorra", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Belgrade", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Berlin", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Bratislava", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Brussels", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Budapest", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Copenhagen", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Gibraltar", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Ljubljana", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Luxembourg", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Madrid", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Malta", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Monaco", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Oslo", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Paris", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Prague", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Rome", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/San_Marino", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Sarajevo", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Skopje", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Stockholm", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Tirane", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Vaduz", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Vatican", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Vienna", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Warsaw", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Zagreb", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("Europe/Zurich", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    pr.setProperty("MET", NLSUtils.getString(req, "MIDDLE_EUROPE_TIME", "Middle Europe Time"));
    pr.setProperty("Poland", NLSUtils.getString(req, "CENTRAL_EUROPEAN_TIME", "Central European Time"));
    // ART is an Eastern European ID here, unlike the Argentine entries above. Only the table value
    // decides an ID's label, not any resemblance between the ID and other names.
    pr.setProperty("ART", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Africa/Blantyre", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("Africa/Bujumbura", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("Africa/Cairo", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Africa/Gaborone", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("Africa/Harare", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    // South Africa Standard Time and Central African Time are distinct keys. IDs at the same raw
    // offset therefore produce two options instead of one, plus Eastern European and Israel labels
    // if those share the offset too.
    pr.setProperty("Africa/Johannesburg", NLSUtils.getString(req, "SOUTH_AFRICA_STANDARD_TIME", "South Africa Standard Time"));
    pr.setProperty("Africa/Kigali", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("Africa/Lubumbashi", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("Africa/Lusaka", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("Africa/Maputo", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("Africa/Maseru", NLSUtils.getString(req, "SOUTH_AFRICA_STANDARD_TIME", "South Africa Standard Time"));
    pr.setProperty("Africa/Mbabane", NLSUtils.getString(req, "SOUTH_AFRICA_STANDARD_TIME", "South Africa Standard Time"));
    pr.setProperty("Africa/Tripoli", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Asia/Amman", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Asia/Beirut", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Asia/Damascus", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Asia/Gaza", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Asia/Istanbul", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Asia/Jerusalem", NLSUtils.getString(req, "ISRAEL_STANDARD_TIME", "Israel Standard Time"));
    pr.setProperty("Asia/Nicosia", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Asia/Tel_Aviv", NLSUtils.getString(req, "ISRAEL_STANDARD_TIME", "Israel Standard Time"));
    pr.setProperty("CAT", NLSUtils.getString(req, "CENTRAL_AFRICAN_TIME", "Central African Time"));
    pr.setProperty("EET", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Egypt", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Athens", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Bucharest", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Chisinau", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Helsinki", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Istanbul", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Kaliningrad", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Kiev", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Mariehamn", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Minsk", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Nicosia", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Riga", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Simferopol", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Sofia", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Tallinn", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Tiraspol", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Uzhgorod", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Vilnius", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Europe/Zaporozhye", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Israel", NLSUtils.getString(req, "ISRAEL_STANDARD_TIME", "Israel Standard Time"));
    pr.setProperty("Libya", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    pr.setProperty("Turkey", NLSUtils.getString(req, "EASTERN_EUROPEAN_TIME", "Eastern European Time"));
    // The Eastern African, Arabia, Syowa and Moscow keys can all fall under one offset. Each
    // distinct label there is one option, and IDs repeating a label, such as Africa/Nairobi and
    // EAT, merge into the first one met.
    pr.setProperty("Africa/Addis_Ababa", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Africa/Asmera", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Africa/Dar_es_Salaam", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Africa/Djibouti", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Africa/Kampala", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Africa/Khartoum", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Africa/Mogadishu", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Africa/Nairobi", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Antarctica/Syowa", NLSUtils.getString(req, "SYOWA_TIME", "Syowa Time"));
    pr.setProperty("Asia/Aden", NLSUtils.getString(req, "ARABIA_STANDARD_TIME", "Arabia Standard Time"));
    pr.setProperty("Asia/Baghdad", NLSUtils.getString(req, "ARABIA_STANDARD_TIME", "Arabia Standard Time"));
    pr.setProperty("Asia/Bahrain", NLSUtils.getString(req, "ARABIA_STANDARD_TIME", "Arabia Standard Time"));
    pr.setProperty("Asia/Kuwait", NLSUtils.getString(req, "ARABIA_STANDARD_TIME", "Arabia Standard Time"));
    pr.setProperty("Asia/Qatar", NLSUtils.getString(req, "ARABIA_STANDARD_TIME", "Arabia Standard Time"));
    pr.setProperty("Asia/Riyadh", NLSUtils.getString(req, "ARABIA_STANDARD_TIME", "Arabia Standard Time"));
    pr.setProperty("EAT", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Europe/Moscow", NLSUtils.getString(req, "MOSCOW_STANDARD_TIME", "Moscow Standard Time"));
    pr.setProperty("Indian/Antananarivo", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Indian/Comoro", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("Indian/Mayotte", NLSUtils.getString(req, "EASTERN_AFRICAN_TIME", "Eastern African Time"));
    pr.setProperty("W-SU", NLSUtils.getString(req, "MOSCOW_STANDARD_TIME", "Moscow Standard Time"));
    // Worked example for a positive half-hour offset. A raw offset of 12600000 ms gives offseth 3,
    // padded to 03, and a remainder of 1800000 ms, which is 30 minutes, so the label is
    // [GMT+03:30] Iran Standard Time.
    pr.setProperty("Asia/Tehran", NLSUtils.getString(req, "IRAN_STANDARD_TIME", "Iran Standard Time"));
    pr.setProperty("Iran", NLSUtils.getString(req, "IRAN_STANDARD_TIME", "Iran Standard Time"));
    pr.setProperty("Asia/Baku", NLSUtils.getString(req, "AZERBAIJAN_TIME", "Azerbaijan Time"));
    pr.setProperty("Asia/Dubai", NLSUtils.getString(req, "GULF_STANDARD_TIME", "Gulf Standard Time"));
    pr.setProperty("Asia/Muscat", NLSUtils.getString(req, "GULF_STANDARD_TIME", "Gulf Standard Time"));
    pr.setProperty("Asia/Tbilisi", NLSUtils.getString(req, "GEORGIA_TIME", "Georgia Time"));
    pr.setProperty("Asia/Yerevan", NLSUtils.getString(req, "ARMENIA_TIME", "Armenia Time"));
    pr.setProperty("Europe/Samara", NLSUtils.getString(req, "SAMARA_TIME", "Samara Time"));
    pr.setProperty("Indian/Mahe", NLSUtils.getString(req, "SEYCHELLES_TIME", "Seychelles Time"));
    pr.setProperty("Indian/Mauritius", NLSUtils.getString(req, "MAURITIUS_TIME", "Mauritius Time"));
    pr.setProperty("Indian/Reunion", NLSUtils.getString(req, "REUNION_TIME", "Reunion Time"));
    // NET shares ARMENIA_TIME with Asia/Yerevan, and PLT below shares PAKISTAN_TIME with
    // Asia/Karachi. Those pairs merge only when their raw offsets are the same.
    pr.setProperty("NET", NLSUtils.getString(req, "ARMENIA_TIME", "Armenia Time"));
    pr.setProperty("Asia/Kabul", NLSUtils.getString(req, "AFGHANISTAN_TIME", "Afghanistan Time"));
    pr.setProperty("Asia/Aqtau", NLSUtils.getString(req, "AQTAU_TIME", "Aqtau Time"));
    pr.setProperty("Asia/Aqtobe", NLSUtils.getString(req, "AQTOBE_TIME", "Aqtobe Time"));
    pr.setProperty("Asia/Ashgabat", NLSUtils.getString(req, "TURKMENISTAN_TIME", "Turkmenistan Time"));
    pr.setProperty("Asia/Ashkhabad", NLSUtils.getString(req, "TURKMENISTAN_TIME", "Turkmenistan Time"));
    pr.setProperty("Asia/Dushanbe", NLSUtils.getString(req, "TAJIKISTAN_TIME", "Tajikistan Time"));
    pr.setProperty("Asia/Karachi", NLSUtils.getString(req, "PAKISTAN_TIME", "Pakistan Time"));
    pr.setProperty("Asia/Oral", NLSUtils.getString(req, "ORAL_TIME", "Oral Time"));
    pr.setProperty("Asia/Samarkand", NLSUtils.getString(req, "UZBEKISTAN_TIME", "Uzbekistan Time"));
    pr.setProperty("Asia/Tashkent", NLSUtils.getString(req, "UZBEKISTAN_TIME", "Uzbekistan Time"));
    pr.setProperty("Asia/Yekaterinburg", NLSUtils.getString(req, "YEKATERINBURG_TIME", "Yekaterinburg Time"));
    pr.setProperty("Indian/Kerguelen", NLSUtils.getString(req, "FRENCH_SOUTHERN_ANTARCTIC_LANDS_TIME", "French Southern & Antarctic Lands Time"));
    pr.setProperty("Indian/Maldives", NLSUtils.getString(req, "MALDIVES_TIME", "Maldives Time"));
    pr.setProperty("PLT", NLSUtils.getString(req, "PAKISTAN_TIME", "Pakistan Time"));
    // Worked example: 19800000 ms / 3600000 = 5, and the remainder of 1800000 ms is 30 minutes.
    // Asia/Calcutta and IST both give [GMT+05:30] India Standard Time. Asia/Kolkata is not a key,
    // so if the JVM reports that ID it is skipped.
    pr.setProperty("Asia/Calcutta", NLSUtils.getString(req, "INDIA_STANDARD_TIME", "India Standard Time"));
    pr.setProperty("Asia/Colombo", NLSUtils.getString(req, "SRI_LANKA_TIME", "Sri Lanka Time"));
    pr.setProperty("IST", NLSUtils.getString(req, "INDIA_STANDARD_TIME", "India Standard Time"));
    // A 45-minute offset works the same way. 20700000 ms gives 5 hours with 2700000 ms left, which
    // is 45 minutes, so the label is [GMT+05:45] Nepal Time. Non-zero minutes are printed as
    // computed, without padding.
    pr.setProperty("Asia/Katmandu", NLSUtils.getString(req, "NEPAL_TIME", "Nepal Time"));
    pr.setProperty("Antarctica/Mawson", NLSUtils.getString(req, "MAWSON_TIME", "Mawson Time"));
    pr.setProperty("Antarctica/Vostok", NLSUtils.getString(req, "VOSTOK_TIME", "Vostok Time"));
    pr.setProperty("Asia/Almaty", NLSUtils.getString(req, "ALMA-ATA_TIME", "Alma-Ata Time"));
    pr.setProperty("Asia/Bishkek", NLSUtils.getString(req, "KIRGIZSTAN_TIME", "Kirgizstan Time"));
    pr.setProperty("Asia/Dacca", NLSUtils.getString(req, "BANGLADESH_TIME", "Bangladesh Time"));
    pr.setProperty("Asia/Dhaka", NLSUtils.getString(req, "BANGLADESH_TIME", "Bangladesh Time"));
    pr.setProperty("Asia/Novosibirsk", NLSUtils.getString(req, "NOVOSIBIRSK_TIME", "Novosibirsk Time"));
    pr.setProperty("Asia/Omsk", NLSUtils.getString(req, "OMSK_TIME", "Omsk Time"));
    pr.setProperty("Asia/Qyzylorda", NLSUtils.getString(req, "QYZYLORDA_TIME", "Qyzylorda Time"));
    pr.setProperty("Asia/Thimbu", NLSUtils.getString(req, "BHUTAN_TIME", "Bhutan Time"));
    pr.setProperty("Asia/Thimphu", NLSUtils.getString(req, "BHUTAN_TIME", "Bhutan Time"));
    pr.setProperty("BST", NLSUtils.getString(req, "BANGLADESH_TIME", "Bangladesh Time"));
    pr.setProperty("Indian/Chagos", NLSUtils.getString(req, "INDIAN_OCEAN_TERRITORY_TIME", "Indian Ocean Territory Time"));
    // Myanmar and Cocos Islands have separate keys. At a shared raw offset such as 23400000 ms
    // (6h30m) they form two options in one group, both prefixed [GMT+06:30].
    pr.setProperty("Asia/Rangoon", NLSUtils.getString(req, "MYANMAR_TIME", "Myanmar Time"));
    pr.setProperty("Indian/Cocos", NLSUtils.getString(req, "COCOS_ISLANDS_TIME", "Cocos Islands Time"));
    pr.setProperty("Antarctica/Davis", NLSUtils.getString(req, "DAVIS_TIME", "Davis Time"));
    pr.setProperty("Asia/Bangkok", NLSUtils.getString(req, "INDOCHINA_TIME", "Indochina Time"));
    pr.setProperty("Asia/Hovd", NLSUtils.getString(req, "HOVD_TIME", "Hovd Time"));
    pr.setProperty("Asia/Jakarta", NLSUtils.getString(req, "WEST_INDONESIA_TIME", "West Indonesia Time"));
    pr.setProperty("Asia/Krasnoyarsk", NLSUtils.getString(req, "KRASNOYARSK_TIME", "Krasnoyarsk Time"));
    pr.setProperty("Asia/Phnom_Penh", NLSUtils.getString(req, "INDOCHINA_TIME", "Indochina Time"));
    pr.setProperty("Asia/Pontianak", NLSUtils.getString(req, "WEST_INDONESIA_TIME", "West Indonesia Time"));
    pr.setProperty("Asia/Saigon", NLSUtils.getString(req, "INDOCHINA_TIME", "Indochina Time"));
    pr.setProperty("Asia/Vientiane", NLSUtils.getString(req, "INDOCHINA_TIME", "Indochina Time"));
    pr.setProperty("Indian/Christmas", NLSUtils.getString(req, "CHRISTMAS_ISLAND_TIME", "Christmas Island Time"));
    pr.setProperty("VST", NLSUtils.getString(req, "INDOCHINA_TIME", "Indochina Time"));
    // Antarctica/Casey shares the Western Australia key with Australia/Perth. They merge only if
    // the JVM gives them the same raw offset. Otherwise each offset group shows its own copy of
    // the name behind a different prefix.
    pr.setProperty("Antarctica/Casey", NLSUtils.getString(req, "WESTERN_STANDARD_TIME_(AUSTRALIA)", "Western Standard Time (Australia)"));
    pr.setProperty("Asia/Brunei", NLSUtils.getString(req, "BRUNEI_TIME", "Brunei Time"));
    pr.setProperty("Asia/Chongqing", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Asia/Chungking", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Asia/Harbin", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    // China Standard Time covers many IDs, including Asia/Taipei and the Macao/Macau pair, while
    // Hong Kong, Malaysia, Singapore and the Philippines have separate keys. The CST label
    // collapses to one option holding whichever of its IDs comes first.
    pr.setProperty("Asia/Hong_Kong", NLSUtils.getString(req, "HONG_KONG_TIME", "Hong Kong Time"));
    pr.setProperty("Asia/Irkutsk", NLSUtils.getString(req, "IRKUTSK_TIME", "Irkutsk Time"));
    pr.setProperty("Asia/Kashgar", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Asia/Kuala_Lumpur", NLSUtils.getString(req, "MALAYSIA_TIME", "Malaysia Time"));
    pr.setProperty("Asia/Kuching", NLSUtils.getString(req, "MALAYSIA_TIME", "Malaysia Time"));
    pr.setProperty("Asia/Macao", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Asia/Macau", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Asia/Makassar", NLSUtils.getString(req, "CENTRAL_INDONESIA_TIME", "Central Indonesia Time"));
    pr.setProperty("Asia/Manila", NLSUtils.getString(req, "PHILIPPINES_TIME", "Philippines Time"));
    pr.setProperty("Asia/Shanghai", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Asia/Singapore", NLSUtils.getString(req, "SINGAPORE_TIME", "Singapore Time"));
    pr.setProperty("Asia/Taipei", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Asia/Ujung_Pandang", NLSUtils.getString(req, "CENTRAL_INDONESIA_TIME", "Central Indonesia Time"));
    pr.setProperty("Asia/Ulaanbaatar", NLSUtils.getString(req, "ULAANBAATAR_TIME", "Ulaanbaatar Time"));
    pr.setProperty("Asia/Ulan_Bator", NLSUtils.getString(req, "ULAANBAATAR_TIME", "Ulaanbaatar Time"));
    pr.setProperty("Asia/Urumqi", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Australia/Perth", NLSUtils.getString(req, "WESTERN_STANDARD_TIME_(AUSTRALIA)", "Western Standard Time (Australia)"));
    pr.setProperty("Australia/West", NLSUtils.getString(req, "WESTERN_STANDARD_TIME_(AUSTRALIA)", "Western Standard Time (Australia)"));
    pr.setProperty("CTT", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Hongkong", NLSUtils.getString(req, "HONG_KONG_TIME", "Hong Kong Time"));
    pr.setProperty("PRC", NLSUtils.getString(req, "CHINA_STANDARD_TIME", "China Standard Time"));
    pr.setProperty("Singapore", NLSUtils.getString(req, "SINGAPORE_TIME", "Singapore Time"));
    pr.setProperty("Asia/Choibalsan", NLSUtils.getString(req, "CHOIBALSAN_TIME", "Choibalsan Time"));
    pr.setProperty("Asia/Dili", NLSUtils.getString(req, "EAST_TIMOR_TIME", "East Timor Time"));
    pr.setProperty("Asia/Jayapura", NLSUtils.getString(req, "EAST_INDONESIA_TIME", "East Indonesia Time"));
    pr.setProperty("Asia/Pyongyang", NLSUtils.getString(req, "KOREA_STANDARD_TIME", "Korea Standard Time"));
    pr.setProperty("Asia/Seoul", NLSUtils.getString(req, "KOREA_STANDARD_TIME", "Korea Standard Time"));
    pr.setProperty("Asia/Tokyo", NLSUtils.getString(req, "JAPAN_STANDARD_TIME", "Japan Standard Time"));
    pr.setProperty("Asia/Yakutsk", NLSUtils.getString(req, "YAKUTSK_TIME", "Yakutsk Time"));
    pr.setProperty("JST", NLSUtils.getString(req, "JAPAN_STANDARD_TIME", "Japan Standard Time"));
    pr.setProperty("Japan", NLSUtils.getString(req, "JAPAN_STANDARD_TIME", "Japan Standard Time"));
    pr.setProperty("Pacific/Palau", NLSUtils.getString(req, "PALAU_TIME", "Palau Time"));
    pr.setProperty("ROK", NLSUtils.getString(req, "KOREA_STANDARD_TIME", "Korea Standard Time"));
    // The Australian keys include the state in the name, e.g. Northern Territory, South Australia,
    // New South Wales, Queensland, Tasmania and Victoria. IDs at the same offset still yield one
    // option per state label.
    pr.setProperty("ACT", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME_(NORTHERN_TERRITORY)", "Central Standard Time (Northern Territory)"));
    pr.setProperty("Australia/Adelaide", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME_(SOUTH_AUSTRALIA)", "Central Standard Time (South Australia)"));
    pr.setProperty("Australia/Broken_Hill", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME_(SOUTH_AUSTRALIA/NEW_SOUTH_WALES)", "Central Standard Time (South Australia/New South Wales)"));
    pr.setProperty("Australia/Darwin", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME_(NORTHERN_TERRITORY)", "Central Standard Time (Northern Territory)"));
    pr.setProperty("Australia/North", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME_(NORTHERN_TERRITORY)", "Central Standard Time (Northern Territory)"));
    pr.setProperty("Australia/South", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME_(SOUTH_AUSTRALIA)", "Central Standard Time (South Australia)"));
    pr.setProperty("Australia/Yancowinna", NLSUtils.getString(req, "CENTRAL_STANDARD_TIME_(SOUTH_AUSTRALIA/NEW_SOUTH_WALES)", "Central Standard Time (South Australia/New South Wales)"));
    pr.setProperty("AET", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(NEW_SOUTH_WALES)", "Eastern Standard Time (New South Wales)"));
    pr.setProperty("Antarctica/DumontDUrville", NLSUtils.getString(req, "DUMONT-D'URVILLE_TIME", "Dumont-d'Urville Time"));
    pr.setProperty("Asia/Sakhalin", NLSUtils.getString(req, "SAKHALIN_TIME", "Sakhalin Time"));
    pr.setProperty("Asia/Vladivostok", NLSUtils.getString(req, "VLADIVOSTOK_TIME", "Vladivostok Time"));
    pr.setProperty("Australia/ACT", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(NEW_SOUTH_WALES)", "Eastern Standard Time (New South Wales)"));
    pr.setProperty("Australia/Brisbane", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(QUEENSLAND)", "Eastern Standard Time (Queensland)"));
    pr.setProperty("Australia/Canberra", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(NEW_SOUTH_WALES)", "Eastern Standard Time (New South Wales)"));
    pr.setProperty("Australia/Currie", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(NEW_SOUTH_WALES)", "Eastern Standard Time (New South Wales)"));
    pr.setProperty("Australia/Hobart", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(TASMANIA)", "Eastern Standard Time (Tasmania)"));
    pr.setProperty("Australia/Lindeman", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(QUEENSLAND)", "Eastern Standard Time (Queensland)"));
    pr.setProperty("Australia/Melbourne", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(VICTORIA)", "Eastern Standard Time (Victoria)"));
    pr.setProperty("Australia/NSW", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(NEW_SOUTH_WALES)", "Eastern Standard Time (New South Wales)"));
    pr.setProperty("Australia/Queensland", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(QUEENSLAND)", "Eastern Standard Time (Queensland)"));
    pr.setProperty("Australia/Sydney", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(NEW_SOUTH_WALES)", "Eastern Standard Time (New South Wales)"));
    pr.setProperty("Australia/Tasmania", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(TASMANIA)", "Eastern Standard Time (Tasmania)"));
    pr.setProperty("Australia/Victoria", NLSUtils.getString(req, "EASTERN_STANDARD_TIME_(VICTORIA)", "Eastern Standard Time (Victoria)"));
    pr.setProperty("Pacific/Guam", NLSUtils.getString(req, "CHAMORRO_STANDARD_TIME", "Chamorro Standard Time"));
    pr.setProperty("Pacific/Port_Moresby", NLSUtils.getString(req, "PAPUA_NEW_GUINEA_TIME", "Papua New Guinea Time"));
    pr.setProperty("Pacific/Saipan", NLSUtils.getString(req, "CHAMORRO_STANDARD_TIME", "Chamorro Standard Time"));
    pr.setProperty("Pacific/Truk", NLSUtils.getString(req, "TRUK_TIME", "Truk Time"));
    pr.setProperty("Pacific/Yap", NLSUtils.getString(req, "YAP_TIME", "Yap Time"));
    // Australia/LHI and Australia/Lord_Howe share one key and merge when their raw offsets match.
    // The label text is exactly what the lookup returns for that key.
    pr.setProperty("Australia/LHI", NLSUtils.getString(req, "LOAD_HOWE_STANDARD_TIME", "Load Howe Standard Time"));
    pr.setProperty("Australia/Lord_Howe", NLSUtils.getString(req, "LOAD_HOWE_STANDARD_TIME", "Load Howe Standard Time"));
    pr.setProperty("Asia/Magadan", NLSUtils.getString(req, "MAGADAN_TIME", "Magadan Time"));
    pr.setProperty("Pacific/Efate", NLSUtils.getString(req, "VANUATU_TIME", "Vanuatu Time"));
    pr.setProperty("Pacific/Guadalcanal", NLSUtils.getString(req, "SOLOMON_IS__TIME", "Solomon Is. Time"));
    pr.setProperty("Pacific/Kosrae", NLSUtils.getString(req, "KOSRAE_TIME", "Kosrae Time"));
    pr.setProperty("Pacific/Noumea", NLSUtils.getString(req, "NEW_CALEDONIA_TIME", "New Caledonia Time"));
    pr.setProperty("Pacific/Ponape", NLSUtils.getString(req, "PONAPE_TIME", "Ponape Time"));
    pr.setProperty("SST", NLSUtils.getString(req, "SOLOMON_IS__TIME", "Solomon Is. Time"));
    pr.setProperty("Pacific/Norfolk", NLSUtils.getString(req, "NORFOLK_TIME", "Norfolk Time"));
    // NST here belongs to the New Zealand group, and CNT above is the Newfoundland ID. Each ID is
    // read only through its table value.
    pr.setProperty("Antarctica/McMurdo", NLSUtils.getString(req, "NEW_ZEALAND_STANDARD_TIME", "New Zealand Standard Time"));
    pr.setProperty("Antarctica/South_Pole", NLSUtils.getString(req, "NEW_ZEALAND_STANDARD_TIME", "New Zealand Standard Time"));
    pr.setProperty("Asia/Anadyr", NLSUtils.getString(req, "ANADYR_TIME", "Anadyr Time"));
    pr.setProperty("Asia/Kamchatka", NLSUtils.getString(req, "PETROPAVLOVSK-KAMCHATSKI_TIME", "Petropavlovsk-Kamchatski Time"));
    pr.setProperty("Kwajalein", NLSUtils.getString(req, "MARSHALL_ISLANDS_TIME", "Marshall Islands Time"));
    pr.setProperty("NST", NLSUtils.getString(req, "NEW_ZEALAND_STANDARD_TIME", "New Zealand Standard Time"));
    pr.setProperty("NZ", NLSUtils.getString(req, "NEW_ZEALAND_STANDARD_TIME", "New Zealand Standard Time"));
    pr.setProperty("Pacific/Auckland", NLSUtils.getString(req, "NEW_ZEALAND_STANDARD_TIME", "New Zealand Standard Time"));
    pr.setProperty("Pacific/Fiji", NLSUtils.getString(req, "FIJI_TIME", "Fiji Time"));
    pr.setProperty("Pacific/Funafuti", NLSUtils.getString(req, "TUVALU_TIME", "Tuvalu Time"));
    pr.setProperty("Pacific/Kwajalein", NLSUtils.getString(req, "MARSHALL_ISLANDS_TIME", "Marshall Islands Time"));
    pr.setProperty("Pacific/Majuro", NLSUtils.getString(req, "MARSHALL_ISLANDS_TIME", "Marshall Islands Time"));
    pr.setProperty("Pacific/Nauru", NLSUtils.getString(req, "NAURU_TIME", "Nauru Time"));
    pr.setProperty("Pacific/Tarawa", NLSUtils.getString(req, "GILBERT_IS__TIME", "Gilbert Is. Time"));
    pr.setProperty("Pacific/Wake", NLSUtils.getString(req, "WAKE_TIME", "Wake Time"));
    pr.setProperty("Pacific/Wallis", NLSUtils.getString(req, "WALLIS_FUTUNA_TIME", "Wallis & Futuna Time"));
    // Worked example for a two-digit hour. 45900000 ms / 3600000 = 12 with 2700000 ms left, which
    // is 45 minutes. Hours of 10 or more are not padded, so the label is [GMT+12:45] Chatham
    // Standard Time.
    pr.setProperty("NZ-CHAT", NLSUtils.getString(req, "CHATHAM_STANDARD_TIME", "Chatham Standard Time"));
    pr.setProperty("Pacific/Chatham", NLSUtils.getString(req, "CHATHAM_STANDARD_TIME", "Chatham Standard Time"));
    pr.setProperty("Pacific/Enderbury", NLSUtils.getString(req, "PHOENIX_IS__TIME", "Phoenix Is. Time"));
    pr.setProperty("Pacific/Tongatapu", NLSUtils.getString(req, "TONGA_TIME", "Tonga Time"));
    // Last table entry. From here on the table is only read, through getProperty, and never
    // changed.
    pr.setProperty("Pacific/Kiritimati", NLSUtils.getString(req, "LINE_IS__TIME", "Line Is. Time"));

    // One drop-down collects all options. Its name is set to job_tz, and each option added below
    // carries a zone ID as its value and the bracketed label as its text.
    ChoiceBean tzBean = new ChoiceBean();
    // Reused across iterations. Every branch that creates a label assigns it, including the two
    // that set it to null, so no option carries over from one label to the next.
    OptionBean op = null;
    tzBean.setName("job_tz");
    // A null default falls back to the JVM default zone's ID. That ID still has to be a table key
    // for anything to be preselected.
    if (defaultTimeZoneID==null)
      defaultTimeZoneID = TimeZone.getDefault().getID();

    // The loop walks this array in order. Only the first ID to produce a given label is used, so
    // this order decides the value of every option that no branch below pins.
    String[] tzs = TimeZone.getAvailableIDs();
    TimeZone tz = null;
    // All offsets are in milliseconds. offseth and offsetm are recomputed on each iteration:
    // offseth is the signed hour part and offsetm the absolute minute part.
    int offset;
    int offseth;
    int offsetm;
    int len = tzs.length;
    // dispname, offsetHr and offsetMin are overwritten for every ID that is in the table. offsetHr
    // and offsetMin are read only inside the dispname != null block, after they have been assigned
    // there.
    String dispname = "";
    String offsetHr = null;
    String offsetMin = null;
    // Looked up once and compared with each label's display name during selection. It is null when
    // the default ID is not a table key.
    String defaultDispname = pr.getProperty(defaultTimeZoneID);
    // Raw offset in milliseconds, without daylight saving. TimeZone.getTimeZone returns the GMT
    // zone for an ID it does not recognize, so an unknown default ID yields 0 here.
    int defaultOffset = TimeZone.getTimeZone(defaultTimeZoneID).getRawOffset();
    String timezoneName = "";
    // Labels already handled, keyed by the full "[GMT...] name" text with an empty string as
    // value; only the keys are read. Because the key is the full label, the same display name
    // under two offsets counts as two labels.
    Hashtable<String,String> h = new Hashtable<String,String>();

    // Keys are raw offsets in milliseconds, not hours. Zones whose offsets differ by 30 or 45
    // minutes therefore land in separate groups, each with its own prefix.
    Hashtable<Integer, List<OptionBean>> beans = new Hashtable<Integer, List<OptionBean>>();
    List<OptionBean> list = null;
    //logical structure for Hashtable beans
    //beans.key = offset
    //beans.value = list
    //in beans.value, list.value = OptionBean;
    for (int i=0; i<len; i++){
      // The ID comes from getAvailableIDs, so this lookup resolves to that zone rather than to the
      // GMT fallback used for unknown IDs.
      tz = TimeZone.getTimeZone(tzs[i]);
      // The raw offset ignores daylight saving, so a zone's group and label prefix do not change
      // with the season.
      offset = tz.getRawOffset();
      // Integer division truncates toward zero, so -12600000 / 3600000 is -3, not -4. The hour
      // part and the leftover minutes then stay on the same side of zero.
      offseth = offset/(3600*1000);
      // The remainder has the sign of offset, hence the abs. For -12600000 ms: offseth = -3,
      // -12600000 - (-3 * 3600000) = -1800000, divided by 60000 is -30, and abs gives 30.
      offsetm = Math.abs((offset-offseth*1000*3600)/(60*1000));
      // Null for IDs the table does not list. Such IDs get no label, create no offset group and
      // take no part in selection.
      dispname = pr.getProperty(tzs[i]);

      if (dispname!= null){
        // Pads the hour to two digits: 5 becomes 05 and -3 becomes -03, 0 gives 00, and hours of
        // 10 or more, or -10 or less, are used as they are, e.g. 12 or -11.
        if (offseth >= 0 && offseth < 10){
          offsetHr = "0"+offseth;
        } else if(offseth > -10 && offseth < 0){
          offsetHr = "-0"+Math.abs(offseth);
        } else {
          offsetHr = Integer.toString(offseth);
        }

        // Only the zero case is padded. A non-zero value is appended as computed, so 30 gives :30
        // and 45 gives :45.
        if (offsetm == 0){
          offsetMin = ":00";
        } else {
          offsetMin = ":"+offsetm;
        }

        // Only the non-negative case adds a plus sign, because a negative offsetHr already starts
        // with a minus. Example: offseth -8, offsetm 0 and Pacific Standard Time give [GMT-08:00]
        // Pacific Standard Time. offseth 5 and offsetm 30 give a prefix of [GMT+05:30].
        timezoneName = "[GMT"+(offseth>=0 ?"+": "")+offsetHr+offsetMin+"] "+dispname;
        // The first ID to produce this exact label wins. Later IDs with the same label skip all of
        // the code below, selection included, so selection is settled on that first ID. It still
        // works for a later default ID because it compares name and offset, not ID.
        if (h.get(timezoneName) == null){
          // Each branch compares with a fresh NLSUtils.getString call that uses the same key and
          // fallback as the table. The comparison therefore matches whatever localized text was
          // stored, as long as the lookup gives the same text for the same request and key.
          if (dispname.equals(NLSUtils.getString(req, "PACIFIC_STANDARD_TIME", "Pacific Standard Time"))){
            // The Pacific label has no offset check, so its option's value is America/Los_Angeles
            // whichever Pacific-labelled ID came first. With a default of US/Pacific, the
            // preselected option submits America/Los_Angeles, not US/Pacific.
            op = new OptionBean(timezoneName, "America/Los_Angeles");
          }
          else if (dispname.equals(NLSUtils.getString(req, "MOUNTAIN_STANDARD_TIME",
              "Mountain Standard Time"))){
            // Mountain likewise maps to America/Denver at any offset. America/Phoenix or
            // US/Arizona, if met first at their offset, still yield the value America/Denver.
            op = new OptionBean(timezoneName, "America/Denver");
          }
          else if (dispname.equals(NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"))
              && offseth==-6 ){
            // Central at exactly -6 hours maps to America/Chicago. A Central label at any offset
            // other than -6 or -5 falls through to the last branch and keeps its own ID.
            op = new OptionBean(timezoneName, "America/Chicago");
          }
          else if (dispname.equals(NLSUtils.getString(req, "CENTRAL_STANDARD_TIME", "Central Standard Time"))
                && offseth==-5 ){
            // Central at -5 hours gets no option. The label is still recorded in h and an offset
            // group is still created, so later IDs with this label are skipped too. A default
            // whose name and offset match this label ends with nothing selected.
            op = null;
          }
          else if (dispname.equals(NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"))
              && offseth==-5){
            // Eastern at -5 hours maps to America/New_York. A default of US/Eastern or
            // America/Toronto then selects an option whose value is America/New_York.
            op = new OptionBean(timezoneName, "America/New_York");
          }
          else if (dispname.equals(NLSUtils.getString(req, "EASTERN_STANDARD_TIME", "Eastern Standard Time"))
               && offseth==-6){
            // Eastern at -6 hours, which covers the Eastern-keyed Knox_IN and Indiana-Starke
            // entries when their raw offset is -6, is dropped the same way as Central at -5.
            op = null;
          }
          else {
            // Every other label keeps the ID that first produced it, so its value depends on
            // getAvailableIDs order. For example, the Argentine Time option carries whichever
            // Argentine ID the loop meets first.
            op = new OptionBean(timezoneName, tzs[i]);
          }

          // Selection matches on the display name, ignoring case, and the offset, not on the ID.
          // If the default ID is missing from the table, defaultDispname is null,
          // equalsIgnoreCase(null) is false, and nothing is selected. A suppressed label is never
          // selected, even when it matches. A name under two offsets (Chile Time at -4 and -3)
          // marks only the option at the default zone's own offset.
          if (dispname.equalsIgnoreCase(defaultDispname) && offset == defaultOffset && op!=null)
              op.setSelected(true);

          // Groups are keyed by the same raw offset used to build the label, so all options in one
          // group share one [GMT...] prefix. The int is boxed to an Integer, which compares by
          // value as a key.
          list = beans.get(offset);
          if (list==null){
            list = new ArrayList<OptionBean>();
            beans.put(offset, list);
          }
          // Null options from the two dropping branches are not added. The label is still marked
          // as done on the next line.
          if (op!=null)
            list.add(op);
          // The label is marked after grouping and whether or not op is null. That is what keeps a
          // dropped label dropped for every later ID that produces it.
          h.put(timezoneName, "");
        }
      }
    }
    // An ascending sort puts the most negative offset first, e.g. -39600000 (-11h) before
    // -36000000 (-10h). A half-hour group such as -12600000 falls between the -4h and -3h groups.
    ArrayList<Integer> l = new ArrayList<Integer>(beans.keySet());
    Collections.sort(l);
    int len1 = l.size();
    for (int i=0; i<len1; i++){
     // Each list is sorted in place and then added option by option, so the option order is the
     // offset order across groups and label order within each group.
     List<OptionBean> ls = beans.get(l.get(i));
     // Within a group the GMT prefix is the same for every option, so the order is in effect by
     // display name. String.compareTo compares UTF-16 code units, so it is case-sensitive and
     // ignores locale: uppercase sorts before lowercase, and accented names may sort after
     // unaccented ones.
     Collections.sort(ls, new Comparator<OptionBean>(){
         public int compare(OptionBean o1, OptionBean o2){
          String option1Name = o1.getText();
          String option2Name = o2.getText();

          // Null texts sort before non-null ones, and two nulls count as equal. The labels passed
          // in above are built by concatenation and are not null, so these branches only keep the
          // comparator consistent.
          if ( option1Name==null && option2Name==null)
              return 0;
          else if (option1Name==null)
              return -1;
          else if (option2Name==null)
              return 1;
          else
              return option1Name.compareTo(option2Name);
         }
     });

     // A group that ended with no options, which can happen after a dropped label, adds nothing
     // here.
     int optLen = ls.size();
     for (int j=0; j<optLen; j++){
       tzBean.addOption(ls.get(j));
     }
    }

    // Returned as a UINode. A caller that needs ChoiceBean methods, such as reading the selected
    // option, has to cast it back.
    return tzBean;
  };

  /**
   * Returns the static field as a raw LinkedHashMap. It is null before the first picker call and
   * otherwise the map created by the most recent call, which may have come from another request.
   */
  public static LinkedHashMap getTimeZoneMap(){
    return timeZoneMap;
  }

  /**
   * Diagnostic entry point that does not use the picker, the table or timeZoneMap. It first lists
   * IDs for each whole-hour raw offset and then prints every ID after a separator line.
   */
  public static void main (String[] args)
  {
    // k runs from -12 to 13 inclusive, and k * 3600 * 1000 stays well within int range (at most
    // 46800000). getAvailableIDs(int) matches raw offsets exactly, so half-hour or 45-minute
    // zones, and any zone beyond +13 hours, appear only in the full list printed afterwards.
    for (int k=-12; k<14; k++){

      String[] tzs = TimeZone.getAvailableIDs(k*3600*1000);
      for (int j=0; j<tzs.length; j++)
    System.out.println(tzs[j]);
    }

    System.out.println("===============================");
      // Full list of the JVM's IDs, unfiltered. Setting it against the table keys shows which IDs
      // getTimeZonePicker will skip for lacking a display name.
      String[] tzs = TimeZone.getAvailableIDs();
      for (int j=0; j<tzs.length; j++)
    System.out.println(tzs[j]);
  }

}
