package oracle.apps.xdo.servlet;

/**
 * The parameter object used to hold hidden parameter value 
 */
public class HiddenParameter extends ParameterImpl
{
  /**
   * Returns whether this is hidden parameter
   * @return whether this is hidden parameter
   */
  public boolean isHidden()
  {
    return true;
  }
}
