/*
 * Reads the current folder path, report name and three permission flags from the session, and
 * writes them back as one JSON object in plain text. Strings are escaped for quotes and
 * backslashes; the flags are written unquoted.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet returns the current folder path and report name together with
 * the user's create and save permissions as a JSON object.
 */
public class ReportPathProvider extends HttpServlet {
  public void doGet( HttpServletRequest req, HttpServletResponse resp )
    throws ServletException, IOException {
    doPost( req, resp );
  }
  
  protected void doPost( HttpServletRequest req, HttpServletResponse resp )
    throws ServletException, IOException {
    HttpSession session = req.getSession( Boolean.TRUE );
    // The casts throw ClassCastException if other code stored a value of a different type under
    // these keys.
    String folder_path = (String)session.getAttribute( "_current_folder_path" );
    String report_name = (String)session.getAttribute( "_current_report_path" );
    Boolean report_path_permission = (Boolean)session.getAttribute("_can_create_report");
    Boolean folder_path_permission = (Boolean)session.getAttribute("_can_create_folder");
    Boolean can_save_report = (Boolean)session.getAttribute("_can_save");
    // construct JSON object
    
    StringBuilder json_obj = new StringBuilder("{");

    // A missing path stays null after escapeJson, and StringBuilder appends it as the text null
    // inside quotes, giving "path":"null".
    json_obj.append("\"path\"").append(":")
      .append("\"")
      .append(escapeJson(folder_path))
      .append("\"")
      .append(",");
    
    // A missing Boolean attribute is appended as the bare word null, which reads as JSON null.
    json_obj.append("\"canCreateReport\"").append(":")
      .append(report_path_permission).append(",");

    json_obj.append("\"canCreateFolder\"").append(":")
      .append(folder_path_permission).append(",");

    json_obj.append("\"reportName\"").append(":")
        .append("\"")
        .append(escapeJson(report_name))
        .append("\"")
        .append(",");
    
    json_obj.append("\"canSaveReport\"").append(":")
        .append(can_save_report);
    
    json_obj.append("}");

    resp.setContentType("text/plain");
    // Expires 0 keeps clients from reusing a cached copy after the session values change.
    resp.setHeader("Expires", "0");
    resp.getWriter().write(json_obj.toString());
  }

  // Escapes backslashes and quotes for use inside a JSON string; null stays null.
  private static String escapeJson(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are escaped first; reversing the order would double the backslash added before
    // each quote, turning a"b into a\\"b.
    return value.replace("\\", "\\\\").replace("\"", "\\\"");
  }
}
