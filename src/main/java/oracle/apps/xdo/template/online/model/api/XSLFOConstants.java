package oracle.apps.xdo.template.online.model.api;

// XSLFOConstants - namespaces of the XSL-FO and XSLT documents the model writes
public interface XSLFOConstants
{
  public static final String FO_NAMESPACE = "http://www.w3.org/1999/XSL/Format";
  public static final String XSL_NAMESPACE = "http://www.w3.org/1999/XSL/Transform";
}
