<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="oracle.apps.xdo.servlet.ui.UIUtils" %><%
  // The error page reads the request attributes errormsg, errordetail, errorheader and backbutton.
  UIUtils.renderError(request, response, config);
%>
