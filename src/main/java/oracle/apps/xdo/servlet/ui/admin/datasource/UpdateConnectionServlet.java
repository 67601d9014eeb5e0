/*
 * Serves the admin form that creates or edits one data source connection of type jdbc, jndi, file
 * or olap, and saves it with its allowed roles to the shared data source configuration. doPost
 * sends an Apply submit to handleSubmit. handleSubmit builds the object through getNewDataSource,
 * writes it under a file lock and redirects; on failure it saves the form values in the session,
 * and render uses them once on the redirected request. Every other request goes through render and
 * renderBody, and partial-page events there replace only the targeted elements; for the test
 * event, doConnectionTest runs first and passes its result to renderBody as a request attribute. A
 * typed password is kept between round trips in a session attribute named by a prefix plus a
 * per-page key, which getPasswordValue reads; these entries are purged on a full page load, and a
 * successful save drops the page's own entry.
 */
package oracle.apps.xdo.servlet.ui.admin.datasource;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.config.DataConnWriter;
import oracle.apps.xdo.servlet.config.jdbc.JDBCAttributes;
import oracle.apps.xdo.servlet.config.jdbc.JDBCConfigHandler;
import oracle.apps.xdo.servlet.data.BISDataSource;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.ESSBASEDataSource;
import oracle.apps.xdo.servlet.data.FileDataSource;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.data.JNDIDataSource;
import oracle.apps.xdo.servlet.data.MSMDDataSource;
import oracle.apps.xdo.servlet.data.OLAPDataSource;
import oracle.apps.xdo.servlet.data.SAPBWDataSource;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.apps.xdo.servlet.ui.admin.security.SecurityAdminUtil;
import oracle.cabo.servlet.ui.partial.PartialPageEventUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.action.FirePartialAction;
import oracle.cabo.ui.beans.FormattedTextBean;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.TipBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.form.ListBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.ShuttleBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.HeaderBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.message.MessageBoxBean;
import oracle.cabo.ui.beans.message.MessageCheckBoxBean;
import oracle.cabo.ui.beans.message.MessageChoiceBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;
import oracle.cabo.ui.html.HTMLWebBean;
import oracle.cabo.ui.partial.PartialPageContext;
import oracle.cabo.ui.partial.PartialPageUtils;

public class UpdateConnectionServlet extends HttpServlet
{
  /**
   * Request parameter names shared by the form's hidden fields, the redirect URLs and every
   * handler. MODE carries CREATE or UPDATE, TYPE the data source kind (jdbc, jndi, file or olap),
   * and NAME the data source to load when an UPDATE page is first opened.
   */
  private static final String MODE = "mode";
  private static final String TYPE = "type";
  private static final String NAME = "name";

  /**
   * Values of the MODE parameter. When naming the data source, handleSubmit treats any value other
   * than UPDATE as a create.
   */
  private static final String CREATE_MODE = "CREATE";
  private static final String UPDATE_MODE = "UPDATE";

  /**
   * Parameter read to tell which partial-page event fired; doPost and renderBody compare it with
   * the event constants below.
   */
  private static final String EVENT = "event";
  /**
   * Name of the form that the Apply button submits; doPost recognises a save by APPLY_BUTTON
   * arriving with the value Y.
   */
  private static final String DATASOURCE_FORM = "UpdateDataSourceForm";
  private static final String APPLY_BUTTON = "ApplyButton";
  /**
   * Names of the form inputs. They double as keys of the existing-values table that handleSubmit
   * saves and render and renderBody fill and read, so a key and its input must stay the same
   * string.
   */
  private static final String DATASOURCE_NAME_INPUT = "DataSourceNameField";
  private static final String JNDI_NAME_INPUT = "JNDINameField";
  private static final String DRIVER_INPUT = "DriverField";
  private static final String DRIVER_TYPE_INPUT = "DriverTypeField";
  private static final String URL_INPUT = "URLField";
  private static final String PATH_INPUT = "PathField";
  private static final String USERNAME_INPUT = "UsernameField";
  private static final String PASSWORD_INPUT = "PasswordField";
  private static final String PROXY_CHECKBOX = "ProxyField";
  private static final String OLAP_TYPE_INPUT = "OlapTypeField";
  /**
   * Hidden fields written only when renderBody has existing values. In UPDATE mode the name input
   * and the OLAP type choice are read-only, so these fields carry the loaded name and OLAP type
   * back on submit and on tests.
   */
  private static final String INIT_DATA_SOURCE_NAME = "InitDataSourceName";
  private static final String INIT_OLAP_TYPE = "InitOlapType";
  /**
   * TEST_BUTTON and TEST_RESULT are element IDs; TEST_RESULT is the div that partial-page
   * responses target to show or clear a test message.
   */
  private static final String TEST_BUTTON = "TestConnectionButton";
  private static final String TEST_RESULT = "TestResultMessage";

  private static final String ROLES_SHUTTLE = "RolesShuttle";

  /**
   * Hidden form field holding the per-page key under which a typed password is kept in the session
   * between test-connection round trips.
   */
  private static final String PPR_PASSWORD_KEY = "ucsp";
  private static final String PPR_DRIVER_INPUT_KEY = "driverInputKey";
  /**
   * Session attribute holding a Hashtable of form values to show again. handleSubmit sets it after
   * a failed save, and render removes it as soon as it reads it, so it is shown once.
   */
  private static final String EXISTING_VALUES_ATTRIBUTE =
    "_xdo_data_source_existing_values";

  /**
   * Event names fired by the page's partial actions: the test button, the OLAP type choice and the
   * driver type choice.
   */
  private static final String TEST_CONNECTION = "TestConnectionEvent";
  private static final String OLAP_TYPE_EVENT = "OlapTypeEvent";
  private static final String DRIVER_TYPE_EVENT = "DriverTypeEvent";
  /**
   * Request attribute through which doConnectionTest hands its outcome to renderBody within the
   * same request: SUCCESS, or the exception text on failure.
   */
  private static final String TEST_CONNECTION_RESULT = "TestConnectionResult";
  private static final String SUCCESS = "Success";
  private static final String FAILURE = "Failure";
  /**
   * Prefix of the session attribute names that hold typed passwords; the full name is this prefix
   * plus the PPR key, and doPost removes every attribute with this prefix on a full page load.
   */
  private static final String PPR_PASSWORD_VALUE =
    "UpdateConnectionServletPPRPassword";

  public UpdateConnectionServlet()
  {
  }


  /**
   * GET is handled exactly like POST, so links that open the page and form posts share one
   * dispatch path, including the access check.
   */
  public void doGet(HttpServletRequest request,
                    HttpServletResponse response) throws ServletException, IOException
  {
    doPost(request, response);
  }

