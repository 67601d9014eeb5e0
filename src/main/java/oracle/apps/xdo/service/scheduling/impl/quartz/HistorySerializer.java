package oracle.apps.xdo.service.scheduling.impl.quartz;

import java.util.Date;
import java.util.StringTokenizer;

import oracle.apps.xdo.service.scheduling.History;

/**
 The HistorySerializer class serializes and deserializes
 history objects into strings.
 
 Here is the format of the string data:
 
 +--------+-----------+---------------+----------------+----------------+--------+
 | job id | job group | status symbol | date/time long | message string | result |
 +--------+-----------+---------------+----------------+----------------+--------+
 
 */
public class HistorySerializer {
  /**
   * Serializes status, date and message into a pipe delimited string.
  
   * @param pStatus Status symbol to save.
   * @param pDateExecuted Date of execution to save.
   * @param pMessage Serialized message to save.
   * @return returns the serialized message.
   */
  public static String serializeShort(int pStatus, Date pDateExecuted,
                                      String pMessage) {
    // The date must be non-null. Fields are joined as given, so a message containing "|" changes
    // the token count seen on reading.
    return pStatus + "|" + pDateExecuted.getTime() + "|" + pMessage + "|";
  }

  /**
   * Deserializes the line into a {@link oracle.apps.xdo.service.scheduling.History} object.
   * @param pLine Pipe delimited string to deserialize and convert to History object.
   * @return History object.
   */
  public static History deserializeShort(String pLine) {
    HistoryImpl h = new HistoryImpl();
    if (pLine == null) {
      return null;
    }
    StringTokenizer st = new StringTokenizer(pLine, "|");
    // Any token count other than three returns this object with default fields, not null, unlike
    // deserialize.
    if (st.countTokens() == 3) {
      h.setStatus(Integer.parseInt(st.nextToken()));
      h.setDateExecuted(new Date(Long.parseLong(st.nextToken())));
      h.setMessage(st.nextToken());
    }
    return h;
  }

  /**
     * Serializes job history details into a pipe delimited string.
    
     * @param pJobId Job id to save.
     * @param pJobGroup Job group name to save.
     * @param pStatus Status symbol to save.
     * @param pDateExecuted Date of execution to save.
     * @param pMessage Serialized message to save.
     * @param pResult result.
     * @return returns the serialized message.
     */
  public static String serialize(String pJobId, String pJobGroup, int pStatus,
                                 Date pDateExecuted, String pMessage,
                                 String pResult) {
    // A null string is written as the text "null". The trailing pipe produces no extra token when
    // read.
    return pJobId + "|" + pJobGroup + "|" + pStatus + "|" +
           pDateExecuted.getTime() + "|" + pMessage + "|" + pResult + "|";
  }

  /**
   * Deserializes the line into a {@link oracle.apps.xdo.service.scheduling.History} object.
   * @param pLine Pipe delimited string to deserialize and convert to History object.
   * @return History object, or null if the line does not hold six fields.
   */
  public static History deserialize(String pLine) {
    if (pLine == null) {
      return null;
    }
    // StringTokenizer treats consecutive pipes as one delimiter, so an empty field drops the count
    // below six and the line yields null.
    StringTokenizer st = new StringTokenizer(pLine, "|");
    if (st.countTokens() == 6) {
      HistoryImpl h = new HistoryImpl();
      h.setJobId(st.nextToken());
      h.setJobGroup(st.nextToken());
      // A non-numeric status or time throws NumberFormatException instead of returning null.
      h.setStatus(Integer.parseInt(st.nextToken()));
      h.setDateExecuted(new Date(Long.parseLong(st.nextToken())));
      h.setMessage(st.nextToken());
      h.setResult(st.nextToken());
      return h;
    }
    return null;
  }
}
