<%@ page contentType="text/plain; charset=UTF-8" %><%@ page import="java.util.*" %><%
  // The viewer's cancel link: the session no longer counts any report of this session as running.
  List<String> running = new ArrayList<String>();
  for (Enumeration<String> e = session.getAttributeNames(); e.hasMoreElements(); ) {
    String name = e.nextElement();
    if ("running".equals(session.getAttribute(name))) running.add(name);
  }
  for (String name : running) session.removeAttribute(name);
  out.print("OK");
%>
