/*
 * Keeps web-service sessions in a process-local map keyed by token and mirrors them into a
 * serialized HashMap stored at the /.sessions resource, so nodes sharing that resource see each
 * other's tokens. getPrincipal looks a token up locally, merges in stored sessions on a miss, and
 * expires sessions idle past the configured timeout. addPrincipal and removePrincipal change both
 * copies. Each public method holds the local map's monitor. Each step on the shared resource takes
 * that resource's file lock, rewrites the whole stored map and releases the lock in finally.
 */
package oracle.apps.xdo.servlet.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * Holds web service sessions keyed by token, shared across a cluster
 * through a serialized sessions resource.
 */
public class TokenHolder {
  /**
   * Fallback idle timeout: 1000*60*30 = 1,800,000 ms, thirty minutes.
   */
  public static final long SESSIONCONTEXT_TIMEOUT = 1000 * 60 * 30;
  public static final String SESSION_PATH = "/.sessions";
  private HashMap m_wserviceSessions = new HashMap(20, .75f);

  private static TokenHolder s_holder = new TokenHolder();

  private TokenHolder() {
  }

  public static XDOPrincipal getPrincipal(String xdoToken) {
    if (xdoToken == null) return null;
    XDOPrincipal user = null;
    synchronized (s_holder.m_wserviceSessions) {
      WServiceSession session =
        (WServiceSession )s_holder.m_wserviceSessions.get(xdoToken);

      // On a local miss, pull in tokens that other nodes added to the shared resource, then look
      // again.
      if (session == null) {
        s_holder.update();
        session =
          (WServiceSession )s_holder.m_wserviceSessions.get(xdoToken);
      }
      if (session != null) {
        long diff = System.currentTimeMillis() - session.getLastAccessed();
        // timeout property is given in minutes
        String _timeOut = GlobalContext.getProperty("SAW_SESSION_TIMEOUT");
        long timeOut;
        try{
          // Minutes to milliseconds, e.g. "45" gives 2,700,000. A non-numeric value, a missing one
          // (parseInt throws on null), or zero or less falls back to thirty minutes.
          timeOut = Integer.parseInt(_timeOut)*60*1000;
          if (timeOut <=0 ) timeOut = SESSIONCONTEXT_TIMEOUT;
        }catch(NumberFormatException nfe){
          timeOut =  SESSIONCONTEXT_TIMEOUT;
        }

        // An expired session is dropped both locally and from the shared resource, and the caller
        // gets null.
        if (diff >= timeOut) {
          s_holder.m_wserviceSessions.remove(xdoToken);
          s_holder.remove(xdoToken);
          session = null;
        } else {
          // getUser also resets the last access time, on the in-memory session only.
          user = session.getUser();
        }
      }
    }
    return user;
  }

  public static void addPrincipal(String xdoToken, XDOPrincipal user) {
    synchronized (s_holder.m_wserviceSessions) {
      WServiceSession session = new WServiceSession(user);
      // The first session stored for a token wins; a repeat add leaves the existing session and
      // its access time unchanged.
      if (!s_holder.m_wserviceSessions.containsKey(xdoToken)) {
        s_holder.m_wserviceSessions.put(xdoToken, session);
        s_holder.add(xdoToken, session);
      }
    }
  }

  public static void removePrincipal(String xdoToken) {
    synchronized(s_holder.m_wserviceSessions) {
      s_holder.m_wserviceSessions.remove(xdoToken);
      s_holder.remove(xdoToken);
    }
  }

  private void add(String xdoToken, WServiceSession newSession) {
    ConfigProvider provider = GlobalContext.getConfigProvider();
    FileLock lock = provider.getLock(SESSION_PATH);
    // Without the lock the session stays in the local map but is not written to the shared
    // resource.
    if (lock == null) {
      Logger.log("TokenHolder.save(): Could not obtain lock to sessions", 5);
      return;
    }
    ObjectOutputStream objOut = null;
    try {
      HashMap session = read();
      // Null means the stored sessions could not be read, so stop rather than overwrite them with
      // a map holding only this token.
      if (session == null) return;
      if (session.containsKey(xdoToken)) return;
      session.put(xdoToken, newSession);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      objOut = new ObjectOutputStream(out);
      objOut.writeObject(session);
      objOut.flush();
      Logger.log("Web service sessions size:" + out.size(), 1);

      // Writes back the whole map, so the other entries read above are kept.
      provider.writeResource(SESSION_PATH, new ByteArrayInputStream(out.toByteArray()));
    } catch (Exception e) {
      Logger.log(e, 4);
    } finally {
      IOUtil.closeOutputStream(objOut);
      lock.release();
    }
  }

  private void remove(String xdoToken) {
    ConfigProvider provider = GlobalContext.getConfigProvider();
    FileLock lock = provider.getLock(SESSION_PATH);
    if (lock == null) {
      Logger.log("TokenHolder.save(): Could not obtain lock to sessions", 5);
      return;
    }
    ObjectOutputStream objOut = null;
    try {
      HashMap session = read();
      if (session == null) return;
      // Nothing is written when the token was never stored or is already gone.
      if (!session.containsKey(xdoToken)) return;
      session.remove(xdoToken);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      objOut = new ObjectOutputStream(out);
      objOut.writeObject(session);
      objOut.flush();

      provider.writeResource(SESSION_PATH, new ByteArrayInputStream(out.toByteArray()));
      Logger.log("TokenHolder.remove(): session removed", 1);
    } catch (IOException ioe) {
      Logger.log(ioe, 4);
    } finally {
      IOUtil.closeOutputStream(objOut);
      lock.release();
    }
  }

  private void update() {
    ConfigProvider provider = GlobalContext.getConfigProvider();
    FileLock lock = provider.getLock(SESSION_PATH);
    if (lock == null) {
      Logger.log("TokenHolder.update(): Could not obtain lock to clustered sessions", 5);
      return;
    }
    try {
      Logger.log("TokenHolder.update(): checking for new clustered web service sessions", 1);
      HashMap session = read();
      if (session == null) return;

      Iterator iter = session.keySet().iterator();
      while (iter.hasNext()) {
        Object token = iter.next();
        // Only tokens missing locally are added. An existing local session is never replaced, and
        // local entries absent from the resource are kept.
        if (!m_wserviceSessions.containsKey(token)) {
          m_wserviceSessions.put(token, session.get(token));
          Logger.log("Found new clustered web service session", 1);
        }
      }
    } finally {
      lock.release();
    }
  }

  private HashMap read() {
    ObjectInputStream objIn = null;
    InputStream in = null;
    try {
      ConfigProvider provider = GlobalContext.getConfigProvider();
      Resource sessions = provider.getResource(SESSION_PATH);
      // A missing resource, as before the first add, reads as an empty map, so add can create the
      // resource.
      if (sessions == null) return new HashMap(1);

      in = sessions.getInputStream();
      objIn = new ObjectInputStream(in);
      Object o = objIn.readObject();
      // A wrong type or a read failure yields null, which every caller treats as "leave the
      // resource alone".
      if (!(o instanceof HashMap)) return null;

      return (HashMap )o;
    } catch (IOException ioe) {
      Logger.log(ioe, 4);
      return null;
    } catch (ClassNotFoundException e) {
      Logger.log(e, 4);
      return null;
    } finally {
      IOUtil.closeInputStream(objIn);
      IOUtil.closeInputStream(in);
    }
  }

}
