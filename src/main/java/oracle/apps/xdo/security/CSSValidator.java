package oracle.apps.xdo.security;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import com.hyperion.css.CSSException;
import com.hyperion.css.CSSSystem;
import com.hyperion.css.common.CSSUserIF;

import oracle.apps.xdo.common.log.Logger;

/**
 * Validates users against the shared sign-in service (CSS). The service is reached
 * through its client API the way util.CSSRegistry signs in. Its client interface
 * tells no groups, so users have no roles from it.
 */
public class CSSValidator extends DirectoryValidator
{
  private String mHyperionHome;

  public CSSValidator(Properties props)
  {
    super(props);
    mHyperionHome = getProperty("xdo.xmlponline.hyperion-home", System.getProperty("hyperion.home"));
  }

  /** Signs in with the given context; null if the service refuses it. */
  private CSSUserIF authenticate(Map credentials)
  {
    try
    {
      Map context = new HashMap(5);
      context.put("hyperion.server", getProperty("xdo.xmlponline.css-server", null));
      context.put("hyperion.port", getProperty("xdo.xmlponline.css-port", null));
      return CSSSystem.getInstance(context, mHyperionHome).getCSSAPI().authenticate(credentials);
    }
    catch (CSSException e)
    {
      Logger.log(e, Logger.ERROR);
      return null;
    }
  }

  public boolean validate(String username, String password)
  {
    Map credentials = new HashMap(5);
    credentials.put("hyperion.loginName", username);
    credentials.put("hyperion.password", password);
    return authenticate(credentials) != null;
  }

  /** The user a single sign-on token stands for, or null if the token is not valid. */
  public CSSUserIF validate(String ssoToken)
  {
    Map credentials = new HashMap(5);
    credentials.put("hyperion.token", ssoToken);
    return authenticate(credentials);
  }

  public Vector getRoles(CSSUserIF user)
  {
    return getRoles(user.getLoginName());
  }

  public Vector getRoles(String username)
  {
    return new Vector();
  }

  public Vector getRoles(String adminUsername, String adminPassword, String username)
  {
    return validate(adminUsername, adminPassword) ? getRoles(username) : null;
  }

  public Vector getAllRoles()
  {
    return new Vector();
  }

  public Vector getAllUsers()
  {
    return new Vector();
  }
}