  /**
   * Dispatches after an admin access check. An Apply submit saves and redirects without rendering,
   * and any other request renders the form. For a partial-page test event the connection test runs
   * first, so renderBody can read its result from the request. A full page load first drops the
   * stored test passwords so they do not outlive the page that created them.
   */
  public void doPost(HttpServletRequest request,
                     HttpServletResponse response) throws ServletException, IOException
  {
    // A user who fails the admin check is redirected to the deny page, and nothing else runs.
    if (!AdminUtils.checkAccess(request))
    {
      response.sendRedirect(request.getContextPath() + "/deny.jsp");
      return;
    }

    // The Apply submit button posts Y under its own name. This is how a save is told apart from
    // page loads and partial-page events.
    if ("Y".equals(request.getParameter(APPLY_BUTTON)))
    {
      handleSubmit(request, response);
    }
    else
    {
      // A non-null context means a partial-page request. Only the test event needs work before
      // rendering; the driver and OLAP type events are handled entirely inside renderBody.
      PartialPageContext partialPageContext =
        PartialPageEventUtils.createPartialPageContext(request);

      if (partialPageContext != null)
      {
        String event = request.getParameter(EVENT);

        if (TEST_CONNECTION.equals(event))
        {
          // handle test connection request
          doConnectionTest(request);
        }
      }
      else
      {
        // Purge the stored test entries from the session
        HttpSession session = request.getSession();
        // The matching names are gathered first and removed afterwards, so the session's attribute
        // set is not changed while its enumeration is still being walked.
        Enumeration names = session.getAttributeNames();
        Vector pprNames = new Vector();
        while (names.hasMoreElements())
        {
          String attrName = (String) names.nextElement();
          // Matches each key stored by a test run, e.g. the prefix followed by a hex key such as
          // 3e8.
          if (attrName.startsWith(PPR_PASSWORD_VALUE))
            pprNames.add(attrName);
        }
        for (int i = 0; i < pprNames.size(); i++)
          session.removeAttribute((String) pprNames.get(i));
      }

      // Reached for full loads and for every partial event alike; renderBody decides which parts a
      // partial response replaces.
      render(request, response);
    }
  }

  /**
   * Builds a data source object from the submitted form and writes it, with its allowed roles, to
   * the data source configuration under a file lock, then redirects to the connection list for the
   * type. Any exception, including a duplicate name or a missing lock, is turned into two things:
   * a session message and a saved copy of the form values. The browser is then sent back to this
   * page so render can fill the form again.
   */
  private void handleSubmit(HttpServletRequest request,
                            HttpServletResponse response) throws UnsupportedEncodingException,
                                                                 IOException
  {
    String mode = request.getParameter(MODE);
    String type = request.getParameter(TYPE);
    HttpSession session = request.getSession();

    // Trimmed so spaces around the class name reach neither the driver check in getNewDataSource
    // nor the saved JDBC settings.
    String driverInput = request.getParameter(DRIVER_INPUT);

    if (driverInput != null)
    {
      driverInput = driverInput.trim();
    }

    String olapType = null;

    // In CREATE mode the OLAP type comes from the visible choice. In UPDATE mode it comes from the
    // hidden field holding the loaded type, because renderBody makes the choice read-only there.
    if (mode.equals(CREATE_MODE))
    {
      olapType = request.getParameter(OLAP_TYPE_INPUT);
    }
    else if (mode.equals(UPDATE_MODE))
    {
      olapType = request.getParameter(INIT_OLAP_TYPE);
    }

    // Returns null for a type or OLAP type it does not recognise. For jdbc, the trimmed driver
    // class decides which of the two JDBC classes is built.
    DataSource ds = getNewDataSource(type, driverInput, olapType);

    // Present only when the form was rendered with existing values; in UPDATE mode the data source
    // is saved under this name.
    String initName = request.getParameter(INIT_DATA_SOURCE_NAME);

    try
    {
      ConfigProvider provider = GlobalContext.getConfigProvider();
      // The lock covers the whole sequence of reading the config, checking for duplicates and
      // writing. A null lock becomes an exception inside the outer try, so the catch below reports
      // it to the user like any other failure.
      FileLock lock = provider.getLock("/DataSource/datasources.xml");

      if (lock == null)
      {
        throw new ResourceNotFoundException("Could not write to configuration file");
      }

      try
      {
        // In UPDATE mode the old and new names are both the loaded name, so a data source is never
        // renamed through this page.
        if (UPDATE_MODE.equals(mode))
        {
          ds.setName(initName);
          ds.setNewName(initName);
        }
        else // CREATE_MODE
        {
          String inputName = request.getParameter(DATASOURCE_NAME_INPUT);
          boolean duplicate = false;

          // The duplicate check looks in the collection that matches the type: file and olap data
          // sources each have their own set of names, while jdbc and jndi are both checked through
          // getDataSource.
          DataSourceConfig config =
            GlobalContext.getConfigProvider().getDataSourceConfig(true);

          if ("file".equals(type))
          {
            duplicate = (config.getFileDataSource(inputName) != null);
          }
          else if ("olap".equals(type))
          {
            duplicate = (config.getOlapDataSource(inputName) != null);
          }
          else
          {
            duplicate = (config.getDataSource(inputName) != null);
          }

          // Thrown inside the lock's try, so the finally releases the lock before the catch
          // localizes the message and fills {0} with the entered name.
          if (duplicate)
          {
            String[] token =
            { inputName };
            throw new AdminException("DUPLICATE_DATA_SOURCE_EXCEPTION",
                                     "A data source with the name {0} " +
                                     "already exists. Please enter another name.",
                                     0, token);
          }

          // Trimmed so leading or trailing spaces typed into the name input are not saved as part
          // of the name.
          ds.setNewName(inputName.trim());
        }

        // Set the type-specific attributes from the submitted form
        if ("jdbc".equals(type))
        {
          ((JDBCDataSource) ds).setUrl(request.getParameter(URL_INPUT));
          ((JDBCDataSource) ds).setUsername(request.getParameter(USERNAME_INPUT));
          ((JDBCDataSource) ds).setPassword(getPasswordValue(request));
          ((JDBCDataSource) ds).setDriverType(request.getParameter(DRIVER_TYPE_INPUT));
          ((JDBCDataSource) ds).setDriver(driverInput);
          ((JDBCDataSource) ds).setProxyAuthentication("1".equals(request.getParameter(PROXY_CHECKBOX)) ? "true"
                                                                                                        : "false");
        }
        else if ("jndi".equals(type))
        {
          ((JNDIDataSource) ds).setJndiName(request.getParameter(JNDI_NAME_INPUT));
          ((JNDIDataSource) ds).setProxyAuthentication("1".equals(request.getParameter(PROXY_CHECKBOX)) ? "true"
                  : "false");
        }
        else if ("file".equals(type))
        {
          ((FileDataSource) ds).setPath(request.getParameter(PATH_INPUT));
        }
        else if ("olap".equals(type))
        {
          ((OLAPDataSource) ds).setUrl(request.getParameter(URL_INPUT));
          ((OLAPDataSource) ds).setUsername(request.getParameter(USERNAME_INPUT));
          ((OLAPDataSource) ds).setPassword(getPasswordValue(request));
          
          // Follows the same rule as the olapType chosen above: the visible choice on create, the
          // hidden loaded type on update.
          if (CREATE_MODE.equals(mode))
            ((OLAPDataSource) ds).setOlapType(request.getParameter(OLAP_TYPE_INPUT));
          else if (UPDATE_MODE.equals(mode))
            ((OLAPDataSource) ds).setOlapType(request.getParameter(INIT_OLAP_TYPE));
        }

        // Reads the roles the user moved to the trailing, allowed side of the shuttle; the same
        // parse is repeated in the catch to redisplay them.
        String[] allowedRoles =
          AdminUtils.parseShuttleList(request, ROLES_SHUTTLE, "trailing");

        // Writes the entry together with its roles; the reload call after it also runs while the
        // lock is still held.
        DataConnWriter.writeDataSource(ds, allowedRoles);
        // force to reload datasources.xml
        GlobalContext.getConfigProvider().getDataSourceConfig(true);
      }
      finally
      {
        // Runs on every exit from the inner try, including the duplicate-name exception, so a
        // failed save does not leave the configuration file locked.
        lock.release();
      }

      // After a successful save, the test password stored under this page's key is no longer
      // needed, so it is removed from the session.
      String key = request.getParameter(PPR_PASSWORD_KEY);

      if ((key != null) && (key.length() > 0))
      {
        session.removeAttribute(PPR_PASSWORD_VALUE + key);
      }

      // A redirect instead of a render, so refreshing the resulting page repeats a GET of the list
      // rather than the save.
      response.sendRedirect(request.getContextPath() +
    		  "/servlet/adm/datasource/connectionhome?type=" + type);
    }
    catch (Exception e)
    {
      // An AdminException carries a message key and tokens and is localized for the request; any
      // other exception shows its raw message.
      if (e instanceof AdminException)
        session.setAttribute("_xdo_admin_message",
                             ((AdminException) e).getMessage(request));
      else
        session.setAttribute("_xdo_admin_message", e.getMessage());

      // Fields copied back per type. The password input is in none of these lists, so after a
      // failed save the password field is shown empty instead of with the mask.
      String[] inputFields = null;

      if ("jdbc".equals(type))
      {
        inputFields = new String[]
                      { URL_INPUT, USERNAME_INPUT, DRIVER_INPUT, PROXY_CHECKBOX,
                        DRIVER_TYPE_INPUT };
      }
      else if ("jndi".equals(type))
      {
        inputFields = new String[]
                      { JNDI_NAME_INPUT, PROXY_CHECKBOX };
      }
      else if ("file".equals(type))
      {
        inputFields = new String[]
                      { PATH_INPUT };
      }
      else if ("olap".equals(type))
      {
        inputFields = new String[]
                      { URL_INPUT, USERNAME_INPUT, OLAP_TYPE_INPUT };
      }

      Hashtable existingValues = new Hashtable();

      // On update the name comes from the hidden loaded name, and on create from what was typed,
      // so the name input is filled again either way.
      if (UPDATE_MODE.equals(mode))
        existingValues.put(DATASOURCE_NAME_INPUT, initName);
      else
        existingValues.put(DATASOURCE_NAME_INPUT,
                           request.getParameter(DATASOURCE_NAME_INPUT));

      for (int i = 0; i < inputFields.length; i++)
      {
        String field = inputFields[i];
        String value = request.getParameter(inputFields[i]);

        // Absent parameters are skipped because a Hashtable rejects null values with an exception.
        if (value != null)
          existingValues.put(field, value);
      }

      String[] allowedRoles =
        AdminUtils.parseShuttleList(request, ROLES_SHUTTLE, "trailing");

      // A null role list is likewise kept out of the table, and renderBody then shows an empty
      // allowed side.
      if (allowedRoles != null)
      {
        existingValues.put(ROLES_SHUTTLE, allowedRoles);
      }

      // render reads and removes this on the redirected request, so the saved values appear only
      // once.
      session.setAttribute(EXISTING_VALUES_ATTRIBUTE, existingValues);

      String currentPath = null;

      // Rebuilds the URL of the page the user came from, so the form reopens in the same mode and
      // type.
      if (CREATE_MODE.equals(mode))
      {
        currentPath =
            "/servlet/adm/datasource/updateconnection?mode=" + CREATE_MODE +
            "&type=" + type;
      }
      else if (UPDATE_MODE.equals(mode))
      {
        // MessageFormat fills {0} with the type and {1} with the URL-encoded name, e.g. the name
        // Sales DB gives ...?mode=UPDATE&type=jdbc&name=Sales+DB. The template holds no single
        // quotes, which MessageFormat would treat as quoting.
        Object[] tokens =
        { type, URLEncoder.encode(initName, "UTF-8") };
        currentPath =
            MessageFormat.format("/servlet/adm/datasource/updateconnection?mode=" +
                                 UPDATE_MODE + "&" + TYPE + "={0}&" + NAME + "={1}",
                                 tokens);
      }

      response.sendRedirect(request.getContextPath() + currentPath);
    }
  }

