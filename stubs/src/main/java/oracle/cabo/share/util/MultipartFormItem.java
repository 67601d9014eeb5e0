/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.share.util;

import java.io.IOException;
import java.io.InputStream;

/** One part of a multipart request. */
public interface MultipartFormItem
{
  /** The form field name. */
  String getName();

  InputStream getInputStream() throws IOException;
}
