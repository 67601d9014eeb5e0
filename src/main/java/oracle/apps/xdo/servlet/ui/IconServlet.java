/*
 * Serves icon images by path: doGet reads the p parameter and render writes the bytes of the
 * matching IconStore entry to the response. The content type is always image/gif. A missing or
 * whitespace-only p gets HTTP 204 through sendError.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.metadata.Icon;
import oracle.apps.xdo.servlet.metadata.IconStore;

public class IconServlet extends HttpServlet {

  private static final String mimeTypeGIF = "image/gif";
  private static final String mimeTypeJPG = "image/jpeg";
  private static final String mimeTypePNG = "image/png";

  private static ServletConfig m_servletConfig;

  public void init(ServletConfig config) throws ServletException {
    m_servletConfig = config;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // The encoding must be set before the first getParameter call to affect how p is decoded.
    request.setCharacterEncoding("UTF-8");
    String path = request.getParameter("p");
    if (path != null) {
      path = path.trim();
      if (path.length() > 0) {
        String mimeType = getType(path);
        response.setContentType(mimeType);
        OutputStream out = response.getOutputStream();
        render(out, path);
      } else {
        response.sendError(HttpServletResponse.SC_NO_CONTENT);
      }
    } else {
      response.sendError(HttpServletResponse.SC_NO_CONTENT);
    }
  }

  private String getType(String path) {
    // Icons are always served as GIF.
    return "image/gif";
  } 
  
  /**
   * An unknown path writes nothing, so the client gets an empty image/gif body. Write errors are
   * logged at level 4, and the stream is closed in every case.
   */
  private void render(OutputStream out, String path) throws IOException {
    Icon icon = IconStore.getIcon(path);
    try {
      if (icon != null) {
        out.write(icon.m_bytes);
      }
    } catch (Exception e) {
      Logger.log(e, 4);
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }

}