  /**
   * Runs a live connection test with the values currently in the form, for a partial-page test
   * event. Exceptions from the test are caught, and the outcome is put on the request under
   * TEST_CONNECTION_RESULT. renderBody turns that attribute into a confirmation or error message
   * box in the same response.
   */
  private void doConnectionTest(HttpServletRequest request) throws IOException
  {
    String type = request.getParameter(TYPE);

    try
    {
      if ("jdbc".equals(type))
      {
        String url = request.getParameter(URL_INPUT);
        String username = request.getParameter(USERNAME_INPUT);
        // The posted password may be the mask; getPasswordValue resolves it to the session copy or
        // to the stored password.
        String password = getPasswordValue(request);
        String driverInput = request.getParameter(DRIVER_INPUT);

        if (driverInput != null)
        {
          driverInput = driverInput.trim();
        }

        JDBCDataSource.testConnection(driverInput, url, username, password);
      }
      else if ("jndi".equals(type))
      {
        String jndiname = request.getParameter(JNDI_NAME_INPUT);
        JNDIDataSource.testConnection(jndiname);
      }
      else if ("olap".equals(type))
      {
          // On update the OLAP choice is read-only, so when it sends no value, the hidden loaded
          // type is used instead.
          String olapType = request.getParameter(OLAP_TYPE_INPUT);
          
          if (olapType == null || "".equals(olapType))
            olapType = request.getParameter(INIT_OLAP_TYPE);
        String url = request.getParameter(URL_INPUT);
        String username = request.getParameter(USERNAME_INPUT);
        String password = getPasswordValue(request);

        // Each OLAP type value maps to its own static test; MSMD2000 and MSMD2005 share one test.
        if (olapType.equals("ESSBASE"))
        {
          ESSBASEDataSource.testConnection(url, username, password);
        }
        else if ( olapType.equals("MSMD2000") || 
                  olapType.equals("MSMD2005"))
        {
          MSMDDataSource.testConnection(url, username, password);
        }
        else
        {
          if (olapType.equals("SAPBW"))
          {
            SAPBWDataSource.testConnection(url, username, password);
          }
        }
      }

      request.setAttribute(TEST_CONNECTION_RESULT, SUCCESS);
    }
    catch (Exception e)
    {
      // An exception without a message is stored as an empty string, so renderBody appends nothing
      // after its failure text. Any value other than SUCCESS is shown as a failure.
      request.setAttribute(TEST_CONNECTION_RESULT,
                           (e.getMessage() != null) ? e.getMessage() : "");
    }
  }

