/*
 * Shared string constants for the XML-backed security store: JNDI environment keys, element and
 * attribute names used in the XML, configuration property keys, default distinguished-name
 * suffixes and a context factory class name. XdoSAManager looks up OWNER_DOCUMENT through its
 * initial context to get the backing XMLDocument. It also sets ENV_XML_CN_ATTR in that context's
 * environment before it builds role or user DNs.
 */
package oracle.apps.xdo.security;

import oracle.apps.fnd.common.VersionInfo;

public interface XdoSAConstants
{
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/security/XdoSAConstants.java,v 1.4 2005/11/02 09:07:28 devuser Exp $";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security") ;

  
  // JNDI: DirContext's attribute for environment of objectClass(OU)'s name
    String ENV_XML_CN_ATTR             = "oracle.apps.xdo.security.naming.cn.attr";
    /**
     * Each key here ends with the same word as the ATTR_* constant of matching name below, e.g.
     * ENV_XML_ROLENAME and ATTR_ROLENAME "rolename".
     */
    String ENV_XML_USER                = "oracle.apps.xdo.security.naming.user";
    String ENV_XML_ROLE                = "oracle.apps.xdo.security.naming.role";
    String ENV_XML_USERNAME            = "oracle.apps.xdo.security.naming.username";
    String ENV_XML_PASSWORD            = "oracle.apps.xdo.security.naming.password";
    String ENV_XML_ROLEMAPPING         = "oracle.apps.xdo.security.naming.rolemapping";
    String ENV_XML_ROLENAME            = "oracle.apps.xdo.security.naming.rolename";
    String ENV_XML_ROLE_NAME           = "oracle.apps.xdo.security.naming.role.name";
    String ENV_XML_ROLEDESCRIPTION     = "oracle.apps.xdo.security.naming.role.description";
    String ENV_XML_PARENTROLE          = "oracle.apps.xdo.security.naming.parentrole";
    String ENV_XML_PROPERTY            = "oracle.apps.xdo.security.naming.property";
    String ENV_XML_PROPERTYNAME        = "oracle.apps.xdo.security.naming.propertyname";
    String ENV_XML_PROPERTYVALUE       = "oracle.apps.xdo.security.naming.propertyvalue";

  // String value for lookup instance
    String OWNER_DOCUMENT   = "oracle.apps.xdo.security.naming.node()";
  // String value for objectClass and its attributes' name
    
    String ATTR_USER                   = "user";
    String ATTR_ROLE                   = "role";
    String ATTR_USERNAME               = "username";
    String ATTR_ROLENAME               = "rolename";
    /**
     * ATTR_ROLE_NAME and ATTR_PROPERTYNAME both hold "name", so the string alone does not tell a
     * role attribute from a property attribute.
     */
    String ATTR_ROLE_NAME              = "name";
    String ATTR_ROLEDESCRIPTION        = "description";
    String ATTR_PASSWORD               = "password";
      
    String ATTR_ROLEMAPPING            = "roleMapping";
    String ATTR_PROPERTY               = "property";
    String ATTR_PROPERTYNAME           = "name";
    String ATTR_PROPERTYVALUE          = "value";
    String ATTR_PARENTROLE             = "parentRole";
  
  // String property's key
    String PROPERTY_XDOSA_URL          = "xdo.xmlponline.xdosa-url";
    /**
     * These keys share the prefix xdo.xmlponline.; the dn-*, attr-* and factory keys have
     * like-named value constants further down, e.g. PROPERTY_XDOSA_FACTORY and XDOSA_FACTORY.
     */
    String PROPERTY_XDOSA_FILE_OS      = "xdo.xmlponline.xdosa-file-os";
    String PROPERTY_XDOSA_FILE_IS      = "xdo.xmlponline.xdosa-file-is";
    String PROPERTY_DN_USER_SURFIX     = "xdo.xmlponline.dn-user-surfix";
    String PROPERTY_DN_ROLE_SURFIX     = "xdo.xmlponline.dn-role-surfix";
    String PROPERTY_XDOSA_FACTORY      = "xdo.xmlponline.xdosa-factory";
    String PROPERTY_DN_ROLEMAPPING     = "xdo.xmlponline.dn-rolemapping";
    String PROPERTY_DN_PARENTROLE      = "xdo.xmlponline.dn-parentrole";
    String PROPERTY_ATTR_ROLENAME      = "xdo.xmlponline.attr-rolename";
    String PROPERTY_ATTR_ROLEDESC      = "xdo.xmlponline.attr-roledesc";
    String PROPERTY_ATTR_ROLE          = "xdo.xmlponline.attr-role";
    String PROPERTY_ATTR_USERNAME      = "xdo.xmlponline.attr-username";
    String PROPERTY_ATTR_PASSWORD      = "xdo.xmlponline.attr-password";

  // constants for string value with lookup instance
    String DN_USER_SURFIX   = "dc=user, dc=users, dc=principals";
    /**
     * XdoSAManager treats the text after the first comma of its role suffix as the roles
     * container: for this value that is "dc=roles, dc=principals", from which validateRolesContext
     * takes the element name "roles" and the parent "dc=principals".
     */
    String DN_ROLE_SURFIX   = "dc=role, dc=roles, dc=principals";
    /**
     * A class name held only as a string, so nothing here loads that class.
     */
    String XDOSA_FACTORY    = "oracle.apps.xdo.security.naming.XdoSAXMLCtxFactory";
    String DN_ROLEMAPPING   = "dc=roleMapping";
    String DN_PARENTROLE    = "dc=parentRole";

}
