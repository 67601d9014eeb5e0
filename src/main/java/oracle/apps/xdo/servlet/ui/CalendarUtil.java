/*
 * Builds a drop-down list named job_cal with six fixed calendar IDs. Each option's label is looked
 * up by its ID, with English text as the default. The option whose ID equals defaultCalendarID is
 * preselected.
 */
package oracle.apps.xdo.servlet.ui;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.ChoiceBean;
import oracle.cabo.ui.beans.form.OptionBean;

public class CalendarUtil
{
  public static UINode getCalendarPicker(HttpServletRequest req, String defaultCalendarID)
  {
    // Each row is {value submitted with the form, label shown}.
    String[][] cals =
      {
          {"GREGORIAN", NLSUtils.getString(req,"GREGORIAN", "Gregorian")}, 
          {"ARABIC_HIJRAH", NLSUtils.getString(req, "ARABIC_HIJRAH", "Arabic Hijrah")},
          {"ENGLISH_HIJRAH", NLSUtils.getString(req, "ENGLISH_HIJRAH", "English Hijrah")},
          {"JAPANESE_IMPERIAL", NLSUtils.getString(req, "JAPANESE_IMPERIAL", "Japanese Imperial")},
          {"THAI_BUDDHA", NLSUtils.getString(req, "THAI_BUDDHA", "Thai Buddha")},
          {"ROC_OFFICIAL", NLSUtils.getString(req, "ROC_OFFICIAL", "ROC Official")}
      };
    ChoiceBean choice = new ChoiceBean();

    choice.setName("job_cal");
    OptionBean op = null;


    for (int i = 0; i < cals.length; i++)
    {

      op = new OptionBean(cals[i][1], cals[i][0]);
      // A null or unmatched default leaves every option unselected, and the match is
      // case-sensitive, so gregorian does not select GREGORIAN.
      if (defaultCalendarID != null && defaultCalendarID.equals(cals[i][0]))
      {
        op.setSelected(true);
      }
      choice.addOption(op);
    }

    return choice;
  }
}