  /**
   * Chooses the values to prefill and then renders the page. Values saved in the session by a
   * failed submit come first. Otherwise, in UPDATE mode, they are loaded from the configured data
   * source named by the name and type parameters. In CREATE mode with nothing saved, the table
   * stays null and the form shows its built-in defaults.
   */
  protected void render(HttpServletRequest req,
                        HttpServletResponse res) throws IOException
  {
    HttpSession session = req.getSession();
    Hashtable existingValues =
      (Hashtable) session.getAttribute(EXISTING_VALUES_ATTRIBUTE);

    if (existingValues == null)
    {
      // Loads the data source by name and type; when none is found, the table stays null and the
      // form falls back to its defaults.
      if (UPDATE_MODE.equals(req.getParameter(MODE)))
      {
        String name = req.getParameter(NAME);
        String type = req.getParameter(TYPE);
        DataSource currentData =
          DataSourceAdminUtil.getCurrentDataSource(name, type);

        if (currentData != null)
        {
          existingValues = new Hashtable();
          existingValues.put(DATASOURCE_NAME_INPUT, name);

          // Copies the stored attributes of each type into the same keys the form inputs use, so
          // renderBody fills the form the same way as after a failed submit.
          if ("jdbc".equals(type))
          {
            existingValues.put(URL_INPUT, ((JDBCDataSource) currentData).getUrl());
            existingValues.put(USERNAME_INPUT,
                               ((JDBCDataSource) currentData).getUsername());
            existingValues.put(DRIVER_INPUT,
                               ((JDBCDataSource) currentData).getDriver());

            // When no driver type was saved, getDefaultDriverName derives one from the driver
            // class. With neither, no key is put, and renderBody falls back to the OTHER entry.
            if (((JDBCDataSource) currentData).getDriverType() != null)
            {
              existingValues.put(DRIVER_TYPE_INPUT,
                                 ((JDBCDataSource) currentData).getDriverType());
            }
            else
            {
              if(((JDBCDataSource) currentData).getDriver() != null)
              {
                  existingValues.put(DRIVER_TYPE_INPUT,
                                     JDBCDataSource.getDefaultDriverName(((JDBCDataSource) currentData).getDriver()));
              }
            }

            // The stored true or false string becomes the checkbox value 1 or 0, which renderBody
            // compares against.
            existingValues.put(PROXY_CHECKBOX,
                               ((JDBCDataSource) currentData).getProxyAuthentication().equals("true") ? "1"
                                                                                                      : "0");
            
            // The real password goes into the table only to mark that one exists. renderBody shows
            // the mask in its place, and getPasswordValue resolves a submitted mask back to the
            // stored value.
            String existingPwd = ((JDBCDataSource) currentData).getPassword();
            if (existingPwd != null && existingPwd.length() > 0)
            {
              existingValues.put(PASSWORD_INPUT, existingPwd);
            }

          }
          else if ("jndi".equals(type))
          {
            existingValues.put(JNDI_NAME_INPUT,
                               ((JNDIDataSource) currentData).getJndiName());
            existingValues.put(PROXY_CHECKBOX,
                               ((JNDIDataSource) currentData).getProxyAuthentication().equals("true") ? "1"
                                                                                                      : "0");
          }
          else if ("file".equals(type))
          {
            existingValues.put(PATH_INPUT,
                               ((FileDataSource) currentData).getPath());
          }
          else if ("olap".equals(type))
          {
            existingValues.put(OLAP_TYPE_INPUT,
                               ((OLAPDataSource) currentData).getOlapType());
            existingValues.put(URL_INPUT,
                               ((OLAPDataSource) currentData).getUrl());
            existingValues.put(USERNAME_INPUT,
                               ((OLAPDataSource) currentData).getUsername());
            
            String existingPwd = ((OLAPDataSource) currentData).getPassword();
            if (existingPwd != null && existingPwd.length() > 0)
            {
              existingValues.put(PASSWORD_INPUT, existingPwd);
            }
          }

          DataSourceConfig config =
            GlobalContext.getConfigProvider().getDataSourceConfig(true);
          // Allowed roles are read under the loaded object's own name; a null result leaves the
          // allowed side of the shuttle empty.
          String[] allowedRoles = config.getReadAllowedRoles(currentData.getName());

          if (allowedRoles != null)
          {
            existingValues.put(ROLES_SHUTTLE, allowedRoles);
          }
        }
      }
    }
    else
    {
      // Read once: removing it here means a later reload shows current values instead of the
      // failed input again.
      session.removeAttribute(EXISTING_VALUES_ATTRIBUTE);
    }

    ServletRenderingContext context =
      new ServletRenderingContext(req, res, getServletConfig());
    context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
    // prepareResponse must run before any bean renders, and finishResponse after the last one; the
    // two calls bracket the style sheet and the body.
    context.prepareResponse("UTF-8", true);
    StyleSheetBean.sharedInstance().render(context);
    renderBody(req, context, existingValues);
    context.finishResponse();
  }

