/*
 * Renders mode 6 embedded pages with a parameter form that posts to the request URL in the same
 * frame. addTable builds the form only when the context property showControls is exactly "true".
 * It holds hidden fields, then a table of parameter controls, then the footer, and no DHTML
 * scripts follow. addHiddenFields builds its own field set instead of the inherited one: empty
 * _xpf and _xpt, _xdo with the report's absolute path, _xmode=6, then one field for each hidden
 * parameter definition.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.HttpReportRequest;
import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.cabo.ui.beans.BaseWebBean;
import oracle.cabo.ui.beans.form.FormBean;
import oracle.cabo.ui.beans.form.FormValueBean;
import oracle.cabo.ui.beans.layout.TableLayoutBean;

/**
 * Render Mode 6 - embedded rendering with parameter controls.
 */
public class Mode6Renderer extends EmbeddedRenderer {

  protected void addTable(BaseWebBean stack, HttpReportRequest request, 
                          HttpServletRequest servletReq, 
                          ReportContext ctx, String requestURL, 
                          XDOPrincipal currentUser, 
                          boolean isOnline, boolean isGuest,
                          int direction) 
      throws IOException {

    // Any other value, including null, adds nothing to the stack.
    boolean showControls = "true".equals(ctx.getProperty("showControls"));
    if(showControls) {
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
    }
  }
  
  protected void addHiddenFields(FormBean form, ReportRequest request, ReportContext ctx) {
    FormValueBean hidden1 =new FormValueBean("_xpf", "");
    FormValueBean hidden2 = new FormValueBean("_xpt", "");
    FormValueBean hidden3 =new FormValueBean("_xdo", request.getReportAbsPath());
    FormValueBean hidden4 =new FormValueBean("_xmode", "6");
    form.addIndexedChild(hidden1);
    form.addIndexedChild(hidden2);
    form.addIndexedChild(hidden3);
    form.addIndexedChild(hidden4);
    ParameterDefinition[] params = ctx.getParameterDefinitions();
    // With no parameter definitions, only the four fixed fields are written.
    if(params != null) {
      for(int i = 0; i < params.length; i++) {
        if(params[i].isHidden()) {
          String hiddenName = params[i].getName();
          String hiddenValue = null;
          try {
            // A failed lookup is logged at level 4, and the field is still added with a null
            // value.
            hiddenValue = ctx.getString(hiddenName, request);
          } catch(DataException e) {
            Logger.log(e, 4);
          }
          FormValueBean hidden = new FormValueBean(hiddenName, hiddenValue);
          form.addIndexedChild(hidden);
        }
      }
    }
  }
}
