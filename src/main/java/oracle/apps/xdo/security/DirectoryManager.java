package oracle.apps.xdo.security;

import java.util.Properties;
import java.util.Vector;

/**
 * A validator that can also change its directory. The single-item methods of
 * ManageService hand on to the batch methods.
 */
public abstract class DirectoryManager extends DirectoryValidator
  implements ManageService
{
  public DirectoryManager(Properties props) { super(props); }

  public void createRole(XdoSARole role) throws ManageException { createRoles(one(role)); }

  public void createUser(XdoSAUser user) throws ManageException { createUsers(one(user)); }

  public void updateRole(XdoSARole role) throws ManageException { updateRoles(one(role)); }

  public void updateUser(XdoSAUser user) throws ManageException { updateUsers(one(user)); }

  public void deleteRole(XdoSARole role) throws ManageException { deleteRoles(one(role)); }

  public void deleteUser(XdoSAUser user) throws ManageException { deleteUsers(one(user)); }

  private static Vector one(Object o)
  {
    Vector v = new Vector(1);
    v.addElement(o);
    return v;
  }
}
