/*
 * Serializable pairing of a principal with its last access time, which is reset to the current
 * clock on creation and on every getUser call.
 */
package oracle.apps.xdo.servlet.security;

import java.io.Serializable;

public class WServiceSession implements Serializable {

  private XDOPrincipal _user = null;
  private long _lastAccessed;

  public WServiceSession() {
  }

  public WServiceSession(XDOPrincipal user) {
    _user = user;
    tickle();
  }

  public XDOPrincipal getUser(){
    tickle();
    return _user;
  }

  public long getLastAccessed() {
    return _lastAccessed;
  }

  public void tickle() {
    _lastAccessed = System.currentTimeMillis();
  }
}
