/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.style;

public interface StyleConstants
{
  String USER_STYLE_SHEET_PROPERTY = "userStyleSheet";
}
