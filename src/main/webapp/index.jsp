<%@ page contentType="text/html; charset=UTF-8" %><%
  // Signed-in users go to the reports page, everyone else to the sign-in page.
  if (session.getAttribute("_xdo_principal") != null)
    response.sendRedirect(request.getContextPath() + "/servlet/report");
  else
    response.sendRedirect(request.getContextPath() + "/login.jsp");
%>
