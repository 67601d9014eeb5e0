/*
 * Renders mode 2 pages as a bare parameter form. addHeader adds nothing, so no page header
 * appears. addTable builds the form only when the context property showControls is exactly "true".
 * The form posts to the request URL in the same frame and holds the hidden fields, a table of
 * parameter controls and the footer, in that order. The DHTML scripts are added to the stack after
 * the form. addHiddenFields adds _xmode=2 to the inherited hidden fields.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.StackLayoutBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;

/**
 * Render Mode 2: parameter controls without a header.
 */
public class Mode2Renderer extends UIX2Renderer {

  protected void addHeader(HttpServletRequest request, StackLayoutBean stack, 
                           String contextPath, XDOPrincipal user, 
                           String requestURL, ReportContext ctx,
                           boolean isGuest) {
  // Do nothing.
  }
  
  protected void addTable(BaseWebBean stack, 
                          HttpReportRequest request, 
                          HttpServletRequest servletReq, 
                          ReportContext ctx, 
                          String requestURL, 
                          XDOPrincipal currentUser,
                          boolean isOnline, 
                          boolean isGuest,
                          int direction) 
    throws IOException {
    // Any other value, including null, leaves the stack untouched, with no form and no scripts.
    boolean showControls = "true".equals(ctx.getProperty("showControls"));
    if (showControls) {
      // -----------------------------------------------------------------
      // Show the Form
      // ---------------------------------------------------------------- 
      FormBean formBean    = new FormBean();
      formBean.setMethod("POST");
      formBean.setName("xdoRptForm");
      formBean.setID("xdoRptForm");
      formBean.setDestination(requestURL);
      formBean.setTargetFrame("_self");

      // Hidden fields are added first, so they come before the parameter table inside the form.
      addHiddenFields(formBean, request, ctx);

      //
      // Add Table of Parameters to Form
      //
      TableLayoutBean tbean = new TableLayoutBean("100%");
      tbean.setBorderWidth(0);
      tbean.setCellPadding(0);
      tbean.setCellSpacing(1);
      tbean.setStyleClass("OraPromptText");
      addParameters(tbean, request, ctx, servletReq, currentUser);
      formBean.addIndexedChild(tbean);
       
      // ----------------------------------------------------------------
      // Add the footer at bottom of the form.
      // ----------------------------------------------------------------
      addFooter(formBean, request, servletReq, 
        ctx, requestURL, currentUser, isOnline, isGuest);

      // ----------------------------------------------------------------
      // OK - Add Form to Stack
      // ----------------------------------------------------------------
      stack.addIndexedChild(formBean);
      
      // ----------------------------------------------------------------
      // Add DHTML scripts
      // ----------------------------------------------------------------
      addDHTML(stack, servletReq.getContextPath(), servletReq);
    } // end... if (showControls)
  
  }
  
  protected void addHiddenFields(FormBean form, ReportRequest request, ReportContext ctx) {
    // The inherited hidden fields come first, and _xmode=2 is appended after them.
    super.addHiddenFields(form, request, ctx);
    FormValueBean hidden = new FormValueBean("_xmode", "2");
    form.addIndexedChild(hidden);
      
  }
  
}
