/*
 * Serves the admin page for delivery settings, which reads and saves one value in the delivery
 * configuration (the SSL certificate file path) and five properties in the server configuration
 * file. GET and POST both go through doPost, which checks admin access first and then either saves
 * or renders. The Apply button in the rendered form posts ApplyButton=Y, which routes the next
 * request to handleSubmit. handleSubmit stores the values, puts a result message in the session
 * and redirects back to the configuration page. renderBody fills each input from the same two
 * stores, using the same parameter names that handleSubmit reads.
 */
package oracle.apps.xdo.servlet.ui.admin.delivery;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.apps.xdo.servlet.ConfigHelper;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ServerConfig;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.NLSUtils;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.apps.xdo.servlet.ui.admin.AdminUtils;
import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.beans.StyleSheetBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.OptionBean;
import oracle.cabo.ui.beans.form.SubmitButtonBean;
import oracle.cabo.ui.beans.layout.CellFormatBean;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;
import oracle.cabo.ui.beans.layout.RowLayoutBean;
import oracle.cabo.ui.beans.layout.SpacerBean;
import oracle.cabo.ui.beans.message.MessageTextInputBean;
import oracle.cabo.ui.beans.nav.ButtonBean;

public class DeliveryPropertyServlet extends HttpServlet {
    /**
     * Request parameter set by the Apply submit button; doPost treats the value "Y" as a save
     * request and anything else, including a missing parameter, as a request to render the page.
     */
    private static final String APPLY_BUTTON = "ApplyButton";

    /**
     * Input name shared by the certificate field that renderBody builds and the parameter that
     * handleSubmit reads back.
     */
    private static final String CERT_FILE_INPUT = "CertFileField";

    /**
     * Each key is both a server config property name and the name of its input field in
     * renderBody, so handleSubmit can loop over this array and call getParameter with each entry.
     * A key listed here without a matching input would arrive as null and be removed from the
     * config on every save.
     */
    static final String[] xmlpServerProperties = {
			                                       "EMAIL_FROM_ADDRESS",
		                                           "NOTIFICATION_FROM_ADDRESS",
                                                   "NOTIFICATION_SUCCESS_SUBJECT",
                                                   "NOTIFICATION_WARNING_SUBJECT",
                                                   "NOTIFICATION_FAILURE_SUBJECT"
                                                };

    /**
     * GET is handled exactly like POST, so a GET carrying ApplyButton=Y also saves settings.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        doPost(request, response);
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // Access is checked before any config is read or written, so denied users never reach
        // either branch.
        if (!AdminUtils.checkAccess(request)) {
            response.sendRedirect(request.getContextPath() + "/deny.jsp");
            return;
        }

        try {
            String applyValue = request.getParameter(APPLY_BUTTON);
            // Writing the constant first makes a missing parameter (null) fall through to render
            // instead of throwing.
            if ("Y".equals(applyValue)) {
                handleSubmit(request, response);
            } else {
                render(request, response);
            }
        } catch (CreateException ce) {
            // Only rendering throws CreateException here, because handleSubmit catches all of its
            // own exceptions.
            throw new ServletException(ce);
        }
    }

    /**
     * Saves in two separate steps: delivery properties first, outside any lock, then the server
     * config under a file lock. If the second step fails, the first change is not undone. Errors
     * never propagate; they end up as a session message, and the method always finishes with a
     * redirect.
     */
    private void handleSubmit(HttpServletRequest request,
                              HttpServletResponse response)
        throws IOException {
        try {
            Properties deliveryProps = new Properties();
            // Properties.setProperty throws NullPointerException on a null value, so a request
            // without CertFileField fails here and is reported through the catch block below.
            deliveryProps.setProperty("ds-ca-cert-file",
                                        request.getParameter(CERT_FILE_INPUT));
            
            DeliveryConfigHandler.updateProperties(deliveryProps);
            
            
            ConfigProvider config = GlobalContext.getConfigProvider();
            // The same path is used both as the lock key and as the destination of the output
            // stream, so the file is written only while its lock is held.
            final String PROP_LOC = "/Configuration/xmlp-server-config.xml";
            FileLock lock = config.getLock(PROP_LOC);

            // A null lock means the file cannot be written. The exception thrown in that case is
            // caught below and its message is shown to the user.
            if (lock != null) {
                try {
                    ServerConfig current =
                            AdminUtils.getCurrentServerConfig();
                    Properties serverProps = current.getProperties();
                    // A non-empty value is stored. An empty or missing value removes the key
                    // instead of saving a blank string; for example, an empty
                    // NOTIFICATION_WARNING_SUBJECT deletes that entry.
                    for (int i = 0; i < xmlpServerProperties.length; i++) {
                        String propName = xmlpServerProperties[i];
                        String value = request.getParameter(propName);
                        if (value != null && value.length() > 0) {
                            serverProps.setProperty(propName, value);
                        } else {
                            serverProps.remove(propName);
                        }
                    }
                    OutputStream propOS =
                            GlobalContext.getConfigProvider().getConfigOutputStream(PROP_LOC);
                    // Writes the whole config object, not just the five keys, while the lock is
                    // still held.
                    ConfigHelper.writeProperties(current, propOS);
                    HttpSession session = request.getSession();
                    // The confirmation text is looked up for the request's locale with an English
                    // fallback. The error path sets no message type.
                    session.setAttribute("_xdo_admin_message",
                                         NLSUtils.getString(request,
                                                            "SERVER_CONFIG_SAVE_CONFIRM",
                                                            "Settings saved successfully.  Any changes will not take effect until the application is restarted."));
                    session.setAttribute("_xdo_admin_message_type",
                                         "confirmation");
                } finally {
                    // Release happens in finally so that a failed read or write still frees the
                    // lock.
                    lock.release();
                }
            } else
                throw new ResourceNotFoundException("Could not write to configuration file");
        } catch (Exception e) {
            HttpSession session = request.getSession();
            if(e instanceof AdminException) {
                session.setAttribute("_xdo_admin_message",                                 
                    ((AdminException)(e)).getMessage(request));
            } else {
                session.setAttribute("_xdo_admin_message", e.getMessage());
            }
        }
        // Redirecting after both success and failure means that refreshing the browser reloads the
        // page rather than resubmitting the form.
        response.sendRedirect(request.getContextPath() + "/servlet/adm/delivery/config");
    }

