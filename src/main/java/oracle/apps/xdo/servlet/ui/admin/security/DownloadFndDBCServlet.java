/*
 * Sends the /Security/fndsecurity.dbc configuration resource to a caller who passes the admin
 * access check, as a plain-text attachment named fnd.dbc. The whole resource is buffered in memory
 * first, so a Content-Length header can be set before any body bytes are written.
 */
package oracle.apps.xdo.servlet.ui.admin.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;

public class DownloadFndDBCServlet extends HttpServlet {
    /**
     * GET goes through doPost, so both methods get the same access check.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
                      throws ServletException, IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) 
        throws ServletException, IOException {
        if (!AdminUtils.checkAccess(request)) {
            response.sendRedirect(request.getContextPath()+"/deny.jsp");
            return;
        }
        ConfigProvider config = GlobalContext.getConfigProvider();
        Resource resource = config.getResource("/Security/fndsecurity.dbc");
        // A missing resource ends the request without writing a body or setting any headers.
        if (resource == null) {
            return;
        }
        InputStream is = resource.getInputStream();
        ByteArrayOutputStream baos = null;
        response.setContentType("text/plain");
        // Marking the response as an attachment makes browsers offer to save the file instead of
        // displaying it.
        response.setHeader("Content-Disposition", "Attachment; Filename=fnd.dbc");

        // Read the DBC resource into a ByteArrayOutputStream.
        try {
            baos = new ByteArrayOutputStream();
            int cnt = 0;
            byte[] dat = new byte[8192];
            // read returns -1 only at end of stream. A count of 0 writes nothing and the loop
            // continues.
            while ((cnt=is.read(dat)) >= 0) {
                baos.write(dat, 0, cnt);
            }
        } catch (IOException ioe) {
            // The exception is rethrown so that the finally block closes the streams before it
            // propagates.
            throw ioe;
        } finally {
            // An IOException during reading is passed on to the caller, so nothing partial is
            // sent. Closing a ByteArrayOutputStream has no effect, and toByteArray still works
            // afterwards.
            try { is.close(); baos.close();} catch (Exception e) {}
        }

        // Set the response's length:
        response.setHeader("Content-Length", Integer.toString(baos.size()));

        // Copy data from baos to the servlet's output stream:
        OutputStream os = null;
        try {
            // The buffer is written in one call, and closing the stream afterwards completes the
            // response.
            os = response.getOutputStream();
            os.write(baos.toByteArray());
        } catch (IOException ioe) {
        } finally {
            try { os.close(); } catch (Exception e) {}
        }
    }
}
