/*
 * Names a user or a role and says which one it is.
 */
package oracle.apps.xdo.servlet.security;

public interface Subject {
  public String getName();
  public boolean isUser();
  public boolean isRole();
}
