/*
 * Declares management operations that create, update or delete users and roles, singly or as
 * Vector batches, each reporting failure through ManageException; implementers must also provide
 * the DirectoryService methods it extends.
 */
package oracle.apps.xdo.security;

import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;

/**
 * This service provied create/delete/update a user or role to the security service
 */
public interface ManageService extends DirectoryService
{
  /** Setup version information */
  public static final String RCS_ID = "$Header: /export/home/builder/cvsroot/ej/java/security/ManageService.java,v 1.1 2005/11/02 05:14:39 jdoe Exp $";
  /**
   * Runs when the interface is initialized, registering RCS_ID with VersionInfo under this package
   * name.
   */
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

  void createRole(XdoSARole role) throws ManageException;

  void createUser(XdoSAUser user) throws ManageException;

  void updateRole(XdoSARole role) throws ManageException;

  void updateUser(XdoSAUser user) throws ManageException;

  void deleteRole(XdoSARole role) throws ManageException;

  void deleteUser(XdoSAUser user) throws ManageException;

  /**
   * methods for batch create/update/delete
   */
  void createRoles(Vector roles) throws ManageException;

  void createUsers(Vector users) throws ManageException;

  void updateRoles(Vector roles) throws ManageException;

  void updateUsers(Vector users) throws ManageException;

  void deleteRoles(Vector roles) throws ManageException;

  void deleteUsers(Vector users) throws ManageException;
}
