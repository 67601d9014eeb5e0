/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.state;

public class DefaultMultipleSelection
{
  private String[] _values = new String[0];

  public void setSelectedValues(String[] values)
  {
    _values = (values == null) ? new String[0] : values;
  }

  public boolean isSelected(String value)
  {
    for (String v : _values)
      if (v != null && v.equals(value)) return true;
    return false;
  }
}
