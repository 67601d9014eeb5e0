package oracle.apps.xdo.servlet;

/*
 * This is used to specify thread user scope variables
 * It is stored directly in ThreadLocal storage
 */
public class GlobalUser
{
  static private ThreadLocal s_users = new ThreadLocal();

  // to set object
  static public void set(Object user)
  {
    s_users.set(user);
  }

  static public Object get()
  {
    return s_users.get();
  }
}
