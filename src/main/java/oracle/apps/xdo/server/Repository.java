/*
 * Declares four ways to obtain a ServerSession: username and password, username with session
 * token, token alone, or admin credentials acting for another user.
 */
package oracle.apps.xdo.server;

public interface Repository 
{
  ServerSession login(String username, String password) 
    throws SecurityException;
  
  ServerSession loginWithSessionToken(String username, String sessionToken) 
    throws SecurityException;
  
  ServerSession getSession( String sessionToken )
    throws SecurityException;
  
  ServerSession impersonate( String adminUsername, String adminPassword, String username )
    throws SecurityException;
}
