package oracle.apps.xdo.template.pdf.util;

import java.net.MalformedURLException;
import java.net.URL;

import oracle.apps.xdo.template.fo.util.Uri;

/**
 * Helpers for form processing.
 */
public class FormUtil
{
  /** A URL for a URL string or a file path. */
  public static URL createURL(String pathOrUrl) throws MalformedURLException
  {
    return Uri.createURL(pathOrUrl);
  }
}
