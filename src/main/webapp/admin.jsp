<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/util.jspf" %><%@ page import="oracle.apps.xdo.servlet.security.SecurityHandler" %><%!
  static void adminLink(javax.servlet.jsp.JspWriter out, HttpServletRequest req, String path,
                        String key, String def) throws IOException {
    out.print("<li><a class=\"OraLinkText\" href=\"" + req.getContextPath() + path + "\">" + msg(req, key, def) + "</a></li>");
  }
%><%
  // Fragment of the Admin page (div "admin", loaded by AdminServlet): the administration pages,
  // grouped. Each page checks the administrator role itself.
  boolean xdoSecurity = SecurityHandler.getHandler().isXDOSecurityEnabled();
%><div class="xdoPage"><table width="100%" summary=""><tr><td valign="top" width="50%">
<div class="OraHeaderSub"><%= msg(request, "ADMIN_SECURITY_CENTER", "Security Center") %></div><ul>
<% adminLink(out, request, "/servlet/adm/security/config", "ADMIN_SECURITY_CONFIGURATION", "Security Configuration");
   if (xdoSecurity) adminLink(out, request, "/servlet/adm/security/userhome", "ADMIN_USERS_ROLES", "Users and Roles");
   else adminLink(out, request, "/servlet/adm/security/rolehome", "ADMIN_ROLES_PERMISSIONS", "Roles and Permissions");
   adminLink(out, request, "/servlet/adm/security/updatepkcs12", "ADMIN_DIGITAL_SIGNATURE", "Digital Signature"); %>
</ul>
<div class="OraHeaderSub"><%= msg(request, "ADMIN_DELIVERY", "Delivery") %></div><ul>
<% adminLink(out, request, "/servlet/adm/delivery/config", "ADMIN_DELIVERY_CONFIGURATION", "Delivery Configuration");
   adminLink(out, request, "/servlet/adm/delivery/serverhome?type=ipp_printer", "ADMIN_PRINTER", "Printer");
   adminLink(out, request, "/servlet/adm/delivery/serverhome?type=ipp_fax", "ADMIN_FAX", "Fax");
   adminLink(out, request, "/servlet/adm/delivery/serverhome?type=smtp_email", "ADMIN_EMAIL", "Email");
   adminLink(out, request, "/servlet/adm/delivery/serverhome?type=webdav", "ADMIN_WEBDAV", "WebDAV");
   adminLink(out, request, "/servlet/adm/delivery/serverhome?type=http", "ADMIN_HTTP", "HTTP");
   adminLink(out, request, "/servlet/adm/delivery/serverhome?type=ftp", "ADMIN_FTP", "FTP");
   adminLink(out, request, "/servlet/adm/delivery/cupsserverhome", "ADMIN_CUPS", "CUPS Servers"); %>
</ul>
<div class="OraHeaderSub"><%= msg(request, "ADMIN_SYSTEM_MAINTENANCE", "System Maintenance") %></div><ul>
<% adminLink(out, request, "/servlet/adm/config/serverconfig", "ADMIN_SERVER_CONFIGURATION", "Server Configuration");
   adminLink(out, request, "/servlet/adm/config/repository", "ADMIN_REPORT_REPOSITORY", "Report Repository");
   adminLink(out, request, "/servlet/adm/config/schedulerconfig", "ADMIN_SCHEDULER_CONFIGURATION", "Scheduler Configuration"); %>
</ul>
</td><td valign="top" width="50%">
<div class="OraHeaderSub"><%= msg(request, "ADMIN_DATA_SOURCES", "Data Sources") %></div><ul>
<% adminLink(out, request, "/servlet/adm/datasource/connectionhome?type=jdbc", "ADMIN_JDBC_CONNECTION", "JDBC Connection");
   adminLink(out, request, "/servlet/adm/datasource/connectionhome?type=jndi", "ADMIN_JNDI_CONNECTION", "JNDI Connection");
   adminLink(out, request, "/servlet/adm/datasource/connectionhome?type=file", "ADMIN_FILE", "File");
   adminLink(out, request, "/servlet/adm/datasource/connectionhome?type=olap", "ADMIN_OLAP_CONNECTION", "OLAP Connection"); %>
</ul>
<div class="OraHeaderSub"><%= msg(request, "ADMIN_RUNTIME_CONFIGURATION", "Runtime Configuration") %></div><ul>
<% adminLink(out, request, "/servlet/adm/config/xdocfg", "ADMIN_PROPERTIES", "Properties");
   adminLink(out, request, "/servlet/adm/config/fonthome", "ADMIN_FONT_MAPPINGS", "Font Mappings"); %>
</ul>
<div class="OraHeaderSub"><%= msg(request, "ADMIN_INTEGRATION", "Integration") %></div><ul>
<% adminLink(out, request, "/servlet/adm/integration/updatews?type=saw", "ADMIN_BI_PRESENTATION_SERVICES", "BI Presentation Services");
   adminLink(out, request, "/servlet/adm/integration/updatews?type=disco", "ADMIN_DISCOVERER", "Discoverer");
   adminLink(out, request, "/servlet/adm/integration/updatews?type=css", "ADMIN_SHARED_SERVICES", "Shared Services");
   adminLink(out, request, "/servlet/adm/integration/updatews?type=smtsp", "ADMIN_SMART_SPACE", "Smart Space"); %>
</ul>
</td></tr></table></div>
