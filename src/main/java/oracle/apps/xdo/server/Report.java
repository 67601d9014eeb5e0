package oracle.apps.xdo.server;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>This interface specifies the functionality of a Report.</p>
 * 
 * <p>The implementation of this interface is acquired 
 * from the source repository.</p>
 */

public interface Report
{
  /**
   * Run this report with the given report properties and output to
   * the given OutputStream.
   * 
   */
  public void run(ReportRequest request,
    OutputStream out)
    throws ServerException;
  
  /**
   * Run this report with the given report properties, data template 
   * and output to the given OutputStream.
   * 
   */
  void run(ReportRequest request,
    InputStream dataTemplateStream,
    OutputStream out)
    throws ServerException;

  /**
   * Returns the default output format of this report.
   * 
   * @return String
   */
  public String getDefaultOutputFormat();

  /**
   * Returns the default template Id of this report.
   * 
   * @return String
   */
  public String getDefaultTemplateId();

  /**
   * Returns the parameter definitions for this report.
   * 
   */
  public ParameterDefinition[] getParameterDefinitions();

  /**
   * Returns the specified parameter definition.
   * 
   */
  public ParameterDefinition getParameterDefinition(String name);

  /**
   * Returns all parameter names.
   * 
   */
  public String[] getParameterNames();

  /**
   * Returns all template Ids.
   * 
   */
  public String[] getTemplateIds();

  /**
   * Returns the template content associated with the specified template Id.
   * 
   */
  public InputStream getTemplateContent(String templateId);
  
}
