package oracle.apps.xdo.common.xliff;

/**
 * One trans-unit of an XLIFF document.
 */
public class TransUnit
{
  private String mId;
  private String mSource;
  private String mTarget;
  private int mMaxWidth;
  private String mNote;

  /**
   * @param maxWidth the maxwidth of the unit, -1 for none
   */
  public TransUnit(String id, String source, String target, int maxWidth, String note)
  {
    mId = id;
    mSource = source;
    mTarget = target;
    mMaxWidth = maxWidth;
    mNote = note;
  }

  public String getKeyword()
  {
    return mId;
  }

  public String getSourceValue()
  {
    return mSource;
  }

  public String getTargetValue()
  {
    return mTarget;
  }

  public String getNote()
  {
    return mNote;
  }
}
