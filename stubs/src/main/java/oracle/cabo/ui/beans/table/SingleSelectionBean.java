/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.beans.table;

/** Radio button column of a table; its text and children (buttons) head the table. */
public class SingleSelectionBean extends MultipleSelectionBean
{
  public String getLocalName() { return "singleSelection"; }

  String inputType() { return "radio"; }
}
