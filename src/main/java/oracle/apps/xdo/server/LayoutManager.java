package oracle.apps.xdo.server;

import java.io.InputStream;

/**
 * Layout Manager interface.
 */
public interface LayoutManager 
{
  /**
   * Returns a blank layout template.
   * 
   * @return LayoutTemplate
   */
  public LayoutTemplate createTemplate( );

  /**
   * Commit/Save the report layout template.
   * 
   * @param templatePath Absolute path of the report layout template.
   * @param filename     Filename of the report layout.
   * @param inputStream  Input stream for the report layout template.
   * 
   */
  public void commitReportTemplate( String templatePath, String filename, InputStream inputStream ) 
    throws ServerException;

  /**
   * Commit/Save the layout template.
   * 
   * @param templatePath Absolute path of the layout template.
   * @param filename     Filename of the layout.
   * @param inputStream  Input stream for the layout template.
   * 
   */
  public void commit( String templatePath, String filename, InputStream inputStream ) 
    throws ServerException;
  
  /**
   * Remove the report layout template.
   * 
   * @param templatePath Absolute path of the report layout template.
   * @param filename     Filename of the report layout.
   */
  public void removeReportTemplate( String templatePath, String filename ) 
    throws ServerException;

  /**
   * Remove the layout template.
   * 
   * @param templatePath Absolute path of the layout template.
   * @param filename     Filename of the layout.
   */
  public void remove( String templatePath, String filename ) 
    throws ServerException;
}
