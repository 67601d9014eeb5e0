<%@ page contentType="text/plain; charset=UTF-8" %><%
  // Answers "running" while the report named by _xdo runs in this session (XDOServlet keeps the
  // session attribute named by the report path set to "running" while it writes the report).
  String path = request.getParameter("_xdo");
  out.print(path != null && "running".equals(session.getAttribute(path)) ? "running" : "done");
%>
