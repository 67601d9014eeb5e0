package oracle.apps.xdo.server;

import java.util.Properties;

/**
 * <p>This interface specifies the functionality of a ReportDefinition.</p>
 *
 * <p>This interface is used to store a report definition into an online repository using the
 * {@link ServerSession#commitReport(String, ReportDefinition) commitReport} method of
 * <code>ServerSession</code>.</p>
 */
public interface ReportDefinition
{
  /**
   * Returns the title of this report definition.
   *
   */
  public String getTitle();

  /**
   * Sets the title of this report definition.
   *
   */
  public void setTitle(String s);

  /**
   * Returns the description of this report definition.
   *
   */
  public String getDescription();

  /**
   * Sets the description of this report definition.
   *
   */
  public void setDescription(String s);

  /**
   * Returns the version of this report definition.
   *
   */
  public String getVersion();

  /**
   * Returns all report properties in a java.util.Properties object.
   *
   */
  public Properties getReportProperties();

  /**
   * Returns the report property identified by the specified name.
   *
   */
  public String getReportProperty(String name);

  /**
   * Sets the report property for the specified name.
   *
   */
  public void setReportProperty(String name, String value);

  /**
   * Removes the report property for the specified name from the list of report properties.
   *
   */
  public void removeReportProperty(String name);

  /**
   * Returns the names of all layout templates.
   *
   */
  public String[] getLayoutTemplateNames();

  /**
   * Adds a layout template to the list of layout templates.
   *
   */
  public void addLayoutTemplate(LayoutTemplate t);

  /**
   * Removes a layout template from the list of layout templates.
   *
   */
  public void removeLayoutTemplate(String dataTemplateName);

  /**
   * Returns the name of the default template.
   *
   */
  public String getDefaultTemplateName();

  /**
   * Sets the name of the default template.
   *
   */
  public void setDefaultTemplateName(String defaultTemplateName);

  /**
   * Returns this report definition in serialized form.
   */
  public String serialize();
}
