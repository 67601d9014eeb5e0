/*
 * Serializable Principal base for users, declaring role, property and name queries plus the deny
 * and allow folder-tree masks. getOriginalName falls back to getName; User overrides both to
 * separate the lowercased name from the original case.
 */
package oracle.apps.xdo.servlet.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * XDOPrincipal.java <br>
 * Class XDOPrincipal is a delegated instance of a User/Role.
 */

public abstract class XDOPrincipal implements Principal, Serializable {
  public static final String XDO_TOKEN = "xdo_token";

  public abstract boolean hasRole(String rolename);
  public abstract String[] getRolenames();
  public abstract String getProperty(String name);
  public abstract void setProperty(String name, String value);
  public abstract String getName();

  public String getOriginalName(){
    return getName();
  }

  protected abstract byte[] getDenyTreeMask();

  protected abstract byte[] getAllowTreeMask();
}
