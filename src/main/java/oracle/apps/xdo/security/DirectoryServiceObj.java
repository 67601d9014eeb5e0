package oracle.apps.xdo.security;

import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.directory.DirContext;

import oracle.apps.fnd.common.VersionInfo;

/**
 * This abstract class is used for other validator.
 * Maybe other classes extend this class
 */
public
abstract class DirectoryServiceObj implements DirectoryService {
  public final static String RCS_ID =
   "$Header: /export/home/mktdev/cvsroot/ej/java/security/DirectoryServiceObj.java,v 1.2 2005/11/18 02:08:41 devuser Exp $";
  public final static boolean RCS_ID_RECORDED = 
    VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security");

  protected DirContext mInitialContext;
  protected Properties mProperties;

  // all the build in roles
  private Vector mBuiltinRoles = new Vector(10);

  // Here are some default values for buildin Roles.
  public final static String DEFAULT_ADMIN_ROLENAME = "XMLP_ADMIN";
  public final static String DEFAULT_ADMIN_ROLEDESC = "BI Publisher Administrator";
  public final static String DEFAULT_DEVELOPER_ROLENAME = "XMLP_DEVELOPER";
  public final static String DEFAULT_DEVELOPER_ROLEDESC = "BI Publisher Developer";
  public final static String DEFAULT_SCHEDULER_ROLENAME = "XMLP_SCHEDULER";
  public final static String DEFAULT_SCHEDULER_ROLEDESC = "BI Publisher Scheduler";
  public final static String DEFAULT_ANALYZER_ONLINE = "XMLP_ANALYZER_ONLINE";
  public final static String DEFAULT_ANALYZER_ONLINE_DESC = "BI Publisher Online Analyzer";
  public final static String DEFAULT_TEMPLATE_ONLINE = "XMLP_TEMPLATE_ONLINE";
  public final static String DEFAULT_TEMPLATE_ONLINE_DESC = "BI Publisher Online Template";
  public final static String DEFAULT_ANALYZER_EXCEL = "XMLP_ANALYZER_EXCEL";
  public final static String DEFAULT_ANALYZER_EXCEL_DESC = "BI Publisher Excel Analyzer";
  public final static String DEFAULT_TEMPLATE_DESIGNER = "XMLP_TEMPLATE_DESIGNER";
  public final static String DEFAULT_TEMPLATE_DESIGNER_DESC = "BI Publisher Template Designer";

  /**
   * An empty Properties means lookups fall back to their defaults.
   */
  public
  DirectoryServiceObj() { this(new Properties()); }

  public
  DirectoryServiceObj(Properties props) {
    setProperties(props);
  }

  /** set initial context properties */
  public void
  setProperties(Properties props) {
    mProperties = props;
  }

  /**
   * get all build in roles
   */
  public Vector
  getBuiltinRoles() { return mBuiltinRoles; }

  /**
   * set build in roles
   */
  public void
  setBuiltinRoles(Vector buildinRoles) {
    // A non-null Vector is kept as is, so later changes by the caller show here. Null empties the
    // current Vector in place.
    if(buildinRoles != null)
      mBuiltinRoles = buildinRoles;
    else
      mBuiltinRoles.removeAllElements();
  }