    protected void render(HttpServletRequest req, HttpServletResponse res)
        throws IOException, CreateException {
        // Order matters: locale and UTF-8 response setup must come before anything is rendered,
        // the stylesheet precedes the body, and finishResponse completes the output.
        ServletRenderingContext context =
            new ServletRenderingContext(req, res, getServletConfig());
        context.setLocaleContext(new LocaleContext(NLSUtils.getCurrentLocale(req)));
        context.prepareResponse("UTF-8", true);
        StyleSheetBean.sharedInstance().render(context);
        renderBody(req, context);
        context.finishResponse();
    }

    protected void renderBody(HttpServletRequest req,
                              ServletRenderingContext ctx) throws IOException,
                                                    CreateException {
        // Both stores are read on every render, so the fields show whatever was last saved.
        Properties deliveryProps = DeliveryConfigHandler.getProperties();
        Properties serverProps =
                AdminUtils.getCurrentServerConfig().getProperties();

        // Add our buttons at the top
        ButtonBean cancel = new ButtonBean();
        cancel.setDestination(req.getContextPath() + "/servlet/admin");
        cancel.setText(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
        cancel.setShortDesc(NLSUtils.getString(req, "CANCEL_BUTTON", "Cancel"));
        SpacerBean buttonSpace = new SpacerBean();
        buttonSpace.setWidth(5);
        SubmitButtonBean apply = new SubmitButtonBean();
        // The form name must match the FormBean name set below, and name plus value produce the
        // ApplyButton=Y parameter that doPost looks for.
        apply.setFormName("updatePropertiesForm");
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
        
        // need some general data

        OptionBean trueValue = new OptionBean();
        trueValue.setValue("true");
        trueValue.setText(NLSUtils.getString(req, "TRUE_VALUE","True"));

        OptionBean falseValue = new OptionBean();
        falseValue.setValue("false");
        falseValue.setText(NLSUtils.getString(req, "FALSE_VALUE", "False"));

        SpacerBean space2 = new SpacerBean();
        space2.setHeight(5);

        MessageTextInputBean certFile = new MessageTextInputBean();
        certFile.setPrompt(NLSUtils.getString(req, "SSL_CERTIFICATE_FILE","SSL Certificate File"));
        certFile.setColumns(60);
        certFile.setName(CERT_FILE_INPUT);
        // getProperty returns null when the key is absent, leaving the field empty.
        certFile.setText(deliveryProps.getProperty("ds-ca-cert-file"));

        MessageTextInputBean emailFrom = new MessageTextInputBean();
        emailFrom.setPrompt(NLSUtils.getString(req, "EMAIL_FROM_ADDRESS","Email From Address"));
        emailFrom.setColumns(40);
        // The input name must equal the matching entry in xmlpServerProperties for the save loop
        // to find it.
        emailFrom.setName("EMAIL_FROM_ADDRESS");
        String emailFromValue = serverProps.getProperty("EMAIL_FROM_ADDRESS");
        emailFrom.setText(emailFromValue);
        AdminUtils.addDefaultTip(req, emailFrom, "report-sender@mail.example");
        
        SpacerBean spacer = new SpacerBean();
        spacer.setHeight(20);
        
        MessageTextInputBean notificationFrom = new MessageTextInputBean();
        notificationFrom.setPrompt(NLSUtils.getString(req, "DELIVERY_NOTIFICATION_FROM_ADDRESS","Delivery Notification Email From Address"));
        notificationFrom.setColumns(40);
        notificationFrom.setName("NOTIFICATION_FROM_ADDRESS");
        String notificationFromValue = serverProps.getProperty("NOTIFICATION_FROM_ADDRESS");
        notificationFrom.setText(notificationFromValue);
        AdminUtils.addDefaultTip(req, notificationFrom, "notification-sender@mail.example");

        MessageTextInputBean successSubject = new MessageTextInputBean();
        successSubject.setPrompt(NLSUtils.getString(req, "DELIVERY_NOTIFICATION_SUCCESS_SUBJECT","Success Notification Subject"));
        successSubject.setColumns(60);
        successSubject.setName("NOTIFICATION_SUCCESS_SUBJECT");
        successSubject.setText(serverProps.getProperty("NOTIFICATION_SUCCESS_SUBJECT"));
        
        MessageTextInputBean warnSubject = new MessageTextInputBean();
        warnSubject.setPrompt(NLSUtils.getString(req, "DELIVERY_NOTIFICATION_WARNING_SUBJECT","Warning Notification Subject"));
        warnSubject.setColumns(60);
        warnSubject.setName("NOTIFICATION_WARNING_SUBJECT");
        warnSubject.setText(serverProps.getProperty("NOTIFICATION_WARNING_SUBJECT"));
        
        MessageTextInputBean failSubject = new MessageTextInputBean();
        failSubject.setPrompt(NLSUtils.getString(req, "DELIVERY_NOTIFICATION_FAILURE_SUBJECT","Failure Notification Subject"));
        failSubject.setColumns(60);
        failSubject.setName("NOTIFICATION_FAILURE_SUBJECT");
        failSubject.setText(serverProps.getProperty("NOTIFICATION_FAILURE_SUBJECT"));
        
        // Child order sets the display order. The 20-pixel spacer separates the general sender
        // address from the notification settings.
        LabeledFieldLayoutBean labeledField = new LabeledFieldLayoutBean();
        labeledField.addIndexedChild(certFile);
        labeledField.addIndexedChild(emailFrom);
        labeledField.addIndexedChild(spacer);
        labeledField.addIndexedChild(notificationFrom);
        labeledField.addIndexedChild(successSubject);
        labeledField.addIndexedChild(warnSubject);
        labeledField.addIndexedChild(failSubject);
        labeledField.setWidth("80%");
        
        FormBean form = new FormBean();
        form.setName("updatePropertiesForm");
        form.setID("updatePropertiesForm");
        form.setMethod("POST");
        // The form holds the restart tip, then the button row, then the fields, so Apply submits
        // every input in the layout.
        form.addIndexedChild(AdminUtils.getRequireRestartTip(req));
        form.addIndexedChild(buttonRowLayout);
        form.addIndexedChild(labeledField);

        String pageTitle = NLSUtils.getString(req, "DELIVERY_CONFIGURATION_SUBTAB", "Delivery Configuration");
        // The breadcrumb trail is a Vector of String arrays; here it has a single entry, the
        // current page title, passed with the form to DeliveryAdminUtil.renderBody.
        Vector breadcrumbs = new Vector();
        String[] currentPageBC = { pageTitle };
        breadcrumbs.addElement(currentPageBC);
        DeliveryAdminUtil.renderBody(req, ctx, form, "configuration", breadcrumbs);
    }
}
