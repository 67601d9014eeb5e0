package oracle.apps.xdo.server;

import java.util.Enumeration;

/**
 * <p>This interface specifies the functionality of Report Properties.</p>
 * 
 * <p>This interface is used to store some repository independent information about the 
 * report stored in a repository. It stores report parameters and other properties. 
 * As well as report template information, report template language and 
 * output format can also be set into this object.</p>
 * 
 * <p>The following attributes you can set into this object.</p>
 * 
 * <table border=1>
 * <tbody>
 * <tr><th>Attribute Name</th> <th>Description</th></tr>
 * <tr><td>{@link #ATTR_FORMAT}</td><td>Output format. See {@link Constants} for 
 *    valid output formats.</td></tr>
 * <tr><td>{@link #ATTR_LOCALE}</td>
 * <td>Locale info.</td></tr>
 * <tr><td>{@link #ATTR_TEMPLATE}</td>
 * <td>Layout template name.</td></tr>
 * </tbody>
 * </table>
 */
public interface ReportRequest 
{
  /**
   * The attribute name for a report output format.
   */
  public static final String ATTR_FORMAT = "_xf";
  /**
   * The attribute name for a layout template name.
   * 
   * @see LayoutTemplate
   */
  public static final String ATTR_TEMPLATE = "_xt";
  /**
   * The attribute name for a locale.
   */
  public static final String ATTR_LOCALE = "_xl";
  
  /**
   * Returns the absolute path of the report specified
   * by this report request.
   * 
   * @return the absolute path of the report.
   */
  public String getReportAbsPath();
  
  /**
   * Returns the value of the named attribute as an Object, or null if no attribute of 
   * the given name exists.
   * 
   * @param name String specifying the name of the attribute
   * @return an Object containing the value of the attribute, or null if the attribute does not exist
   */
  public Object getAttribute(String name);
  
  /**
   * Returns an Enumeration containing the names of the attributes available to this request. 
   * This method returns an empty Enumeration if the request has no attributes available to it.
   * 
   * @return an Enumeration of strings containing the names of the request's attributes
   */
  public Enumeration getAttributeNames();

  /**
   * Returns the value of a request parameter as a String, or null if the parameter does not exist. 
   * Request parameters are extra information sent with the request. 
   * 
   * Only parameters are returned like by HttpServletRequest.getParameter method.
   * So this does not return any attributes previously set by setAttribute method.
   * 
   * You should only use this method when you are sure the parameter has only one value.
   * If the parameter might have more than one value, use getParameterValues(String).
   * 
   * If you use this method with a multivalued parameter, the value returned is equal
   * to the first value in the array returned by getParameterValues.
   * 
   * @param name a String specifying the name of the parameter
   * @return a String representing the single value of the parameter
   */
  public String getParameter(String name);
  
  /**
   * Returns an Enumeration of String objects containing the names of the parameters
   * contained in this request. If the request has no parameters, the method returns 
   * an empty Enumeration.
   * 
   * @return an Enumeration of String objects, each String containing the name of a request parameter;
   *         or an empty Enumeration if the request has no parameters
   */
  public Enumeration getParameterNames();

  /**
   * Returns an array of String objects containing all of the values the given request parameter has, 
   * or null if the parameter does not exist. 
   * Only parameters are returned like by HttpServletRequest.getParameterValues method.
   * So this does not return any attributes previously set by setter methods.
   * 
   * If the parameter has a single value, the array has a length of 1. 
   * 
   * @param name - a String containing the name of the parameter whose value is requested
   * @return an array of String objects containing the parameter's values 
   */
  public String[] getParameterValues(String name);

  /** 
   * Removes an attribute from this request.
   * 
   * @param name - a String specifying the name of the attribute to remove 
   */
  public void removeAttribute(String name);

  /**
   * Sets the value of a report request attribute.
   * 
   * If the object passed in is null, the effect is the same as calling removeAttribute(). 
   * 
   * @param name a String specifying the name of the attribute 
   * @param o the Object to be stored 
   */
  public void setAttribute(String name, Object o);
  
  /**
   * Sets the value of a report request parameter.
   * 
   * If the value is null, the method will remove the specified parameter.
   * 
   * Note that setParameter() will 
   * remove any previous values associated with a parameter 
   * before adding a singe new value.
   * 
   * @param name a String specifying the name of the parameter
   * @param value a String specifying the value of the parameter.
   */
  public void setParameter(String name, String value);
  
  /**
   * Sets the values of a report request parameter.
   * 
   * If the values are null, the method will remove the specified parameter.
   * Note that setParameters() will 
   * remove any previous values associated with a parameter before adding 
   * one or more new values.
   * 
   * @param name a String specifying the name of the parameter
   * @param values a String[] specifying the values of the parameter.
   */
  public void setParameters(String name, String[] values);

  /** Returns a description of this report properties object.
   * 
   * @return String description of this report properties object
   */
  public String toString();
}
