<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="oracle.apps.xdo.servlet.GlobalContext" %><%
  // Ends the session, then goes to the single sign-off page when one is set, else to sign-in.
  session.invalidate();
  String signOff = GlobalContext.getProperty("SINGLE_SIGN_OFF_URL");
  if (signOff != null && signOff.trim().length() > 0)
    response.sendRedirect(signOff.trim());
  else
    response.sendRedirect(request.getContextPath() + "/login.jsp");
%>
