/*
 * A Subject for a user: it returns the given username, reports itself as a user and never as a
 * role.
 */
package oracle.apps.xdo.servlet.security;

public class UserSubject implements Subject {

  protected String m_username;

  public UserSubject(String username) {
    m_username = username;
  }

  public String getName() {
    return m_username;
  }

  public boolean isUser() {
    return true;
  }

  public boolean isRole() {
    return false;
  }
}
