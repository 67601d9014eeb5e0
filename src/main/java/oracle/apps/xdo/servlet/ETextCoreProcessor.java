/*
 * Renders XML data through an eText template. The first locale-specific template resource goes to
 * an EFTProcessor together with the caller's XML and output streams. A per-call temporary file's
 * path serves as the processor's XSL location.
 */
package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.template.EFTProcessor;

/**
 * Processes reports that use eText templates.
 * Converts XML data to the eText output using an EFTProcessor.
 */
public class ETextCoreProcessor extends CoreProcessor
{
  public ETextCoreProcessor ()
  {
    // No separator is added between the two property values, so the temp-dir setting must begin
    // with one. A missing property would appear as the text null in the path.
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
    // Only the first resource is used; a null or empty array fails before any stream or temporary
    // file is opened.
    if (res == null || res.length < 1 || res[0] == null)
    {
      throw new DataException("Template not found: " +
                              template.getFileName());
    }

    EFTProcessor processor = new EFTProcessor();
    File tempFile = null;
    InputStream in = res[0].getInputStream();
    try
    {
      tempFile = TemporaryStorage.getFile();

      // We are sharing given xml data stream directly.
      processor.setData(xmlData);
      processor.setXSL(tempFile.getAbsolutePath());
      processor.setTemplate(in);
      processor.setOutput(out);
      processor.process();
    }
    catch(Exception xdoe)
    {
      Logger.log(xdoe, 4);
      throw new DataException(xdoe);
    }
    finally
    {
      // Runs on both paths, so the template stream and temporary file are released even when
      // processing throws.
      IOUtil.closeInputStream(in);
      TemporaryStorage.close(tempFile);
    }
  }
}
