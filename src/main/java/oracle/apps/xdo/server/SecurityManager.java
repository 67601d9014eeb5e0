/*
 * Declares the same four session-obtaining calls as Repository, each declared to throw
 * SecurityException, plus getHTTPSessionInterval, which returns an int.
 */
package oracle.apps.xdo.server;

public interface SecurityManager {

  public int getHTTPSessionInterval();
  
  public ServerSession login(String username, String password)
    throws SecurityException ;
  
  public ServerSession loginWithSessionToken(String username, String sessionToken) 
    throws SecurityException;
  
  public ServerSession getSession( String sessionToken )
    throws SecurityException;
  
  public ServerSession impersonate( String adminUsername, String adminPassword, 
      String userId ) throws SecurityException;

}
