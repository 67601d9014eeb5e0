package oracle.apps.xdo.servlet;

/**
 * The Resolved value of a Text Parameter definition
 */
public class TextInputParameter extends ParameterImpl
{
  protected String m_prompt;
  protected int    m_size;
  
  /**
   * Always an input parameter, and isHidden is fixed false regardless of m_isVisible.
   */
  public TextInputParameter()
  {
     m_isInput = true;
  }

  public String getPrompt()
  {
    return m_prompt;
  }


  public boolean isHidden()
  {
    return false;
  }

  public int getSize()
  {
    return m_size;
  }

}
