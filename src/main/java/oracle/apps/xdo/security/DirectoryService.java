package oracle.apps.xdo.security;

import java.util.Vector;

/**
 * What every directory (validating or managing) tells about its users and roles.
 * Role vectors hold XdoSARole, user vectors XdoSAUser.
 */
public interface DirectoryService
{
  /** roles of the given user */
  public Vector getRoles(String username) throws ValidateException;

  /** all roles of the directory */
  public Vector getAllRoles() throws ValidateException;

  /** all users of the directory */
  public Vector getAllUsers() throws ValidateException;
}
