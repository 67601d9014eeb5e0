package oracle.apps.xdo.servlet.util.pdfmapping;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;

/**
 * Saves the form field mapping made in the PDF mapping tool (/servlet/pdfmapsubmit?path=&file=,
 * the submit URL PDFMappingServlet gives the tool). Parameter "map" holds the mapping as
 * properties text, one "form field=data element" a line; it is stored beside the template as
 * "<template>.map", where PDFMapUtils.getFieldMappings reads it.
 */
public class PDFMapSubmitServlet extends HttpServlet
{
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    doPost(request, response);
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    request.setCharacterEncoding("UTF-8");
    String path = request.getParameter("path");
    String file = request.getParameter("file");
    String map = request.getParameter("map");
    if (path == null || file == null || map == null)
    {
      response.sendError(HttpServletResponse.SC_BAD_REQUEST, "path, file and map are required");
      return;
    }
    try
    {
      ResourceProvider provider = GlobalContext.getResourceProvider();
      Resource template = provider.getLayoutTemplate(path, file);
      if (template == null)
      {
        response.sendError(HttpServletResponse.SC_NOT_FOUND, file);
        return;
      }
      Properties p = new Properties();
      p.load(new StringReader(map));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      p.store(out, null);
      provider.writeResource(template.getAbsolutePath() + ".map", new ByteArrayInputStream(out.toByteArray()));
      // Cached documents are checked against the template's time, which a new mapping leaves as it was.
      GlobalContext.getDataSetCache().clean();
      response.setContentType("text/plain; charset=UTF-8");
      response.getWriter().print("OK");
    }
    catch (SecurityException e)
    {
      response.sendError(HttpServletResponse.SC_FORBIDDEN, file);
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }
}
