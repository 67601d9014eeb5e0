/*
 * Serves the report navigator's file actions over HTTP. Multipart requests upload a report, either
 * a single .xdo definition or a .zip containing one. Other requests download a report as a zip, or
 * one of two tool executables. Both GET and POST go through doGet, which chooses the upload path
 * by content type and otherwise dispatches on the _xaction parameter. Reports are stored at
 * folder/name/name.xdo in the global resource provider. Uploads validate the definition with
 * validateReport before writing, refresh the metadata store and redirect back to the folder
 * listing. Exceptions are logged and forwarded to /error.jsp with the errormsg attribute.
 */
package oracle.apps.xdo.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.metadata.MetaDataStore;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.resources.ResourceServlet;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.apps.xdo.servlet.util.IOUtil;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.FileUploadException;

public class NavigatorActionServlet extends HttpServlet
{

  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // Set before any output. Forwarding to /error.jsp works only while the response is
    // uncommitted, that is, while the bytes written so far still fit in this buffer.
    response.setBufferSize(10000);

    // Commons FileUpload decides this from the request's multipart content type.
    boolean isMultipart = FileUpload.isMultipartContent(request);
    if(isMultipart) {
      try {
        upload(request, response);
      } catch(Exception e) {
        Logger.log(e, 1);
        request.setAttribute("errormsg", e.getMessage());
        RequestDispatcher dispatcher = request.getRequestDispatcher("/error.jsp");
        dispatcher.forward(request, response);
        return;
      }
    } else {
      String action = request.getParameter("_xaction");
      String path = request.getParameter("f");

      // A lone "/" means the root folder and becomes empty; e.g. f="/" with name "Sales" looks up
      // "/Sales/Sales.xdo".
      if("/".equals(path)) {
        path = "";
      } else if (path!=null) {
        path = URLDecoder.decode(path, "UTF-8");
      }

      InputStream inStream = null;
      OutputStream outStream = null;
      File zipFile = null;

      try {

        if("download".equals(action)) {

          String name = request.getParameter("name");
          // Without a name parameter nothing is written and the response stays empty.
          if(name != null) {
            name = URLDecoder.decode(name, "UTF-8");
            name = name.trim();

            ResourceProvider resourceProvider =
              GlobalContext.getResourceProvider();
            Resource reportRes =
              resourceProvider.getResource(path + "/" + name + "/" + name + ".xdo");

            // The report definition is checked before any headers are set, so a missing report
            // still reaches the error page.
            if(reportRes == null) {
              throw new ServletException(NLSUtils.getString(request, "NAVIGATOR_ERROR_1", "Report does not exist:") + " " + name);
            }

            response.setContentType("application/x-zip");
            // The download name is the report name plus .zip, with the name encoded by
            // ResourceServlet using the request.
            response.setHeader("content-disposition", "attachment; filename=\"" + ResourceServlet.getEncodedFileName(request, name) + ".zip\"");

            Resource[] resources =
              resourceProvider.getAllReportResources(path + "/" + name + "/" + name + ".xdo");

            // The whole archive is built in a temporary file first and then streamed; the finally
            // block releases that file.
            zipFile = createZip(resources);

            inStream = new FileInputStream(zipFile);
            outStream = response.getOutputStream();

            int len = -1, length = 0;
            byte[] buf = new byte[30000];

            // Copies the file in 30000-byte chunks until read returns -1.
            while ((len = inStream.read(buf, 0, buf.length)) != -1 )
            {
                length += len;
                outStream.write(buf, 0, len);
            }
            outStream.flush();
          }

        } else if("downloadtb".equals(action)) {
          ConfigProvider configProvider = GlobalContext.getConfigProvider();
          // The tool is looked up through the config provider rather than the report store; a null
          // result means it is not available.
          Resource res = configProvider.getToolResource("/BIPublisherDesktop.exe");

          if(res == null) {
            throw new ServletException(NLSUtils.getString(request, "NAVIGATOR_ERROR_4", "Template builder is not available."));
          }

          response.setContentType("application/octet-stream");
          response.setHeader("content-disposition", "attachment; filename=\"BIPublisherDesktop.exe\"");

          inStream = res.getInputStream();
          outStream = response.getOutputStream();
          IOUtil.readWrite(inStream, outStream);

        } else if("downloadae".equals(action)) {
          ConfigProvider configProvider = GlobalContext.getConfigProvider();
          Resource res = configProvider.getToolResource("/ExcelAnalyzer.exe");

          if(res == null) {
            throw new ServletException(NLSUtils.getString(request, "NAVIGATOR_ERROR_5", "Analyzer for Excel is not available."));
          }

          response.setContentType("application/octet-stream");
          response.setHeader("content-disposition", "attachment; filename=\"ExcelAnalyzer.exe\"");

          inStream = res.getInputStream();
          outStream = response.getOutputStream();
          IOUtil.readWrite(inStream, outStream);
        }

      } catch(Exception e) {
        Logger.log(e, 1);
        request.setAttribute("errormsg", e.getMessage());
        RequestDispatcher dispatcher = request.getRequestDispatcher("/error.jsp");
        dispatcher.forward(request, response);
      } finally {
        // Only the input stream is closed here; the response output stream is left to the
        // container.
        IOUtil.closeInputStream(inStream);
        // Releases the temporary zip after streaming and also after a failure.
        if(zipFile != null)
					TemporaryStorage.close(zipFile);
      }
    }
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
    // POST is handled exactly like GET, so every action works with either method.
    doGet(request, response);
  }

  /**
   * Writes each resource into a fresh temporary file as a top-level entry named by its file name,
   * and returns that file. The caller must release the file with TemporaryStorage.close. A null or
   * empty array yields an archive with no entries.
   */
  public File createZip(Resource[] resources)
    throws IOException
  {
    File tmpFile = null;
    ZipOutputStream out = null;
    try {
    	tmpFile = TemporaryStorage.getFile();
      out = new ZipOutputStream(new FileOutputStream(tmpFile));
      out.setLevel(Deflater.DEFAULT_COMPRESSION);
      if(resources != null && resources.length > 0) {
        for (int i = 0; i < resources.length; i++)
        {
          String fileName = resources[i].getFileName();
          // Two resources with the same file name make putNextEntry throw a ZipException for the
          // duplicate entry.
          ZipEntry entry = new ZipEntry(fileName);
          out.putNextEntry(entry);
          InputStream in = resources[i].getInputStream();
          // A resource without a stream still gets an entry, with no content.
          if(in != null)
          {
              BufferedInputStream bi = null;
              try {
                int len = -1;
                byte[] buf = new byte[10000];
                bi = new BufferedInputStream(in);
                while ((len = bi.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                }
                out.flush();
              } finally {
                IOUtil.closeInputStream(in);
                IOUtil.closeInputStream(bi);
              }
            }
            out.closeEntry();
        }
      }
    } catch(IOException ex) {
      throw ex;
    } finally {
      // Closing the zip stream writes the archive's central directory; without this the temporary
      // file would not be a readable zip.
      IOUtil.closeOutputStream(out);
    }

    return tmpFile;
  }

  /**
   * Parses a multipart upload in two passes: first the form fields f (the target folder) and
   * overwrite, then each xdoFileName file part, so field order within the form does not matter.
   * Parts are handled in turn, and the first failure throws and stops the rest, while reports
   * already written stay in place. After all parts have been handled it redirects to the report
   * servlet for the folder.
   */
  public void upload(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
  {
      // Disk-based file upload handler
      DiskFileUpload upload = new DiskFileUpload();

      // character encoding of the part headers (field and file names)
      upload.setHeaderEncoding("UTF-8");
      // maximum size that can be uploaded in bytes
      upload.setSizeMax(10 * 1000 * 1000);
      // items larger than 1M are written to disk
      upload.setSizeThreshold(1 * 1000 * 1000);

      List items = null;
      try {
        // A request over the 10,000,000-byte total raises a FileUploadException, which is rethrown
        // as a ServletException so doGet shows the error page.
        items = upload.parseRequest(request);
      } catch (FileUploadException e) {
        throw new ServletException(e);
      }

      String path = null;
      String overwrite = null;

      Iterator iterator0 = items.iterator();
      while (iterator0.hasNext()) {

        FileItem item = (FileItem) iterator0.next();
        if (item.isFormField()) {
          String name = item.getFieldName();
          if ("f".equals(name)) {
            path = item.getString("UTF-8");
          } else if ("overwrite".equals(name)) {
            overwrite = item.getString("UTF-8");
          }
        }
      }

      // For the root folder the redirect keeps the raw "/" while path becomes empty; any other
      // value is decoded and used for both.
      String redirectPath = path;

      if("/".equals(path)) {
        path = "";
      } else if (path!=null) {
        path = URLDecoder.decode(path, "UTF-8");
        redirectPath = path;
      }

      Iterator iterator1 = items.iterator();
      while (iterator1.hasNext()) {

        FileItem item = (FileItem) iterator1.next();
        if (!item.isFormField()) {

          String fieldName = item.getFieldName();

          if("xdoFileName".equals(fieldName)) {

            String fileName = item.getName();
            if(fileName == null || fileName.trim().length() == 0) { // ignore no file item
              continue;
            }

            fileName = fileName.trim();

            // Keeps only what follows the later of the last slash and the last backslash; e.g.
            // "C:\reports\Sales.xdo" becomes "Sales.xdo". When neither appears, both indexes are
            // -1 and the name is kept whole.
            int lastSlash = fileName.lastIndexOf("/");
            int lastBackSlash = fileName.lastIndexOf("\\");
            if(lastBackSlash > lastSlash) {
              fileName = fileName.substring(lastBackSlash+1);
            } else if(lastSlash > lastBackSlash) {
              fileName = fileName.substring(lastSlash+1);
            }

            // The extension check ignores case, so ".XDO" also matches.
            if(fileName.toLowerCase().endsWith(".xdo")) {

              // upload report
              String name = fileName.substring(0, fileName.length() - 4);
              // The folder and the file both take the base name; e.g. Sales.xdo uploaded to
              // /Finance is stored as /Finance/Sales/Sales.xdo.
              String truePath = path + "/" + name + "/" + name + ".xdo";

              Resource res = GlobalContext.getResourceProvider().getResource(truePath);
              // An existing report is replaced only when overwrite holds non-blank text, and any
              // such value counts, even "false".
              if(res != null && (overwrite == null || overwrite.trim().length() <= 0)) {
                // report already exists
                throw new ServletException(NLSUtils.getString(request, "NAVIGATOR_ERROR_2", "Report already exists:") + " " + name);
              }

              InputStream in1 = null;
              InputStream in2 = null;
              try {
                // check if the xdo file is valid
                in1 = item.getInputStream();
                String errMsg = null;
                // validateReport consumes in1, so a second stream is opened from the item for the
                // write.
                if((errMsg = validateReport(in1)) != null) {
                  throw new ServletException(NLSUtils.getString(request, "ERROR_INVALID_REPORT_DEFINITION", "Invalid report definition") + ": " + errMsg);
                }

                in2 = item.getInputStream();
                GlobalContext.getResourceProvider().writeResource(truePath, in2);
								// The metadata store is refreshed only after the definition has
								// been written.
								MetaDataStore.updateReportMetaData(truePath);
              } finally {
                IOUtil.closeInputStream(in1);
                IOUtil.closeInputStream(in2);
                // Deletes the item's stored upload data whether or not the write succeeded.
                item.delete();
              }

            } else if(fileName.toLowerCase().endsWith(".zip")) {

              // upload report zip
              String name = fileName.substring(0, fileName.length() - 4);
              // The report name comes from the zip name; e.g. Sales.zip must contain an entry
              // named Sales.xdo at the archive root.
              String reportPath = path + "/" + name + "/" + name + ".xdo";

              InputStream in1 = null;
              InputStream in2 = null;
              OutputStream out = null;
              ZipFile zipFile = null;
              File tempZipFile = null;
              ZipInputStream zipIn = null;

              try {

                Resource reportRes = GlobalContext.getResourceProvider().getResource(reportPath);
                if(reportRes != null && (overwrite == null || overwrite.trim().length() <= 0)) {
                  // report already exists
                  throw new ServletException(NLSUtils.getString(request, "NAVIGATOR_ERROR_2", "Report already exists:") + " " + name);
                }

                // check if report is valid
                tempZipFile = TemporaryStorage.getFile();
                // The upload is first copied to a temporary file because ZipFile needs a file to
                // look up the .xdo entry by name.
                if(tempZipFile != null) {
                  in1 = item.getInputStream();
                  out = new FileOutputStream(tempZipFile);
                  IOUtil.readWrite(in1, out);

                  // Each stream is closed and set to null at once, so the finally block does not
                  // close it a second time.
                  out.close();
                  out = null;
                  in1.close();
                  in1 = null;

                  zipFile = new ZipFile(tempZipFile);
                  // Only a root-level entry named exactly name + ".xdo" counts; an entry inside a
                  // subfolder is not found.
                  ZipEntry xdoEntry = zipFile.getEntry(name + ".xdo");

                  if(xdoEntry == null || xdoEntry.isDirectory()) {
                    throw new ServletException(NLSUtils.getString(request, "ERROR_INVALID_REPORT_DEFINITION", "Invalid report definition") + ": " + name + ".xdo " + NLSUtils.getString(request, "NAVIGATOR_ERROR_MISSING", "missing"));
                  }

                  String errMsg = null;
                  if((errMsg = validateReport(zipFile.getInputStream(xdoEntry))) != null) {
                    throw new ServletException(NLSUtils.getString(request, "ERROR_INVALID_REPORT_DEFINITION", "Invalid report definition") + ": " + errMsg);
                  }

                  zipFile.close();
                  zipFile = null;
                }

                // Second pass: the upload is read again as a stream, and each kept entry is
                // written under the report folder with its relative path.
                String basePath = path + "/" + name + "/";
                in2 = item.getInputStream();
                zipIn = new ZipInputStream(in2);

                ZipEntry zipEntry;
                while((zipEntry = zipIn.getNextEntry()) != null) {
                  String entryName = zipEntry.getName();

                  // Directory entries are skipped. Entries containing a ".." segment, and those
                  // ending in .exe or .bat in any case, are dropped without an error.
                  if(! zipEntry.isDirectory() && isWithinReportFolder(entryName) && !(entryName.toLowerCase().endsWith(".exe") || entryName.toLowerCase().endsWith(".bat"))) {
                    String entryPath = basePath + entryName;
                    // zipIn is positioned at the current entry, so reads from it return only that
                    // entry's bytes.
                    GlobalContext.getResourceProvider().writeResource(entryPath, zipIn);
                  }
                  zipIn.closeEntry();
                }
                MetaDataStore.updateReportMetaData(reportPath);

              } finally {

                IOUtil.closeInputStream(in1);
                IOUtil.closeInputStream(in2);
                IOUtil.closeOutputStream(out);

                if(zipFile != null) {
                  zipFile.close();
                }
                // Removes the temporary zip copy, including after a validation failure.
                TemporaryStorage.close(tempZipFile);
                IOUtil.closeInputStream(zipIn);

                item.delete();
              }
            } else {
              // Any other extension stops the upload with this message.
              throw new ServletException(NLSUtils.getString(request, "NAVIGATOR_ERROR_3", "File name must end with .zip or .xdo, please retry."));
            }
          }
        }
      }

      String contextPath = request.getContextPath();
      // Sends the browser to the folder listing, with the folder re-encoded as UTF-8.
      response.sendRedirect(contextPath + "/servlet/report"
                          + "?f=" + UIUtils.encode(redirectPath, "UTF-8"));
  }



  /**
   * Splits on both slash and backslash and returns false if any segment, after trimming, is
   * exactly ".."; e.g. "a/../b.rtf" gives false, while "a/..b.rtf" gives true.
   */
  private static boolean isWithinReportFolder(String entryName)
  {
    String[] segments = entryName.split("[/\\\\]");
    for (int i = 0; i < segments.length; i++) {
      if ("..".equals(segments[i].trim())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns null when ReportHelper can load the stream into a fresh ReportImpl. Otherwise it
   * returns the exception's message, or its toString when the message is null, because every
   * Exception is caught here.
   */
  public String validateReport(InputStream in)
  {
    try {
      Report r = new ReportImpl();
      ReportHelper.configureReport(r, in);
      return null;
    } catch (Exception e){
      return e.getMessage() != null ? e.getMessage() : e.toString();
    }
  }
}
