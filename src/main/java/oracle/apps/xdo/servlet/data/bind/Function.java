package oracle.apps.xdo.servlet.data.bind;

/**
 * The Function class defines a standard key marker denoting functions. 
 * This class will be extended by other classes for handling the function
 * value.
 *
 **/
public abstract class Function
{

  /**
   * {$
   */
  public static final String FUNCTION_PREFIX = "{$";
  /**
   * $}
   */
  public static final String FUNCTION_SUFFIX = "$}";

  /**
   * Left for subclasses; this class never assigns or reads it.
   */
  protected String m_expression;

  /**
   * Returns the value for this function
   */
  public abstract String getValue();
}