  /**
   * Builds the whole bean tree for the page: Apply and Cancel buttons, a General section whose
   * inputs depend on the type, a Security shuttle of roles, hidden fields, and a message div for
   * test results. Defaults are applied when the matching request parameter is absent, and existing
   * values then override them. For partial-page events only the changed elements are registered as
   * partial targets. DataSourceAdminUtil renders the result with the breadcrumbs.
   */
  protected void renderBody(HttpServletRequest req, ServletRenderingContext ctx,
                            Hashtable existingValues) throws IOException
  {
    String mode = req.getParameter(MODE);
    String dsType = req.getParameter(TYPE);

    ButtonBean cancel = new ButtonBean();
    // Cancel is a plain destination link back to the list for the type, so it submits nothing and
    // saves nothing.
    cancel.setDestination(req.getContextPath() +
    		"/servlet/adm/datasource/connectionhome?type=" + dsType);
    cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
    cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));

    SpacerBean buttonSpace = new SpacerBean();
    buttonSpace.setWidth(5);

    // Posting Y under APPLY_BUTTON is what doPost checks to route the request to handleSubmit.
    SubmitButtonBean apply = new SubmitButtonBean();
    apply.setFormName(DATASOURCE_FORM);
    apply.setName(APPLY_BUTTON);
    apply.setValue("Y");
    apply.setText(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));
    apply.setShortDesc(NLSUtils.getString(req, "APPLY_BUTTON", "Apply"));

    CellFormatBean buttonsCell = new CellFormatBean();
    buttonsCell.setVAlign("top");
    buttonsCell.setHAlign("end");
    buttonsCell.addIndexedChild(cancel);
    buttonsCell.addIndexedChild(buttonSpace);
    buttonsCell.addIndexedChild(apply);

    RowLayoutBean buttonRowLayout = new RowLayoutBean();
    buttonRowLayout.setWidth("100%");
    buttonRowLayout.addIndexedChild(buttonsCell);

    // Begin: Data Source properties
    // 1. General Properties
    LabeledFieldLayoutBean generalLayout = new LabeledFieldLayoutBean();
    generalLayout.setWidth("80%");

    // The name input is present for every type; in UPDATE mode it is made read-only further down.
    MessageTextInputBean name = new MessageTextInputBean();
    name.setPrompt(NLSUtils.getString(req, "DATA_SOURCE_NAME", "Data Source Name"));
    name.setColumns(20);
    name.setRequired("yes");
    name.setName(DATASOURCE_NAME_INPUT);
    generalLayout.addIndexedChild(name);

    // Inputs are created only for the types that use them, and the rest stay null. Later code may
    // touch a field only under the same type checks that created it.
    MessageTextInputBean url = null;
    MessageTextInputBean username = null;
    MessageTextInputBean password = null;
    MessageTextInputBean driver = null;
    MessageTextInputBean jndiname = null;
    MessageTextInputBean path = null;
    MessageCheckBoxBean proxy = null;
    MessageChoiceBean olapType = null;
    MessageChoiceBean driverType = null;

    // Add other attributes based on dsType
    if ("jdbc".equals(dsType))
    {
      // Database Type
      // Retrieve driver type attributes from the JDBC configuration
      driverType = new MessageChoiceBean();
      driverType.setPrompt(NLSUtils.getString(req, "DRIVER_TYPE", "Driver Type"));
      driverType.setName(DRIVER_TYPE_INPUT);
      driverType.setRequired("yes");

      // Options follow the order of the JDBC configuration. The default index is the entry whose
      // name equals the literal tested below; if several match, the last one wins, and it is 0
      // when none matches.
      Vector optionBeans = new Vector();
      JDBCAttributes[] attributes = JDBCConfigHandler.getJDBCAttributes();
      int defaultValueIndex = 0;

      if (attributes != null && attributes.length > 0)
      {
        for (int i = 0; i < attributes.length; i++)
        {
          	OptionBean driverOption = new OptionBean();
			  
		driverOption.setValue(attributes[i].getName());
		driverOption.setText(attributes[i].getDescription());
		optionBeans.add(i,driverOption);
		
		if(attributes[i].getName().equals("ORACLE"))
		  defaultValueIndex = i;		  
        }
      }

      for (int j=0; j<optionBeans.size(); j++)
      {
          driverType.addOption((OptionBean)optionBeans.get(j));
      }  

      // The default index applies only when the request carries no driver type, as on a first
      // display. Existing values set further down replace it.
      if (req.getParameter(DRIVER_TYPE_INPUT) == null)
        driverType.setSelectedIndex(defaultValueIndex);

      // A change of driver type fires a partial event without client validation, so empty required
      // fields do not block it. renderBody then fills in the driver and URL inputs.
      FirePartialAction driverTypeAction = new FirePartialAction();
      driverTypeAction.setEvent(DRIVER_TYPE_EVENT);
      driverTypeAction.setUnvalidated(true);
      driverType.setPrimaryClientAction(driverTypeAction);

      generalLayout.addIndexedChild(driverType);

      // Driver Class
      driver = new MessageTextInputBean();
      driver.setPrompt(NLSUtils.getString(req, "DATABASE_DRIVER_CLASS",
                                          "Database Driver Class"));
      driver.setColumns(60);
      driver.setName(DRIVER_INPUT);
      // The ID lets this input be replaced in the partial response to a driver type event.
      driver.setID(DRIVER_INPUT);
      driver.setRequired("yes");
      AdminUtils.addExampleTip(req, driver, "oracle.jdbc.OracleDriver");
      
      // The default driver text is shown only when no driver was posted. On a driver type event
      // the posted value is present, and the event handler below sets the text instead.
      if (req.getParameter(DRIVER_INPUT) == null)
      {
        driver.setText(JDBCDataSource.getDefaultDriver(JDBCDataSource.ORACLE));
      }

      generalLayout.addIndexedChild(driver);

      // Connection String
      url = new MessageTextInputBean();
      url.setPrompt(NLSUtils.getString(req, "JDBC_CONNECTION_STRING",
                                       "Connection String"));
      url.setColumns(60);
      url.setRows(3);
      url.setName(URL_INPUT);
      // The ID lets both the driver type and OLAP type events replace this input in a partial
      // response.
      url.setID(URL_INPUT);
      url.setRequired("yes");

      if (req.getParameter(URL_INPUT) == null)
      {
        url.setText(JDBCDataSource.getDefaultUrl(JDBCDataSource.ORACLE));
      }

      generalLayout.addIndexedChild(url);

      // Username
      username = new MessageTextInputBean();
      username.setPrompt(NLSUtils.getString(req, "USER_NAME", "Username"));
      username.setColumns(20);
      username.setName(USERNAME_INPUT);
      username.setRequired("yes");
      generalLayout.addIndexedChild(username);

      // Password
      password = new MessageTextInputBean();
      password.setPrompt(NLSUtils.getString(req, "PASSWORD", "Password"));
      password.setColumns(20);
      // A secret input; this method only ever sets it to the mask, never to a stored password.
      password.setSecret(true);
      password.setName(PASSWORD_INPUT);
      generalLayout.addIndexedChild(password);
    }
    else if ("jndi".equals(dsType))
    {
      // JNDI Name
      jndiname = new MessageTextInputBean();
      jndiname.setPrompt(NLSUtils.getString(req, "JNDI_NAME", "JNDI Name"));
      jndiname.setColumns(20);
      jndiname.setRequired("yes");
      jndiname.setName(JNDI_NAME_INPUT);
      generalLayout.addIndexedChild(jndiname);
    }
    else if ("file".equals(dsType))
    {
      // Path
      path = new MessageTextInputBean();
      path.setPrompt(NLSUtils.getString(req, "FILE_DATA_SOURCE_PATH_PROMPT",
                                        "Full Path of Top-level Directory"));
      path.setColumns(60);
      path.setRequired("yes");
      path.setName(PATH_INPUT);
      path.setTip(NLSUtils.getString(req, "FILE_DATA_DIR_TIP",
                                     "Users can access files in this directory " +
                                     "and any subdirectories."));
      generalLayout.addIndexedChild(path);
    }

    // The OLAP type values are fixed strings that getNewDataSource, doConnectionTest and the OLAP
    // type event all compare against, so a new option needs matching branches in each.
    if ("olap".equals(dsType))
    {
      // Options for OLAP Type
      OptionBean essbase = new OptionBean();
      essbase.setValue("ESSBASE");
      essbase.setText("Oracle's Hyperion Essbase");
      OptionBean msmd2000 = new OptionBean();
      msmd2000.setValue("MSMD2000");
      msmd2000.setText("Microsoft SQL Server 2000 Analysis Services");
      OptionBean msmd2005 = new OptionBean();
      msmd2005.setValue("MSMD2005");
      msmd2005.setText("Microsoft SQL Server 2005 Analysis Services");
      OptionBean sapbw = new OptionBean();
      sapbw.setValue("SAPBW");
      sapbw.setText("SAP BW");

      // OLAP Type
      olapType = new MessageChoiceBean();
      olapType.setPrompt(NLSUtils.getString(req, "OLAP_TYPE", "OLAP Type"));
      olapType.setName(OLAP_TYPE_INPUT);
      olapType.setID(OLAP_TYPE_INPUT);
      olapType.addOption(essbase);
      olapType.addOption(msmd2000);
      olapType.addOption(msmd2005);
      olapType.addOption(sapbw);
      olapType.setRequired("yes");

      // The first option is preselected only when the request carries no OLAP type.
      if (req.getParameter(OLAP_TYPE_INPUT) == null)
      {
        olapType.setSelectedValueBinding(essbase);
      }

      // As with the driver type, a change fires an unvalidated partial event that swaps in a URL
      // template.
      FirePartialAction olapTypeAction = new FirePartialAction();
      olapTypeAction.setEvent(OLAP_TYPE_EVENT);
      olapTypeAction.setUnvalidated(true);
      olapType.setPrimaryClientAction(olapTypeAction);

      generalLayout.addIndexedChild(olapType);

      // The type cannot change on update; handleSubmit and doConnectionTest read the hidden
      // INIT_OLAP_TYPE instead.
      if (mode.equals(UPDATE_MODE))
      {
        olapType.setReadOnly(true);
      }

      // Connection String
      url = new MessageTextInputBean();
      url.setPrompt(NLSUtils.getString(req, "OLAP_CONNECTION_STRING",
                                       "OLAP Connection String"));
      url.setColumns(60);
      url.setRows(3);
      url.setName(URL_INPUT);
      url.setID(URL_INPUT);
      url.setRequired("yes");

      // A template for the first option, which is preselected above; the OLAP type event replaces
      // it with the template for the chosen type.
      if (req.getParameter(URL_INPUT) == null)
      {
          url.setText("[server]");
      }

      generalLayout.addIndexedChild(url);

      // Username
      username = new MessageTextInputBean();
      username.setPrompt(NLSUtils.getString(req, "USER_NAME", "Username"));
      username.setColumns(20);
      username.setName(USERNAME_INPUT);
      username.setRequired("yes");
      generalLayout.addIndexedChild(username);

      // Password
      password = new MessageTextInputBean();
      password.setPrompt(NLSUtils.getString(req, "PASSWORD", "Password"));
      password.setColumns(20);
      password.setSecret(true);
      password.setName(PASSWORD_INPUT);
      generalLayout.addIndexedChild(password);
    }

    // Use Proxy Authentication
    if ((!"file".equals(dsType)) && (!"olap".equals(dsType)))
    {
      // Created for every type except file and olap; the existing-values code below sets it only
      // in the jdbc and jndi branches.
      proxy = new MessageCheckBoxBean();
      proxy.setText(NLSUtils.getString(req, "USE_PROXY_AUTHENTICATION_FOR_CONNECTION",
                                  "Use Proxy Authentication"));
      // A checked box posts 1, which handleSubmit maps to the string true.
      proxy.setValue("1");
      proxy.setName(PROXY_CHECKBOX);
      generalLayout.addIndexedChild(proxy);
    }

    SpacerBean vertSpacer = new SpacerBean();
    vertSpacer.setHeight(20);

    // Add Test Connection button into generalLayout
    if (!"file".equals(dsType))
    {
      // File data sources get no test button. For the other types the button fires TEST_CONNECTION
      // as a partial event, which doConnectionTest handles before this method runs.
      ButtonBean testConn = new ButtonBean();
      testConn.setID(TEST_BUTTON);
      testConn.setName(TEST_BUTTON);
      testConn.setText(NLSUtils.getString(req, "TEST_CONNECTION", "Test Connection"));
      testConn.setShortDesc(NLSUtils.getString(req, "TEST_CONNECTION", "Test Connection"));

      FirePartialAction af = new FirePartialAction();
      af.setEvent(TEST_CONNECTION);
      testConn.setPrimaryClientAction(af);

      generalLayout.addIndexedChild(vertSpacer);
      generalLayout.addIndexedChild(testConn);
    }

    HeaderBean generalHeader = new HeaderBean();
    generalHeader.setText(NLSUtils.getString(req, "DATA_SOURCE_GENERAL_PROPERTIES",
                                        "General"));

    // Add global info or tips based on data source type

    if ("jdbc".equals(dsType))
    {
      TipBean tip = new TipBean();
      FormattedTextBean tipText =
        new FormattedTextBean(NLSUtils.getString(req, "JDBC_DRIVER_TIP",
                                                 "Please make sure to install the required JDBC driver classes."));
      tip.addIndexedChild(tipText);

      SpacerBean vertTipSpacer = new SpacerBean();
      vertTipSpacer.setHeight(20);

      generalHeader.addIndexedChild(tip);
      generalHeader.addIndexedChild(vertTipSpacer);

    }
    else if ("olap".equals(dsType))
    {
      TipBean tip = new TipBean();
      FormattedTextBean tipText =
        new FormattedTextBean(NLSUtils.getString(req, "OLAP_DRIVER_TIP",
                                                 "Please make sure to install SAP Java " +
                                                 "Connector API to use SAP BW OLAP Data Source."));
      tip.addIndexedChild(tipText);

      SpacerBean vertTipSpacer = new SpacerBean();
      vertTipSpacer.setHeight(20);

      generalHeader.addIndexedChild(tip);
      generalHeader.addIndexedChild(vertTipSpacer);
    }

    // Add generalLayout to generalHeader
    generalHeader.addIndexedChild(generalLayout);

    // 2. Security
    // creating the shuttle UI
    ShuttleBean shuttle = new ShuttleBean();
    // Named so that handleSubmit can parse its trailing list as the allowed roles.
    shuttle.setLeadingHeader(NLSUtils.getString(req, "AVAILABLE_ROLES",
                                                "Available Roles"));
    shuttle.setName(ROLES_SHUTTLE);
    shuttle.setTrailingHeader(NLSUtils.getString(req, "ALLOWED_ROLES",
                                                 "Allowed Roles"));

    SpacerBean shuttleSpace = new SpacerBean();
    shuttleSpace.setHeight(10);

    CellFormatBean shuttleCell = new CellFormatBean();
    shuttleCell.setVAlign("top");
    shuttleCell.setHAlign("center");
    shuttleCell.addIndexedChild(shuttleSpace);
    shuttleCell.addIndexedChild(shuttle);

    RowLayoutBean shuttleRowLayout = new RowLayoutBean();
    shuttleRowLayout.setWidth("90%");
    shuttleRowLayout.addIndexedChild(shuttleCell);

    HeaderBean securityHeader = new HeaderBean();
    securityHeader.setText(NLSUtils.getString(req, "DATA_SOURCE_SECURITY_HEADER",
                                              "Security"));
    securityHeader.addIndexedChild(shuttleRowLayout);
    // end of security
    // End of data source properties

    // Now add Apply/Cancel button row layout and Data Source properties layout to
    // form
    StackLayoutBean formLayout = new StackLayoutBean();
    formLayout.addIndexedChild(buttonRowLayout);
    formLayout.addIndexedChild(generalHeader);
    formLayout.addIndexedChild(vertSpacer);
    formLayout.addIndexedChild(securityHeader);

    // add value binding for MODE and TYPE
    FormValueBean modeBean = new FormValueBean(MODE, mode);
    // Hidden MODE and TYPE fields keep the page's mode and type on every submit and partial event.
    FormValueBean typeBean = new FormValueBean(TYPE, dsType);

    // Starts empty. The first test event assigns a key and pushes it to this field as a partial
    // target, so later requests from the same page send the key back.
    FormValueBean pprPwdBean = new FormValueBean(PPR_PASSWORD_KEY, "");
    pprPwdBean.setID(PPR_PASSWORD_KEY);

    FormBean form = new FormBean();
    form.setName(DATASOURCE_FORM);
    form.setID(DATASOURCE_FORM);
    form.setMethod("POST");
    form.addIndexedChild(formLayout);
    form.addIndexedChild(modeBean);
    form.addIndexedChild(typeBean);

    // Add PPR password key binding
    form.addIndexedChild(pprPwdBean);

    // Fill in existing values of the data source or of a failed submit
    String dataSourceName = null;
    String currentOlapType = null;

    // Overrides the defaults set above with the saved values of a failed submit or of the loaded
    // data source.
    if (existingValues != null)
    {
      dataSourceName = (String) existingValues.get(DATASOURCE_NAME_INPUT);
      name.setText(dataSourceName);

      if ("jdbc".equals(dsType))
      {
        url.setText((String) existingValues.get(URL_INPUT));
        username.setText((String) existingValues.get(USERNAME_INPUT));

        String existingPwd = (String) existingValues.get(PASSWORD_INPUT);
        // Only the mask is rendered, never the stored password; getPasswordValue recognises the
        // mask on submit or test.
        if (existingPwd != null)
        {
          password.setText("******");
        }

        driver.setText((String) existingValues.get(DRIVER_INPUT));
        proxy.setChecked("1".equals(existingValues.get(PROXY_CHECKBOX)));

        String currentDriverType = (String) existingValues.get(DRIVER_TYPE_INPUT);
        // The driver type is selected in this order: the saved type, else one derived from the
        // driver class, else the OTHER entry.
        if(currentDriverType != null && !"".equals(currentDriverType))
        {
            driverType.setSelectedValue(currentDriverType);
        }
        else
        {
            String currentDriver = (String)existingValues.get(DRIVER_INPUT);
            if(currentDriver != null && !"".equals(currentDriver))
            {
                driverType.setSelectedValue(JDBCDataSource.getDefaultDriverName(currentDriver));
            }
            else
            {
                driverType.setSelectedValue(JDBCDataSource.OTHER);
            }    
        }
      }
      else if ("jndi".equals(dsType))
      {
        jndiname.setText((String) existingValues.get(JNDI_NAME_INPUT));
        proxy.setChecked("1".equals(existingValues.get(PROXY_CHECKBOX)));
      }
      else if ("file".equals(dsType))
      {
        path.setText((String) existingValues.get(PATH_INPUT));
      }
      else if ("olap".equals(dsType))
      {
        url.setText((String) existingValues.get(URL_INPUT));
        username.setText((String) existingValues.get(USERNAME_INPUT));

        String existingPwd = (String) existingValues.get(PASSWORD_INPUT);
        if (existingPwd != null)
        {
          password.setText("******");
        }

        // The OLAP type is also kept for the hidden INIT_OLAP_TYPE field written below.
        olapType.setSelectedValue((String) existingValues.get(OLAP_TYPE_INPUT));
        currentOlapType = (String) existingValues.get(OLAP_TYPE_INPUT);
      }

      // Roles saved in the table become the allowed list; with no entry, the allowed list is
      // empty.
      addShuttleLists(req.getSession(), shuttle,
                      (String[]) existingValues.get(ROLES_SHUTTLE));

      // Hidden fields that handleSubmit, doConnectionTest and getPasswordValue read. After a
      // failed create they carry the typed name, and currentOlapType stays null for types other
      // than olap.
      FormValueBean initNameBean =
        new FormValueBean(INIT_DATA_SOURCE_NAME, dataSourceName);
      form.addIndexedChild(initNameBean);

      FormValueBean initOlapTypeBean =
        new FormValueBean(INIT_OLAP_TYPE, currentOlapType);
      form.addIndexedChild(initOlapTypeBean);
    }
    else
    {
      addShuttleLists(req.getSession(), shuttle, null);
    }

    // Begin: page header
    HeaderBean header = new HeaderBean();

    String pageTitle = null;

    // The title is the localized string for the mode; in UPDATE mode the loaded name fills its {0}
    // token.
    if (CREATE_MODE.equals(mode))
    {
      pageTitle =
          NLSUtils.getString(req, "ADD_DATA_SOURCE", "Add Data Source");
    }
    else if (UPDATE_MODE.equals(mode))
    {
      // make the DATA_SOURCE_NAME_INPUT readonly because data source name cannot be
      // updated.
      name.setReadOnly(true);

      String[] token =
      { dataSourceName };
      pageTitle =
          NLSUtils.getString(req, "UPDATE_DATA_SOURCE_PAGE_TITLE",
                             "Update Data Source: {0}", token);
    }

    header.setAttributeValue(UIConstants.TEXT_ATTR, pageTitle);
    // End: page header

    header.addIndexedChild(form);

    // customize the breadcrumbs.
    String connectionHomeTitle =
      DataSourceAdminUtil.getTabName(req, dsType);
    // Two breadcrumb entries: the list page for the type with its link, then the current page
    // title without a link.
    Vector breadcrumbs = new Vector();
    String[] connectionHomeBC =
    { connectionHomeTitle, req.getContextPath() +
      "/servlet/adm/datasource/connectionhome?type=" + dsType.toLowerCase()
    };
    String[] currentPageBC =
    { pageTitle };
    breadcrumbs.addElement(connectionHomeBC);
    breadcrumbs.addElement(currentPageBC);

    // Begin partial page implementation
    HTMLWebBean msgDiv =
      new HTMLWebBean("div");
    // The message div sits above the page header and is the partial target for test results.
    msgDiv.setID(TEST_RESULT);

    StackLayoutBean mainLayout = new StackLayoutBean();
    mainLayout.addIndexedChild(msgDiv);
    mainLayout.addIndexedChild(header);

    CellFormatBean mainCell = new CellFormatBean();
    mainCell.addIndexedChild(mainLayout);

    RowLayoutBean mainRow = new RowLayoutBean();
    mainRow.setWidth("100%");
    mainRow.addIndexedChild(mainCell);

    PartialPageContext partialPageContext =
      PartialPageEventUtils.createPartialPageContext(req);

    // A full page load hides the still empty message div.
    if (partialPageContext == null)
    {
      msgDiv.setHTMLAttributeValue("style", "display:none");
    }
    else
    {

      String event = req.getParameter(EVENT);

      // On a test event, the message set by doConnectionTest is shown, and the page is given a
      // password key if it has none yet.
      if (TEST_CONNECTION.equals(event))
      {
        partialPageContext.addPartialTarget(TEST_RESULT);
        PartialPageUtils.setPartialPageContext(ctx, partialPageContext);

        MessageBoxBean message = new MessageBoxBean();

        // Provide more detailed information on Connection Test Result
        if (SUCCESS.equals(req.getAttribute(TEST_CONNECTION_RESULT)))
        {
          message.setMessage(NLSUtils.getString(req, "CONNECTION_TEST_SUCCESS",
                                                "Connection established successfully."));
          message.setMessageType("confirmation");
        }
        else
        {
          message.setMessage(NLSUtils.getString(req, "CONNECTION_TEST_FAILURE",
                                                "Could not establish connection.") +
                             " " +
                             req.getAttribute(TEST_CONNECTION_RESULT));
          message.setMessageType("error");
        }

        msgDiv.addIndexedChild(message);

        // A page without a key gets one from the current time in hex, e.g. 1000 ms gives 3e8. The
        // key is written to the hidden field, and that field is added as a partial target so the
        // browser keeps it.
        String key = req.getParameter(PPR_PASSWORD_KEY);

        if ((key == null) || (key.length() == 0))
        {
          key = Long.toHexString(System.currentTimeMillis());

          pprPwdBean.setValue(key);
          partialPageContext.addPartialTarget(PPR_PASSWORD_KEY);
        }

        String passwordValue = req.getParameter(PASSWORD_INPUT);

        // The typed password is saved under the prefix plus the key, so a later request that sends
        // the mask can recover it. The mask itself is not stored, so the saved value stays the one
        // the user typed.
        if (passwordValue != null && (!"******".equals(passwordValue)))
        {
          req.getSession().setAttribute(PPR_PASSWORD_VALUE + key, passwordValue);
        }
      }
      else if (OLAP_TYPE_EVENT.equals(event))
      {
        // Hiding the div and adding it as a target clears any earlier test message when the OLAP
        // type changes.
        msgDiv.setHTMLAttributeValue("style", "display:none");

        String selectedOlapType = req.getParameter(OLAP_TYPE_INPUT);

        // Each known type gets a template connection string with bracketed placeholders; an
        // unrecognised or empty value sets no template and adds no targets.
        if (selectedOlapType != null && !"".equals(selectedOlapType))
        {
          if ("ESSBASE".equals(selectedOlapType))
          {
              url.setText("[server]");
          }
          else if ("MSMD2000".equals(selectedOlapType))
          {
              url.setText("Data Source=[server];Provider=msolap;Initial Catalog=[catalog]");
          }
          else if ("MSMD2005".equals(selectedOlapType))
          {
              url.setText("Data Source=[server];Provider=msolap.3;Initial Catalog=[catalog]");
          }
          else if ("SAPBW".equals(selectedOlapType))
          {
              url.setText("ASHOST=[server] SYSNR=[system number] CLIENT=[client] LANG=[language]");
          }

          partialPageContext.addPartialTarget(TEST_RESULT);
          partialPageContext.addPartialTarget(URL_INPUT);
          PartialPageUtils.setPartialPageContext(ctx, partialPageContext);
        }
      }
      else if (DRIVER_TYPE_EVENT.equals(event))
      {
          msgDiv.setHTMLAttributeValue("style", "display:none");
          
          // A driver type change loads the default driver class and URL for that type through
          // getDefaultJDBCAttributes, and pushes both inputs plus the hidden message div to the
          // browser.
          String strDriverType = req.getParameter(DRIVER_TYPE_INPUT);

          if (strDriverType != null && !"".equals(strDriverType))
          {
              String selectedDriverType = req.getParameter(DRIVER_TYPE_INPUT);
              JDBCAttributes jdbcAttributes = JDBCDataSource.getDefaultJDBCAttributes(selectedDriverType);
              driver.setText(jdbcAttributes.getDriver());
              url.setText(jdbcAttributes.getUrl()); 
          
              partialPageContext.addPartialTarget(TEST_RESULT);
              partialPageContext.addPartialTarget(DRIVER_INPUT);
              partialPageContext.addPartialTarget(URL_INPUT);
              PartialPageUtils.setPartialPageContext(ctx, partialPageContext);     
          }
      }
    }

    // End partial page implementation
    DataSourceAdminUtil.renderBody(req, ctx, mainRow, null, breadcrumbs);
  }

  /**
   * Picks the concrete data source class from the type: for jdbc the driver class decides, and for
   * olap the OLAP type decides. Returns null for an unknown type, for olap with a null type, and
   * for an unrecognised OLAP type value. The jdbc branch of handleSubmit casts either JDBC result
   * to JDBCDataSource.
   */
  private DataSource getNewDataSource(String type, String driver, String olapType)
  {
    DataSource ds = null;

    if ("jdbc".equals(type))
    {
      if (JDBCDataSource.isOracleBIDriver(driver))
      {
        ds = new BISDataSource();
      }
      else
      {
        ds = new JDBCDataSource();
      }
    }
    else if ("jndi".equals(type))
      ds = new JNDIDataSource();
    else if ("file".equals(type))
      ds = new FileDataSource();
    else if (("olap".equals(type)) && (olapType != null))
    {
      if (olapType.equals("ESSBASE"))
      {
        ds = new ESSBASEDataSource();
      }
      else if (olapType.equals("MSMD2000") ||
               olapType.equals("MSMD2005"))
      {
          ds = new MSMDDataSource();
      }
      else
      {
        if (olapType.equals("SAPBW"))
        {
          ds = new SAPBWDataSource();
        }
      }
    }

    return ds;
  }

  /**
   * Fills the two role lists. The leading list gets each known role that is neither allowed nor
   * built in; the trailing list gets each allowed role that is still known and not built in.
   * Example: known roles B, A, Admin and C, with Admin built in and allowed roles C and Z, give
   * leading A, B and trailing C; Z is dropped because it is not a known role.
   */
  private void addShuttleLists(HttpSession session, ShuttleBean shuttle,
                               String[] allowedRoles)
  {
    ListBean leading = new ListBean();
    ListBean trailing = new ListBean();

    SecurityHandler handler = SecurityHandler.getHandler();

    String[] allRoles = handler.getAllRolenames();
    // The arrays are sorted first because Arrays.binarySearch needs sorted input; a non-null
    // allowedRoles is sorted in place too.
    Arrays.sort(allRoles);

    String[] builtInRoles = SecurityAdminUtil.getBuiltInRoleNames(session);
    Arrays.sort(builtInRoles);

    if (allowedRoles != null)
    {
      Arrays.sort(allowedRoles);
    }
    else
    {
      // A null list counts as no allowed roles, which puts every role that is not built in on the
      // leading side.
      allowedRoles = new String[0];
    }

    for (int i = 0; i < allRoles.length; i++)
    {
      String rolename = allRoles[i];

      if ((Arrays.binarySearch(allowedRoles, rolename) < 0) &&
          (Arrays.binarySearch(builtInRoles, rolename) < 0))
      {
        leading.addOption(rolename, rolename);
      }
    }

    for (int i = 0; i < allowedRoles.length; i++)
    {
      if ((Arrays.binarySearch(builtInRoles, allowedRoles[i]) < 0) &&
          (Arrays.binarySearch(allRoles, allowedRoles[i]) >= 0))
      {
        trailing.addOption(allowedRoles[i], allowedRoles[i]);
      }
    }

    AdminUtils.setupShuttle(shuttle, leading, trailing);
  }

  /**
   * Resolves the password to use for a test or a save. A value other than the mask is taken as
   * posted, including null. For the mask it first looks in the session under the prefix plus the
   * page's key. If nothing is there, it takes the stored data source's password for jdbc and olap
   * in UPDATE mode, an empty string in CREATE mode, and null for other types. Example: an update
   * that leaves the mask untouched and never ran a test keeps the saved password.
   */
  private String getPasswordValue(HttpServletRequest request)
  {
    String password = null;
    String requestValue = request.getParameter(PASSWORD_INPUT);

    if (!"******".equals(requestValue))
    {
      password = requestValue;
    }
    else
    {
      // Check to see if we're retrieving the password for a Test Connection
      String key = request.getParameter(PPR_PASSWORD_KEY);
      String pprValue = null;

      if ((key != null) && (key.length() > 0))
      {
        pprValue =
            (String) request.getSession().getAttribute(PPR_PASSWORD_VALUE + key);
      }

      if (pprValue != null)
      {
        password = pprValue;
      }
      else
      {
        // Check to see if we need to retrieve original data source password
        // or create a new empty password
        String type = request.getParameter(TYPE);

        if ("jdbc".equals(type) || ("olap".equals(type)))
        {
          // The loaded name comes from the hidden field, so the stored data source is looked up by
          // the name the page was opened with.
          String initName = request.getParameter(INIT_DATA_SOURCE_NAME);

          if (UPDATE_MODE.equals(request.getParameter(MODE)))
          {
            if ("jdbc".equals(type))
            {
              password =
                ((JDBCDataSource) DataSourceAdminUtil.getCurrentDataSource(initName,
                                                                            type)).getPassword();
            }
            else if ("olap".equals(type))
            {
              password =
                ((OLAPDataSource) DataSourceAdminUtil.getCurrentDataSource(initName,
                                                                            type)).getPassword();
            }
          }
          else
          {
            // Create a new empty password for CREATE new data source
            password = "";
          }
        }
      }
    }

    return password;
  }
}
