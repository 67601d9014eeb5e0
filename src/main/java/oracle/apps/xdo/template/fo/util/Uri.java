package oracle.apps.xdo.template.fo.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helper.
 */
public class Uri
{
  /** new URL(s) when s has a scheme (two letters or more, so "C:\" stays a path), else a file URL. */
  public static URL createURL(String pathOrUrl) throws MalformedURLException
  {
    if (pathOrUrl.matches("^[A-Za-z][A-Za-z0-9+.-]+:.*"))
      return new URL(pathOrUrl);
    return new File(pathOrUrl).toURI().toURL();
  }
}
