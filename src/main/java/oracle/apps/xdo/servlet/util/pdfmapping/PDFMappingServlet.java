/*
 * Serves a PDF form template with JavaScript embedded in it, so the user can pick form fields and
 * map them to data. GET and POST run the same code. On the first request the script file is read
 * into a static cache. Each request then builds a submit URL back to the servlet path pdfmapsubmit
 * and puts localized string variables in front of the cached script. It loads the template, the
 * sample data file in the same path, and the saved field mappings, and PDFMapTool writes the
 * finished PDF to the response.
 */
package oracle.apps.xdo.servlet.util.pdfmapping;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;

/**
 * This servlet writes a PDF form template with the javascript for
 * field selection and display, so the user can map the form fields.
 */
public class PDFMappingServlet extends HttpServlet
{
  /**
   * Shared by every request and assigned only after the whole script file has been read, so a
   * failed read leaves it null and the next request tries again.
   */
  private static String pdfJS = null;

  public void doGet(HttpServletRequest request, HttpServletResponse response)
              throws ServletException, IOException
  {
    // GET requests get exactly the POST behaviour.
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
              throws ServletException, IOException
  {
    // The content type is set before the output stream is taken, because the whole response body
    // is the PDF that enableMap writes.
    response.setContentType("application/pdf");
    OutputStream out = response.getOutputStream();

    // The file and path parameters select the template, and they are also copied into the submit
    // URL so the submit handler sees the same template.
    String file = request.getParameter("file");
    String p = request.getParameter("path");

    InputStream instream = null;
    InputStream data = null;
    try
    {
      //Generate pdf template form field map
      PDFMapTool tool = new PDFMapTool();
      if (pdfJS == null) // Cache js in the static member variable
      {
        StringBuffer js = new StringBuffer();
        BufferedReader reader = null;
        try
        {
          reader = new BufferedReader(
                          new FileReader(getServletContext().getRealPath(
                          "/js/pdfmapping/pdfmapping.js")));
          String line= null;
          // readLine strips line terminators, so a newline is appended after each line to keep the
          // script's line structure.
          while ((line = reader.readLine()) != null)
          {
            js.append(line).append("\n");
          }

          pdfJS = js.toString();
        }
        finally
        {
          // The reader is closed even when reading fails, and the exception then reaches the outer
          // catch.
          if(reader != null)
            reader.close();
        }
      }

      String path = request.getServletPath();
      String base = request.getRequestURL().toString();
      int _index = base.indexOf(path);
      // Keeps the request URL up to the point where the servlet path starts; for example, a URL
      // ending in /ctx/map with servlet path /map keeps everything up to /ctx.
      base = base.substring(0, _index);

      // path now holds the submit URL rather than the servlet path, and both parameters are UTF-8
      // encoded so that characters such as & or spaces cannot break the query string.
      path = base + "/servlet/pdfmapsubmit?path=" +UIUtils.encode(p, "UTF-8")
                  + "&file=" + UIUtils.encode(file, "UTF-8");

      // Prepend the NLS string values to the javascript
      String jsString = insertNLSStrings(request);
      // The script must be set on the tool before enableMap runs, since enableMap produces the
      // output.
      tool.setJS(jsString);

      // Generate input stream (template file in form)
      Resource resource = GlobalContext.getResourceProvider()
                                    .getLayoutTemplate(p, file);
      instream = resource.getInputStream();

      // Load the sample XML data
      data = GlobalContext.getResourceProvider()
                              .getLayoutTemplate(p, "xdo_sample_data.xml")
                              .getInputStream();

      // Get field map
      Properties map = PDFMapUtils.getFieldMappings(resource.getAbsolutePath());

      // Writes the PDF straight to the response stream, with the submit URL as the target the form
      // posts back to.
      tool.enableMap(instream, data, map, path, out);
    }
    catch (Exception e)
    {
      Logger.log(e, 4);
      // Any failure is logged and then wrapped, so the container sees a ServletException.
      throw new ServletException(e);
    }
    finally
    {
      // Each stream is closed in its own try, so a failing close cannot hide the original
      // exception or keep the other stream open.
      if (instream != null)
      {
        try
        {
          instream.close();
        }
        catch (Exception e) {
          // ignore
        }
      }
      if (data != null)
      {
        try
        {
          data.close();
        }
        catch (Exception e){
          // ignore
        }
      }
    }
  }

  /**
   * - this method prepends the NLS name-value pairs as javascript
   *   variables to the cached javascript and returns the result.
   * An example of a name-value pair would be:
   *    var g_yeah_string = "Yeah";
   *
   * @param request HttpServletRequest
   * @return String
   */
  private String insertNLSStrings(HttpServletRequest request)
  {
    Properties properties = new Properties();

    //Add values to the properties file
    properties.setProperty("g_formFieldMapping_string",
        NLSUtils.getString(request, "PDF_FORM_FIELD_MAPPING", "Form Field Mapping"));
    properties.setProperty("g_fields_string",
        NLSUtils.getString(request, "PDF_FORM_FIELDS", "Fields"));
    properties.setProperty("g_select_string",
        NLSUtils.getString(request, "SELECT_BUTTON", "Select"));
    properties.setProperty("g_unselect_string",
        NLSUtils.getString(request, "UNSELECT_BUTTON", "Unselect"));
    properties.setProperty("g_cancel_string",
        NLSUtils.getString(request, "CANCEL_BUTTON", "Cancel"));
    properties.setProperty("g_showPreview_string",
        NLSUtils.getString(request, "PDF_MAPPING_SHOW_PREVIEW_BUTTON", "Show Preview"));
    properties.setProperty("g_closePreview_string",
        NLSUtils.getString(request, "PDF_MAPPING_CLOSE_PREVIEW_BUTTON", "Close Preview"));
    properties.setProperty("g_selectValidField_string",
        NLSUtils.getString(request, "PDF_MAPPING_SELECT_VALID_FIELD", "Please select a valid field"));
    properties.setProperty("g_noEditinPreview_string",
        NLSUtils.getString(request, "PDF_MAPPING_NO_EDIT_IN_PREVIEW", "Edit not allowed in Preview mode"));
    properties.setProperty("g_invalidFieldName_string",
        NLSUtils.getString(request, "PDF_MAPPING_INVALID_FIELD_NAME",
                           "Field name {0} is invalid"));
    properties.setProperty("g_invalidFieldsWarning_string",
        NLSUtils.getString(request, "PDF_MAPPING_INVALID_FIELDS_WARNING",
                           "There are invalid field names in this form which are marked red."));
    properties.setProperty("g_invalidFieldNames_string",
        NLSUtils.getString(request, "PDF_MAPPING_INVALID_FIELD_NAMES",
                           "Invalid Field Names: {0}"));
    properties.setProperty("g_invalidFieldRetry_string",
        NLSUtils.getString(request, "PDF_MAPPING_RETRY_MESSAGE",
                           "Please close this window, change the field names in the form, and upload the template again."));
    properties.setProperty("g_submitForm_string",
        NLSUtils.getString(request, "SUBMIT_BUTTON", "Submit"));

    StringBuffer jsb = new StringBuffer();
    // Properties is hash based, so the variables come out in no fixed order, which is harmless
    // because each declaration stands alone.
    Enumeration e = properties.propertyNames();
    while (e.hasMoreElements())
    {
      String varName = (String)e.nextElement();
      String value = properties.getProperty(varName);
      jsb.append("var ").append(varName).append(" = \"");
      // Each value is escaped by encodeForJS before it goes inside the double quotes, so localized
      // text cannot end the string literal early.
      jsb.append(PDFMapUtils.encodeForJS(value)).append("\";\n");
    }
    // The variables come before the cached script, separated by a blank line, so they are already
    // defined when the script runs; pdfJS has been filled by doPost before this is called.
    jsb.append("\n").append(pdfJS);
    return jsb.toString();
  }

}
