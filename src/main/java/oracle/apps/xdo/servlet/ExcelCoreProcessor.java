/*
 * Fills an Excel template with XML data. The template's first locale-specific resource is copied
 * into a per-call temporary file, and its file type is detected from that path. The Excel service
 * template then merges the XML data and writes the workbook to the caller's output stream.
 */
package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.excel.util.ExcelUtil;
import oracle.apps.xdo.service.excel.ExcelServiceTemplate;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * Processes reports that use Excel templates.
 * The template is copied to a temporary file and the XML data
 * is embedded into it through the Excel service template.
 */
public class ExcelCoreProcessor extends CoreProcessor
{
  public ExcelCoreProcessor ()
  {
    // The two property values are joined with no separator between them, and only a trailing slash
    // is appended.
    String templateTempDir =
      SystemProperties.getProperty("APPLICATION_ROOT_PATH") +
      SystemProperties.getProperty("xdo-servlet-temp-dir") + "/";
      
    m_tempDir = templateTempDir;
  }

  protected void transform(InputStream xmlData,
                     String reportAbsPath,                        
						         Properties configProps, 
                     LayoutTemplate template,
                     byte outputType,
                     Locale locale,
                     OutputStream out)
    throws DataException
  {
    Resource[] res = template.getDocument(locale);
    if (res == null || res.length < 1 || res[0] == null)
    {
      throw new DataException("Template not found: " + template.getFileName());
    }

    File tempFile = null;
    InputStream tempIn = null;
    OutputStream tempOut = null;

    try
    {
      tempFile = TemporaryStorage.getFile();

      // If no temporary file is returned, nothing is written to out and the method returns without
      // an error.
      if(tempFile != null)
      {
        tempOut = new FileOutputStream(tempFile);
        // The template is copied first because the type check and the service read it by path
        // rather than from the resource stream.
        IOUtil.readWrite(res[0].getInputStream(), tempOut);
        String excelTemplatePath = tempFile.getAbsolutePath();
        int type = ExcelUtil.getFileType(excelTemplatePath);
        Logger.log("Calling Excel Service Template using: " + excelTemplatePath, 1);

        ExcelServiceTemplate.embedServiceTemplateData
          (type, excelTemplatePath, xmlData, out, configProps);
      }
    }
    catch (Exception e)
    {
      // The exception is only wrapped here, not logged as the other processors do.
      throw new DataException(e);
    }
    finally
    {
      IOUtil.closeInputStream(tempIn);
      IOUtil.closeOutputStream(tempOut);
      TemporaryStorage.close(tempFile);
    }
  }
}
