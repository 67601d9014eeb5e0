package oracle.apps.xdo.service.report;

/**
 * One name and value of a report parameter sent to the report services.
 */
public class ParamNameValue
{
  private String mName;
  private String mValue;

  public ParamNameValue()
  {
  }

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    mName = name;
  }

  public String getValue()
  {
    return mValue;
  }

  public void setValue(String value)
  {
    mValue = value;
  }
}
