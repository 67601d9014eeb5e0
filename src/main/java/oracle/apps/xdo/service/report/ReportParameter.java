/*
 * Describes one report parameter: its name, label, default value, type, a flag for an all choice,
 * and two string arrays of choice labels and values that are set independently of each other.
 * Plain getters and setters store and return values with no checks, and toString gives a
 * multi-line text dump of every field.
 */
package oracle.apps.xdo.service.report;

public class ReportParameter
{

  protected String name = null;

  protected String label = null;

  protected String defaultValue = null;

  protected String type = null;

  protected boolean hasAll = false;

  protected String[] comboBoxLabels = null;

  protected String[] comboBoxValues = null;

  public ReportParameter()
  {
    this.comboBoxLabels = null;
  }

  public void setName(String aName)
  {
    this.name = aName;
  }

  public String getName()
  {
    return this.name;
  }

  public void setLabel(String aLabel)
  {
    this.label = aLabel;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setDefaultValue(String aValue)
  {
    this.defaultValue = aValue;
  }

  public String getDefaultValue()
  {
    return this.defaultValue;
  }

  public void setType(String aType)
  {
    this.type = aType;
  }

  public String getType()
  {
    return this.type;
  }

  public void setHasAll(boolean flag)
  {
    this.hasAll = flag;
  }

  public boolean getHasAll()
  {
    return this.hasAll;
  }

  /**
   * The stored array itself is returned and stored, not a copy, so changes a caller makes to its
   * elements show up here.
   */
  public String[] getComboBoxValues()
  {
    return this.comboBoxValues;
  }

  public void setComboBoxValues(String[] values)
  {
    this.comboBoxValues = values;
  }

  public String[] getComboBoxLabels()
  {
    return this.comboBoxLabels;
  }

  public void setComboBoxLabels(String[] labels)
  {
    this.comboBoxLabels = labels;
  }

  /** Method: toString *************************************************
   ** This method converts the class to a readable textual representation.               **
   *  @return java.lang.String                                                           **
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer("ReportParameter=[");
    sb.append("name=").append(name);
    sb.append("\n\tlabel=").append(label);
    sb.append("\n\tdefaultValue=").append(defaultValue);
    sb.append("\n\ttype=").append(type);
    sb.append("\n\thasAll=").append(hasAll);
    sb.append("\n\tcomboBoxLabels=[");
    // Each element is followed by ", ", including the last, so labels {"A","B"} print as [A, B, ];
    // a null array prints as [] and a null element as null.
    if (comboBoxLabels != null)
    {
      for (int i=0; i < comboBoxLabels.length; i++)
      {
        sb.append(comboBoxLabels[i]).append(", ");
      }
    }
    sb.append("] \n\tcomboBoxValues=[");
    if (comboBoxValues != null)
    {
      for (int i=0; i < comboBoxValues.length; i++)
      {
        sb.append(comboBoxValues[i]).append(", ");
      }
    }
    sb.append("]]");
    return sb.toString();
  }
}