  /**
   * load default build in roles
   */
  protected void
  loadDefaultBuildinRoles() {
    XdoSARole adminRole = new XdoSARole(DEFAULT_ADMIN_ROLENAME,
                                        DEFAULT_ADMIN_ROLEDESC);
    XdoSARole developerRole = new XdoSARole(DEFAULT_DEVELOPER_ROLENAME,
                                            DEFAULT_DEVELOPER_ROLEDESC);
    XdoSARole schedulerRole = new XdoSARole(DEFAULT_SCHEDULER_ROLENAME,
                                            DEFAULT_SCHEDULER_ROLEDESC);
    XdoSARole aonlineRole  = new XdoSARole(DEFAULT_ANALYZER_ONLINE,
                                           DEFAULT_ANALYZER_ONLINE_DESC);
    XdoSARole aexcelRole = new XdoSARole(DEFAULT_ANALYZER_EXCEL,
                                         DEFAULT_ANALYZER_EXCEL_DESC);
    XdoSARole designerRole = new XdoSARole(DEFAULT_TEMPLATE_DESIGNER,
                                           DEFAULT_TEMPLATE_DESIGNER_DESC);

    // All five roles hang under admin before any are stored. Admin is stored first. Repeated calls
    // append duplicates.
    adminRole.addParentRole(developerRole);
    adminRole.addParentRole(schedulerRole);
    adminRole.addParentRole(aonlineRole);
    adminRole.addParentRole(aexcelRole);
    adminRole.addParentRole(designerRole);

    mBuiltinRoles.addElement(adminRole);
    mBuiltinRoles.addElement(developerRole);
    mBuiltinRoles.addElement(schedulerRole);
    mBuiltinRoles.addElement(aonlineRole);
    mBuiltinRoles.addElement(aexcelRole);
    mBuiltinRoles.addElement(designerRole);
  }

  /**
   * convert String to valid name
   */
  protected final static String
  getValidName(String s) {
    // Keeps only the value of the first component. Example: "CN=orcladmin, CN=Users" gives
    // "orcladmin". Null gives an empty string. Text without '=' is kept up to the first comma,
    // untrimmed.
    String cn = s;
    int i;

    if(cn == null)
      cn = "";
    else {
      i = cn.indexOf(",");
      if(i >= 0)
        cn = cn.substring(0, i);
      i = cn.indexOf("=");
      if(i >= 0)
        cn = cn.substring(i+1, cn.length()).trim();
    }

    return getNormalizedName(cn);
  }

  /**
   * check if orig DN ?= desc DN.
   * e.g. orig DN is "CN=orcladmin, CN=Users", desc DN is
   * "CN=orcladmin, CN=users, DC=company, DC=com"
   * BUT
   * is it possible that orig is "CN=orcladmin, OU=xdotest" and desc is
   * "CN=orcladmin, CN=users" ??
   *
   */
  protected final static boolean
  isSameDN(String dn1, String dn2) {
    if(dn1==null || dn2==null)
      return false;

    if(dn1.equalsIgnoreCase(dn2))
      return true;

    // Tokens are compared pairwise only up to the shorter DN, so a DN that is a prefix of the
    // other counts as the same. Example: "CN=orcladmin, CN=Users" matches "CN=orcladmin, CN=users,
    // DC=company, DC=com".
    StringTokenizer st1 = new StringTokenizer(dn1, ",");
    StringTokenizer st2 = new StringTokenizer(dn2, ",");

    while(st1.hasMoreTokens() && st2.hasMoreTokens()) {
      if(!st1.nextToken().trim().equalsIgnoreCase(st2.nextToken().trim()))
        return false;
    }
    return true;
  }

  /**
   * Remove some illegal characters
   *
   * @param s
   * @return normalized name
   */
  protected final static String
  getNormalizedName(String s) {
    // Drops the DN separators ',' and '=' and the LDAP filter characters '*', '(', ')', plus '?'
    // and '\''. Null stays null.
    if(s==null)
      return null;

    int l = s.length();
    StringBuffer sb = new StringBuffer(l);
    char[] cs = s.toCharArray();

    for(int i=0;i<l;i++) {
      char c = cs[i];
      if(c==',' || c=='=' || c=='*' || c=='?' || c=='(' ||
         c==')' || c=='\'')
        continue;
      sb.append(c);
    }

    return sb.toString();
  }

  /**
   * Get property value as integer
   *
   * @param name
   * @param defaultValue
   * @return Integer value
   */
  protected final int
  getPropertyAsInt(String name, String defaultValue) {
    int result;

    // An unparsable or non-String value falls back to defaultValue. defaultValue itself must
    // parse, or NumberFormatException escapes.
    try {
      result = Integer.parseInt(getProperty(name, defaultValue));
    } catch(Exception e) {
      result = Integer.parseInt(defaultValue);
    }

    return result;
  }

  /**
   * Get property value
   *
   * @param name
   * @param defaultValue
   * @return String value
   */
  protected final String
  getProperty(String name, String defaultValue) {
    return getProperty(mProperties, name, defaultValue);
  }

