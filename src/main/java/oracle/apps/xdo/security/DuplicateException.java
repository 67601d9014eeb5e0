/*
 * A ManageException subtype whose three constructors pass nothing, a message or a cause straight
 * to the superclass.
 */
package oracle.apps.xdo.security;

import oracle.apps.fnd.common.VersionInfo;

public
class DuplicateException extends ManageException {
  public final static String RCS_ID = "$Header";
  public final static boolean RCS_ID_RECORDED = 
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

  public
  DuplicateException() { super(); }
  public
  DuplicateException(String s) { super(s); }
  public
  DuplicateException(Throwable e) { super(e); }
}
