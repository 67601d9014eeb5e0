/*
 * Renders XML data with a Flash template into the format chosen by outputType. The first
 * locale-specific template resource, the XML data, the configuration properties and the output
 * type are set on a FlashProcessor, which writes to the caller's output stream. getFOOutputType
 * turns a format name into that type code.
 */
package oracle.apps.xdo.servlet;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.template.FlashProcessor;

public class FlashCoreProcessor extends CoreProcessor
{
  public FlashCoreProcessor ()
  {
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
    // Checked before the template stream is opened, so a missing template needs no cleanup.
    if (res == null || res.length < 1 || res[0] == null)
      throw new DataException("Template not found: " +
                              template.getFileName());
    InputStream templateInputStream = res[0].getInputStream();
    FlashProcessor flashProcessor = new FlashProcessor();

    try {
      flashProcessor.setOutput(out);
      flashProcessor.setTemplate(templateInputStream);
      flashProcessor.setData(xmlData);
      flashProcessor.setConfig(configProps);
      flashProcessor.setOutputFormat(outputType);
      flashProcessor.process();

      // flush after flash processor flushed.
      out.flush();
    } catch (Exception e) {
      Logger.log(e, 4);
      // Only the cause's message is carried over, so its stack trace survives only in the log
      // entry above.
      throw new DataException("Flash processing failed: " + e.getMessage());
    }finally{
      IOUtil.closeInputStream(templateInputStream);
    }
  }

  // Maps the format name to the flash output type: 1 flash, 2 pdf, 4 mhtml
  public byte getFOOutputType(String format)
  {
    // Matching is case-sensitive, and unknown or null names fall back to 1, so "PDF" or "html"
    // both yield Flash.
    if("Flash".equals(format)) return 1;
    else if("pdf".equals(format)) return 2;
    else if("mhtml".equals(format)) return 4;
    else return 1;
  }

}
