/*
 * Presents a servlet-side report definition through the server ReportDefinition interface. Title,
 * description, report properties, layout templates, default template name and serialization are
 * all forwarded to one wrapped object. The two protected constructors differ only in where that
 * object comes from: the no-argument one keeps the empty definition made by the field initializer,
 * and the stream one replaces it with a definition parsed from serialized XML.
 */
package oracle.apps.xdo.server.impl;

import java.io.InputStream;
import java.util.Properties;

import oracle.apps.xdo.server.LayoutTemplate;
import oracle.apps.xdo.server.ReportDefinition;
import oracle.apps.xdo.server.ReportException;
import oracle.apps.xdo.servlet.CreateException;

public class ReportDefinitionImpl implements ReportDefinition
{
  /**
   * The initializer runs before either constructor body, so the stream constructor first builds an
   * empty definition and then overwrites it with the parsed one.
   */
  protected oracle.apps.xdo.servlet.ReportDefinition m_definition =
      oracle.apps.xdo.servlet.ReportDefinition.createReportDefinition();

  protected ReportDefinitionImpl()
  {
  }

  protected ReportDefinitionImpl(InputStream serializedXML) throws ReportException
  {
    try {
      m_definition = oracle.apps.xdo.servlet.ReportDefinition.createReportDefinition(serializedXML);
    } catch (CreateException e) {
      // On a parse failure the constructor throws ReportException carrying the CreateException,
      // and no object is produced.
      throw new ReportException(e);
    }
  }

  
  public String getTitle()
  {
    return m_definition.getTitle();
  }
 
  public void setTitle(String title)
  {
    m_definition.setTitle(title);
  }
  

  public String getDescription()
  {
    return m_definition.getDescription();
  }

  public void setDescription(String desc)
  {
    m_definition.setDescription(desc);
  }

  public String getVersion()
  {
    return m_definition.getVersion();
  }

  public Properties getReportProperties()
  {
    return m_definition.getReportProperties();
  }

  public String getReportProperty(String propName)
  {
    return m_definition.getReportProperty(propName);
  }

  public void setReportProperty(String propName, String propValue)
  {
    m_definition.setReportProperty(propName, propValue);
  }

  public void removeReportProperty(String propName)
  {
    m_definition.removeReportProperty(propName);
  }
  
  public String[] getLayoutTemplateNames()
  {
    return new String[0];
  }

  //-------------------------------------------------------------------

  public void addLayoutTemplate(LayoutTemplate template)
  {
    // The template is cast to the servlet LayoutTemplate type, so an implementation of the server
    // interface that is not also that type throws ClassCastException.
    m_definition.addLayoutTemplate( (oracle.apps.xdo.servlet.LayoutTemplate) template);
  }

  public void removeLayoutTemplate(String name)
  {
    m_definition.removeLayoutTemplate(name);
  }

  //-------------------------------------------------------------------

  public String getDefaultTemplateName()
  {
    return m_definition.getDefaultTemplateName();
  }

  public void setDefaultTemplateName(String name)
  {
    m_definition.setDefaultTemplateName(name);
  }


  //-------------------------------------------------------------------

  public String toString()
  {
    // Delegates to serialize, so printing or concatenating a definition yields its full serialized
    // text.
    return serialize();
  }

  public String serialize()
  {
    return m_definition.serialize();
  }

}
