/*
 * Keeps a single ACL stack, created when the class loads and reached only through getInstance;
 * ACLHandler pushes each finished list of policies onto it.
 */
package oracle.apps.xdo.servlet.config;

import java.util.Stack;

public class ACLStack
{

  private Stack m_acl;

  private static ACLStack m_stack = new ACLStack();

  private ACLStack()
  {
    m_acl = new Stack();
  }

  public static ACLStack getInstance()
  {
    return m_stack;
  }

  public Object push(Object item)
  {
    return m_acl.push(item);
  }

  public Object pop()
  {
    return m_acl.pop();
  }

  public boolean empty()
  {
    return m_acl.empty();
  }

  public Object peek()
  {
    return m_acl.peek();
  }

}
