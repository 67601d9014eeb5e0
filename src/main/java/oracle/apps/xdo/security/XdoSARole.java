/*
 * Role value object holding a current name, the name it was created with, a description and a list
 * of parent roles. Equality and hashing use the current name only, which XdoSAManager relies on
 * when it calls Vector.indexOf to find duplicate roles.
 */
package oracle.apps.xdo.security;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;

public class XdoSARole
{
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/security/XdoSARole.java,v 1.4 2005/11/08 00:04:52 devuser Exp $";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security") ;

  private String mName;
  private String mInitName;
  private String mDescription;
  private Vector mParentRoles = new Vector(10);

  public XdoSARole(String name) {
    this(name, "");
  }

  public XdoSARole(String name, String desc) {
    mName = name;
    // setName never changes this, so updateRoles can still rebind under the DN of the old name
    // after a rename.
    mInitName = name;
    mDescription = desc;
  }
  
  public void addParentRole(String name) {
    addParentRole(new XdoSARole(name));
  }
  public void addParentRole(XdoSARole role) {
    mParentRoles.addElement(role);
  }
  
  public boolean hasParent(XdoSARole parent) {
    return mParentRoles.contains(parent);
  }

  /**
   * A throwaway role with the same name is enough, since equals compares names only.
   */
  public void removeParentRole(String name) {
    removeParentRole(new XdoSARole(name, ""));
  }
  public void removeParentRole(XdoSARole role) {
    if (mParentRoles.indexOf(role)>=0)
      mParentRoles.removeElement(role);
  }
  
  /**
   * Returns the stored vector itself, so a caller's changes alter this role's parents.
   */
  public Vector getParentRoles() {
    return mParentRoles;
  }
  
  /**
   * A null or empty name is ignored and the previous name stays.
   */
  public final void setName(String name) {
    if (name != null && name.length() > 0)
      mName = name;
  }

  public final void setDescription(String description) {
    mDescription = description;
  }
  public final void setParentRoles(Vector roles) {
    mParentRoles = roles;
  }

  public final String getInitName() {
    return mInitName;
  }
  public final String getName() {
    return mName;
  }
  public final String getDescription() {
    return mDescription;
  }

  public String toString() {
    return mName + "(" + mDescription + ")";
  }

  /**
   * A String also matches when equal to the name: new XdoSARole("admin").equals("admin") is true,
   * while "admin".equals(that role) is false.
   */
  public boolean equals(Object o) {
    if (o instanceof XdoSARole)
      return mName.equals(((XdoSARole)o).getName());
    else if (o instanceof String)
      return mName.equals((String)o);
    else
      return false;
  }

  public int hashCode() {
    return mName.hashCode();
  }
}
