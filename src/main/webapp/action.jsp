<%-- The report editor's commands (cmd, f, s, p, n, t, type) go to the resource servlet through this
     page, so the security filter's developer-role rule for the editor covers them. --%><%@ page session="false" %><%
  request.getRequestDispatcher("/servlet/resource").forward(request, response);
  return;
%>