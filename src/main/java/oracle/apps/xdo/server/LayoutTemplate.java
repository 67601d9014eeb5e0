package oracle.apps.xdo.server;

/**
 * Interface for template, sub-template and layout objects.
 */
public interface LayoutTemplate 
{
  /**
   * Returns the template URL.
   * 
   * @return String
   */
  public String getURL();

  /**
   * Sets the template URL.
   * 
   * @param url
   */
  public void setURL( String url );

  /**
   * Returns the Name of the template.
   * 
   * @return Name
   */
  public String getName();
  
  /**
   * Sets the Name of the template.
   * 
   * @param name
   */
  public void setName( String name );

  /**
   * Returns the type of the template (RTF, PDF, etc).
   * 
   * @return String
   */
  public String getType();

  /**
   * Sets the type of the template (RTF, PDF, etc).
   * 
   * @param type
   */
  public void setType( String type );

  /**
   * Returns the available formats for a template.
   */
  public String[][] getFormats();

  /**
   * Sets the the available formats for a template.
   */
  public void setFormats( String[][] formats );
  
}
