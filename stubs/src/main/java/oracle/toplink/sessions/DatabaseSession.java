/* Stand-in for outside code that can't be had: the persistence library's session that owns its database login. */
package oracle.toplink.sessions;

public interface DatabaseSession extends Session
{
  void logout();
}
