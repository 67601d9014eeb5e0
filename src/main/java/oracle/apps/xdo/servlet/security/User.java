/*
 * A principal built from a user definition. The constructor records the name, the password and
 * some seeded properties; roles are then added one by one, and init resolves them against the
 * current security context. init widens the role set with each role's included role names and
 * unions the allow and deny paths of those roles' folder permissions. It then turns both unions
 * into folder-tree masks and publishes the roles as USER_ROLES. Role checks and masks reflect only
 * roles added before init runs.
 */
package oracle.apps.xdo.servlet.security;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

public class User extends XDOPrincipal {
  protected String m_username;
  protected String m_password;
  protected HashSet m_rolenames;
  protected HashSet m_allowList;
  protected HashSet m_denyList;
  protected Properties m_properties;
  protected byte[] m_allowMask;
  protected byte[] m_denyMask;

  public User() {
  }

  protected User(String username, String password) {
    m_username = username;
    m_password = password;
    m_rolenames = new HashSet(1);
    m_allowList = new HashSet();
    m_denyList = new HashSet();
    m_properties = new Properties();
    // Both keys carry the username in its given case; getName below lowercases it.
    m_properties.setProperty("username", m_username);
    m_properties.setProperty("USER_NAME", m_username);
    if (m_password != null)
      m_properties.setProperty("password", m_password);
  }

  protected void addRole(String rolename) {
    if (rolename != null) m_rolenames.add(rolename);
  }

  protected void addGroup(String groupname) {
    //not handled here
  }

  public void setProperty(String name, String value) {
    if (name != null && value != null)
      m_properties.setProperty(name, value);
  }

  protected void init() {
    SecurityContext ctx = SecurityHandler.getHandler().getContext();
    Iterator iter = m_rolenames.iterator();
    HashSet rolenames = new HashSet(m_rolenames.size());
    // Adds each direct role and the names it includes. Included names are not expanded further,
    // since only the original set is walked.
    while (iter.hasNext()) {
      String rolename = (String)iter.next();
      rolenames.add(rolename);
      //resolve included rolenames
      Role role = ctx.getRole(rolename);
      if (role != null)
        rolenames.addAll(role.getRoleNames());
    }
    m_rolenames.clear();
    m_rolenames = rolenames;

    iter = m_rolenames.iterator();
    while (iter.hasNext()) {
      Role role = ctx.getRole((String)iter.next());
      if (role != null) {
        Iterator iter2 = role.m_folderPermissions.iterator();
        while (iter2.hasNext()) {
          FolderPermission fp = (FolderPermission)iter2.next();
          m_allowList.addAll(fp.m_allowList);
          m_denyList.addAll(fp.m_denyList);
        }
      }
    }

    // Each mask is the folder tree's marks for the collected paths; a user with no permissions
    // passes an empty array.
    m_allowMask = ctx.getFolderTree().getMarks((String[])m_allowList.toArray(new String[0]));
    m_denyMask = ctx.getFolderTree().getMarks((String[])m_denyList.toArray(new String[0]));

    String[] rnames = (String[])m_rolenames.toArray(new String[0]);
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < rnames.length; i++) {
        sb.append(rnames[i]).append(",");
    }
    
   // E.g. roles A and B give "A,B", in HashSet order; with no roles the property is an empty
   // string.
   if( sb.length() > 0 )
    {
        if( sb.charAt(sb.length()-1)==',')
    		sb.deleteCharAt(sb.length()-1);
    }
   
    setProperty("USER_ROLES", sb.toString());
  }
  protected void print(HashSet set, String prefix) {
    Iterator iter = set.iterator();
    while (iter.hasNext()) {
      System.out.println(prefix + "=>" + iter.next());
    }
  }

  public boolean hasRole(String rolename) {
    // Exact, case-sensitive match against the set as widened by init.
    return m_rolenames.contains(rolename);
  }

  public String[] getRolenames() {
    return (String[])m_rolenames.toArray(new String[0]);
  }

  public String getProperty(String propertyName) {
    String value = null;
    if (propertyName != null) {
      value = m_properties.getProperty(propertyName);
    }
    return value;
  }

  public String getName() {
    // Lowercased, so names that differ only in case compare equal; getOriginalName keeps the given
    // case.
    return m_username.toLowerCase();
  }

  public String getOriginalName()
  {
    return m_username;
  }
  protected byte[] getDenyTreeMask() {
    return m_denyMask;
  }

  protected byte[] getAllowTreeMask() {
    return m_allowMask;
  }
}
