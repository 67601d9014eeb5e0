/*
 * Base for directory validators: validate(Hashtable) opens an InitialDirContext from the given
 * environment and records success, isValidated needs both the flag and a live context, and
 * invalidate closes and drops that context. Subclasses supply the two-argument validate and
 * getRoles; the four-argument validate ignores the admin credentials and calls the two-argument
 * one.
 */
package oracle.apps.xdo.security;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.directory.InitialDirContext;

import oracle.apps.fnd.common.VersionInfo;
import oracle.apps.xdo.common.log.Logger;

public
abstract class DirectoryValidator extends DirectoryServiceObj
  implements ValidateService {

  public final static String RCS_ID =
   "$Header: /export/home/mktdev/cvsroot/ej/java/security/DirectoryValidator.java,v 1.5 2005/11/02 05:14:38 devuser Exp $";
  public final static boolean RCS_ID_RECORDED = 
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

  /**
   * Starts true, but isValidated also checks the context, so a fresh instance reads as not
   * validated until a context is opened.
   */
  private boolean mIsValidated = true;

  public
  DirectoryValidator() { this(new Properties()); }

  public
  DirectoryValidator(Properties props) { super(props); }

  /**
   * Close this validator.
   * So, you can't use this instance any longer.
   */
  public void
  invalidate() {
    mIsValidated = false;
    try {
      // Close errors, including a null context, are swallowed so the field is always cleared.
      mInitialContext.close();
    } catch(Exception e) {}
    mInitialContext = null;
  }

  protected final static void
  addBuiltinRoles(Vector dest, Vector src) {
    // dest.size() is re-read each pass, so roles appended by addRoleTree are scanned too.
    for(int i=0;i<dest.size();i++) {
      int j = src.indexOf(dest.elementAt(i));
      if(j >= 0)
        addRoleTree(dest, (XdoSARole)src.elementAt(j));
    }
  }

  /**
   * add all nodes to dest. Description should not be null.
   */
  protected final static void
  addRoleTree(Vector dest, XdoSARole role) {
    // Only a name-and-description copy is added, so dest gets no parent links; parents are still
    // walked even when the role was already present.
    if(dest.indexOf(role) < 0)
      dest.addElement(new XdoSARole(role.getName(), role.getDescription()));

    Vector proles = role.getParentRoles();
    for(int i=0;i<proles.size();i++)
      addRoleTree(dest, (XdoSARole)proles.elementAt(i));
  }

  protected void
  setValidated() { mIsValidated = mInitialContext != null; }

  public boolean
  isValidated() { return mIsValidated && mInitialContext != null; }

  protected boolean
  validate(Hashtable env) {
    try {
      mInitialContext = new InitialDirContext(env);
      // store valid state
      setValidated();
    } catch(Exception e) {
      // Any failure is logged at level 5 and reported as false rather than thrown.
      Logger.log(e, 5);
      return false;
    }
    return true;
  }

  public boolean
  validate(String adminUsername, String adminPassword,
           String username, String password) {
    return validate(username, password);
  }

  /**
   * This validation method validates the user with the constrains
   * given by the directory service.
   */
  public abstract boolean
  validate(String username, String password) throws ValidateException;

  public boolean
  impersonate(String username) throws ValidateException {
    throw new ValidateException("Impersontation is not supported");
  }

  @Override
  public abstract Vector
  getRoles(String username) throws ValidateException;
}
