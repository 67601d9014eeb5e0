/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.share.util;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/** Reads the parts of a multipart request in order, through commons-fileupload's streaming API. */
public class MultipartFormHandler
{
  private final FileItemIterator _parts;

  public MultipartFormHandler(HttpServletRequest request) throws IOException
  {
    try
    {
      _parts = new ServletFileUpload().getItemIterator(request);
    }
    catch (FileUploadException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** The next part, or null after the last one. */
  public MultipartFormItem getNextPart() throws IOException
  {
    try
    {
      if (!_parts.hasNext()) return null;
      final FileItemStream part = _parts.next();
      return new MultipartFormItem()
      {
        public String getName() { return part.getFieldName(); }

        public InputStream getInputStream() throws IOException { return part.openStream(); }
      };
    }
    catch (FileUploadException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }
}
