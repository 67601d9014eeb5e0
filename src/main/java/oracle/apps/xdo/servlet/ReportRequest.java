package oracle.apps.xdo.servlet;

import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.data.server.ValueSet;

/**
 * A request for report data. The data returned is dependent upon the contents
 * of the request object. The report request object has a name/value pair
 * attributes. Various attribute values dictate the format of output and other
 * options for the generated report. The report request also carries
 * information pertinent to the generation of the report such as the report
 * business objects, parameter values, and results of the report.
 */
public abstract class ReportRequest {
  /**
   * Get the absolute path of the report being processed.
   */
  public abstract String getReportAbsPath();

  /**
   * Get a possibly named attribute for the report request.
   */
  public abstract Object getAttribute(String name);

  /**
   * Get the names of possible attributes.
   */
  public abstract Enumeration getAttributeNames();

  /**
   * Copies request attributes into p1 as output properties. Values under "xslt." keys are wrapped
   * in single quotes, the form of a string literal in an XPath expression.
   */
  public void getCoreProperties(Properties p1) {
    String viewformat = (String) getAttribute("_xf");
    String imageBaseUri = (String) getAttribute("html-image-base-uri");
    // The image base URI is left out only for the excel and mhtml view formats. A null view format
    // still sets it.
    if ((imageBaseUri != null)
        && !"excel".equals(viewformat)
        && !"mhtml".equals(viewformat)) {
      p1.setProperty("html-image-base-uri", imageBaseUri);
    }

    String cssBaseUri = (String) getAttribute("html-image-base-uri");

    if (cssBaseUri != null) {
      p1.setProperty("html-css-base-uri", cssBaseUri);
    }

    String url =
      (String) getAttribute("CURRENT_SERVER_URL");

    if ((url != null) && url.endsWith("/")) {
      url = url.substring(0, url.length() - 1);
    }

    String reportFolderPath = "";
    String reportAbsPath = getReportAbsPath();

    // Two levels are stripped from the path, e.g. "/a/b/r.xdo" gives "/a/b" and then "/a".
    // "/r.xdo" and "r.xdo" both leave "" and "/a/r.xdo" ends as "".
    if (reportAbsPath != null) {
      int pos = reportAbsPath.lastIndexOf("/");
      if (pos > 0) {
        reportFolderPath = reportAbsPath.substring(0, pos);
      }

      // Drop the last directory of the folder path as well
      pos = reportFolderPath.lastIndexOf("/");
      if (pos >= 0) {
        reportFolderPath = reportFolderPath.substring(0, pos);
      }
    }

    String furl = ((url == null) ? null : url + reportFolderPath + "/");

    String serverName = (String) getAttribute("CURRENT_SERVER_NAME");
    String serverPort = (String) getAttribute("CURRENT_SERVER_PORT");
    String serverScheme = (String) getAttribute("CURRENT_SERVER_SCHEME");


    if (url != null) {
      // The slash trimmed above is added back, so this value always ends with exactly one slash.
      p1.setProperty("xslt.CURRENT_SERVER_URL",
                     "'" + url + "/" + "'");
    }

    if (furl != null) {
      p1.setProperty("xslt._FURL", "'" + furl + "'");
    }

    if (serverName != null) {
      p1.setProperty("xslt.CURRENT_SERVER_NAME", "'" + serverName + "'");
    }

    if (serverPort != null) {
      p1.setProperty("xslt.CURRENT_SERVER_PORT", "'" + serverPort + "'");
    }

    if (serverScheme != null) {
      p1.setProperty("xslt.CURRENT_SERVER_SCHEME", "'" + serverScheme + "'");
    }
  }

  /**
   * Get a possibly named report parameter.
   */
  public abstract String getParameter(String paramName);

  /**
   * Get possible named parameter names.
   */
  public abstract Enumeration getParameterNames();

  /**
   * Get an array of parameter strings for the given parameter name.
   */
  public abstract String[] getParameterValues(String name);

  /**
   * Remove the given attribute.
   */
  public abstract void removeAttribute(String name);

  /**
   * Set the given attribute.
   */
  public abstract void setAttribute(String name, Object attrValue);

  /**
   * Get a possibly named dataset from the report request
   */
  protected abstract DataSet getDataSet(String dsName);

  /**
   * Set (or add) the given data set to the report request
   */
  protected abstract void setDataSet(String dsName, DataSet ds);

  /**
   * Set a parameter into the data objects for the current report
   */
  public abstract void setParameter(String name, String value);

  /**
   * Get a possibly named report valueSet object.
   */
  protected abstract ValueSet getValueSet(String vsName);

  /**
   * Set a possibly named report valueSet object.
   */
  protected abstract void setValueSet(String name, ValueSet valueSet);

  /**
   * The base class has no user context. Callers must accept null, as addLOVToUserContext does.
   */
  protected UserContext getUserContext() {
    return null;
  }
}