  protected static final String
  getProperty(Properties props, String name, String defaultValue) {
    // A present key wins even over the default. A value that is not a String throws
    // ClassCastException.
    if(props!=null && props.containsKey(name))
      return (String)props.get(name);
    else
      return defaultValue;
  }

  /**
   * get initial context
   */
  public DirContext
  getInitialContext() { return mInitialContext; }

  /**
   * get authenticated user's roles
   */
  public abstract Vector
  getRoles(String username) throws ValidateException;

  /**
   * Validates the user, and if success, return roles of the user
   *
   * @param adminUsername Username for administrative login
   * @param adminPassword Password for administrative login
   * @param username
   */
  public abstract Vector
  getRoles(String adminUsername, String adminPassword, String username)
    throws ValidateException;

  /**
   * Close this directory service
   */
  public void
  close() throws ValidateException {
    // Every failure is swallowed, including a context that was never created.
    try {
      mInitialContext.close();
    } catch(Exception e) {
    }
  }

  /**
   * check cyclic roles
   * @param roles Vector of XdoSARole
   * @return true if cyclic roles in this roles
   */
  protected final static boolean
  isCyclic(Vector roles) {
    // Entry [i][j] is true when role i has role j as a parent. Every element must be an XdoSARole.
    int size = roles.size();
    boolean[][] am = new boolean[size][size];
    XdoSARole r1, r2;

    for(int i=0;i<size;i++) {
      for(int j=0;j<size;j++) {
        r1 = (XdoSARole)roles.elementAt(i);
        r2 = (XdoSARole)roles.elementAt(j);
        am[i][j] = r1.hasParent(r2);
      }
    }

    return CycleDetector.isCyclic(am);
  }

  protected final static String replaceStr(String src, String pat, String to) {
    int i=0, j=0;
    StringBuffer sb = new StringBuffer(src.length()*2);
    int l = src.length();
    int patl = pat.length();

    // An empty pattern would match at the same index forever, so src is returned unchanged.
    // Matches are replaced left to right without overlap. Example: ("aaa", "aa", "b") gives "ba".
    if(patl == 0) return src;

    for(i=0;i<l;) {
      j = src.indexOf(pat, i);
      if(j<0)
        break;
      sb.append(src.substring(i, j));
      sb.append(to);
      i = j+patl;
    }
    if(i<l)
      sb.append(src.substring(i, l));

    return sb.toString();
  }

  /**
   * Finds cycles by peeling off roles with no outgoing or no incoming edges until nothing changes.
   * Removed roles get negative weights, so they are never peeled again or counted at the end. Any
   * role left with a positive column weight lies on a cycle. Example: A has parent B and B has
   * parent A, so every weight is 1, nothing is peeled, and the result is true.
   */
  static class CycleDetector {
    /**
     * Detect cycles in single row adjacency matrix
     *
     * @param am
     * @return true if cyclic, false otherwise
     */
    private static boolean
    isCyclic(boolean[][] am) {
      int n = am.length;
      int[] wrow = new int[n];
      int[] wcol = new int[n];
      boolean done;

      for(int i = 0; i < n; i++){
        boolean[] row = am[i];
        for(int j = 0; j < n; j++){
          if(row[j]){
            wrow[i]++;
            wcol[j]++;
          }
        }
      }

      do {
        done = true;
        for(int i = 0; i < n; ++i){
          if(wrow[i] == 0){
            if(wcol[i] > 0){
              for(int j = 0; j < n; ++j){
                if(am[j][i]){
                  wrow[j]--;
                }
              }
              done = false;
            }
            wrow[i] = -1;
            wcol[i] = -1;
          }else if(wcol[i] == 0){
            for(int j = 0; j < n; ++j){
              if(am[i][j]){
                wcol[j]--;
              }
            }
            done = false;
            wrow[i] = -1;
            wcol[i] = -1;
          }
        }
      } while(!done);

      for(int i = 0; i < n; i++){
        if(wcol[i] > 0){
          return true;
        }
      }
      return false;
    }
  }
}
