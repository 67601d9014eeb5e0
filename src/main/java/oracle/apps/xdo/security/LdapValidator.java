/*
 * Authenticates users by binding to an LDAP server through JNDI, and gathers their roles from
 * group entries. Each bind builds an environment from the configured factory and URL plus a
 * principal DN. getDN builds that DN from the configured RDN attribute and suffix, or finds it by
 * a subtree search when a context is given. Role lookup fills a static cache of group search
 * results under its lock, paging with a hand-encoded RFC 2696 control when a page size is set. It
 * then matches member attributes against the user DN and against each newly found group DN, so
 * nested groups count too, and appends built-in roles last.
 */
package oracle.apps.xdo.security;

import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;

import oracle.apps.xdo.common.log.Logger;

public class LdapValidator
  extends DirectoryValidator
  implements ValidateService
{
  public static final String PROPERTY_DN_USER_SURFIX  = "xdo.xmlponline.dn-user-surfix";
  public static final String PROPERTY_LDAP_URL        = "xdo.xmlponline.ldap-url";
  public static final String PROPERTY_LDAP_FACTORY    = "xdo.xmlponline.ldap-factory";
  public static final String PROPERTY_GROUP_SEARCH    = "xdo.xmlponline.group-search-filter";
  public static final String PROPERTY_GROUP_SEARCH_ROOT = "xdo.xmlponline.group-search-root";
  public static final String PROPERTY_GROUP_ATTR_MEMBER = "xdo.xmlponline.group-attribute-member";
  public static final String PROPERTY_GROUP_ATTR_NAME   = "xdo.xmlponline.group-attribute-name";
  public static final String PROPERTY_GROUP_ATTR_DESCRIPTION = "xdo.xmlponline.group-attribute-description";
  public static final String PROPERTY_GROUP_RETRIEVAL_PAGE_SIZE = "xdo.xmlponline.group-retrieval-page-size";
  public static final String PROPERTY_LDAP_RDN        = "xdo.xmlponline.rdn";

  public static final String DN_USER_SURFIX = "cn=Users,dc=example,dc=com";
  public static final String LDAP_FACTORY   = "com.sun.jndi.ldap.LdapCtxFactory";
  public static final String GROUP_SEARCH   = "(&(objectclass=groupofuniquenames)(cn=*))";
  public static final String GROUP_SEARCH_ROOT = "cn=OracleDefaultDomain,cn=OracleDBSecurity,cn=Products,cn=OracleContext,dc=example,dc=com";
  public static final String GROUP_ATTR_NAME   = "cn";  // required
  public static final String GROUP_ATTR_MEMBER = "uniquemember";  // required
  public static final String GROUP_ATTR_DESCRIPTION = "description"; // optional
  public static final String GROUP_RETRIEVAL_PAGE_SIZE = "0"; // 0 for no paging

  public static final String TYPE_USER = "user";
  public static final String TYPE_GROUP = "group";

  public static final String LDAP_RDN       = "cn";

  /**
   * Connection and search settings are filled once by loadProperties, from the configuration or
   * the class defaults; an mGroupPageSize of 0 turns paging off.
   */
  private String mURL;
  private String mDnUserSurfix;
  private String mLdapFactory;
  private String mGroupSearch;
  private String mGroupSearchRoot;
  private String mGroupAttrName;
  private String mGroupAttrMember;
  private String mGroupAttrDesc;
  private int mGroupPageSize;
  private String mRdn;

  /**
   * Shared by every instance, and emptied at the start of each role search, which holds its lock
   * throughout, so a search reads only the entries its own filter found in the directory now.
   */
  private static Vector mCachedLdapSearch = new Vector(); // holds all LDAP search

  /**
   * These counters are only incremented here, by membership tests and recursive passes, and are
   * logged after each role search; nothing here resets them, so the logged figures add up over the
   * instance's life.
   */
  private int mLoopCounter; // The number of loop iterations
  private int mStackCounter; // The number of method calls
  // constructor
  public LdapValidator(Properties props)
  {
    // The superclass is set up before loadProperties reads settings through the inherited
    // getProperty and getPropertyAsInt.
    super(props);

    loadProperties();
    loadDefaultBuildinRoles();
  }

  // overall
  private void loadProperties()
  {
    mURL = getProperty(PROPERTY_LDAP_URL, "ldap://localhost:389/");
    mDnUserSurfix = getProperty(PROPERTY_DN_USER_SURFIX, DN_USER_SURFIX);
    mLdapFactory = getProperty(PROPERTY_LDAP_FACTORY, LDAP_FACTORY);
    mGroupSearch = getProperty(PROPERTY_GROUP_SEARCH, GROUP_SEARCH);
    mGroupSearchRoot = getProperty(PROPERTY_GROUP_SEARCH_ROOT, GROUP_SEARCH_ROOT);
    mGroupAttrName = getProperty(PROPERTY_GROUP_ATTR_NAME, GROUP_ATTR_NAME);
    mGroupAttrMember = getProperty(PROPERTY_GROUP_ATTR_MEMBER, GROUP_ATTR_MEMBER);
    mGroupAttrDesc = getProperty(PROPERTY_GROUP_ATTR_DESCRIPTION, GROUP_ATTR_DESCRIPTION);
    mGroupPageSize = getPropertyAsInt(PROPERTY_GROUP_RETRIEVAL_PAGE_SIZE, GROUP_RETRIEVAL_PAGE_SIZE);

    mRdn = getProperty(PROPERTY_LDAP_RDN, LDAP_RDN);
    
    // A negative page size falls back to 0, which the search loop treats as no paging; for
    // example, -5 becomes 0, while 500 requests pages of 500 groups.
    if (mGroupPageSize < 0)
    {
      mGroupPageSize = Integer.parseInt(GROUP_RETRIEVAL_PAGE_SIZE);
    }
  }

  // calculate user DN
  private final String getUserDN(String username)
  {
    // Without a context no directory lookup is made, so the DN is built from the name alone, or
    // taken as given when the name already holds '='.
    return getUserDN((DirContext)null, username);
  }

  private final String getUserDN(DirContext ctx, String username)
  {
    return getDN(ctx, username, TYPE_USER);
  }
  
  private final String getGroupDN(DirContext ctx, String groupname)
  {
    return getDN(ctx, groupname, TYPE_GROUP);
  }
  
  // calculate user DN
  private final String getDN(DirContext ctx, String username, String type)
  {
    // An unset or empty RDN attribute is replaced by cn and stored back in the field, so later
    // calls keep that value.
    if (mRdn == null || "".equals(mRdn))
      mRdn = LDAP_RDN;
    String name = mRdn + "=" + getValidName(username);
    String oldname = name;
    
    // With a context, the relative name is searched for under the user suffix or the group root. A
    // single match replaces name with the entry's name, which JNDI gives relative to the search
    // base, so a deeper entry such as cn=jdoe,ou=Sales keeps its extra level when the base is
    // appended below.
    if (ctx != null)
    {
      try
      {
        SearchControls sc = new SearchControls();
        sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // An empty attribute list asks the server for no attributes, since only the entry name is
        // used.
        sc.setReturningAttributes(new String[]{});
        NamingEnumeration nenum = null;
        if (type.equals(TYPE_USER))
        {
          nenum = ctx.search(mDnUserSurfix, name, sc);
        }
        else if (type.equals(TYPE_GROUP))
        {
          nenum = ctx.search(mGroupSearchRoot, name, sc);
        }
        
        if (nenum.hasMore())
        {
          name = ((SearchResult)nenum.next()).getName();

          if (nenum.hasMore())
          {
            // Two or more matches count as ambiguous; the catch below handles this like any lookup
            // failure and falls back to the plain relative name.
            throw new NamingException("Not single match: " + name + " vs. " + ((SearchResult)nenum.next()).getName());
          }
        }
      }
      catch (Exception e)
      {
        Logger.log(e, 5);
        name = oldname;
      }
    }
    else
    {
      // Without a context, a null name gives a null DN, and a name with '=' after its first
      // character is returned unchanged as a complete DN.
      if (username == null)
        return null;
      
      if (username.indexOf("=") > 0)
      {
        return username;
      }
    }

    // Example with defaults: user jdoe with no context, if getValidName leaves the name as is,
    // gives cn=jdoe,cn=Users,dc=example,dc=com; a group name is joined to the group search root
    // instead.
    if (type.equals(TYPE_USER))
    {
      return new StringBuffer(100).append(name).append(",").append(mDnUserSurfix).toString();
    }
    else if (type.equals(TYPE_GROUP))
    {
      return new StringBuffer(100).append(name).append(",").append(mGroupSearchRoot).toString();
    }
    
    // error case !
    return username;
  }

  // validate against LDAP authentication
  @Override
  public boolean validate(String username, String password)
    throws ValidateException
  {
    return validate(null, username, password);
  }

  @Override
  protected boolean validate(Hashtable env)
  {
    try
    {
      // Creating the context performs the bind with the principal and credentials in env, so wrong
      // credentials surface as an exception; on success the context is kept for later role
      // searches.
      mInitialContext = new InitialLdapContext(env, new Control[]{});
      setValidated();

      return true;
    }
    catch (Exception e)
    {
      // Every bind failure, whatever its cause, is logged and reported as false instead of being
      // thrown.
      Logger.log(e, 5);
      return false;
    }
  }

  // validate against LDAP
  // with privileged
  @Override
  public boolean validate(String adminUsername,
                          String adminPassword,
                          String username,
                          String password)
    throws ValidateException
  {
    Hashtable env = new Hashtable(20);
    env.put(Context.INITIAL_CONTEXT_FACTORY, mLdapFactory);
    env.put(Context.PROVIDER_URL, mURL);
    // The admin DN is built from the name without a lookup, since no context exists yet.
    env.put(Context.SECURITY_PRINCIPAL, getUserDN(adminUsername));
    env.put(Context.SECURITY_CREDENTIALS, adminPassword);
    DirContext adminContext = null;
    try
    {
      adminContext = new InitialLdapContext(env, new Control[]{});
    }
    catch (Exception e)
    {
      // A failed admin bind is thrown as ValidateException, unlike a failed user bind, which
      // returns false.
      throw new ValidateException(e);
    }
    
    try
    {
      // The admin context only serves to look up the user's DN; the user bind opens its own
      // context.
      return validate(adminContext, username, password);
    }
    finally
    {
      try
      {
        // adminContext is non-null here because a failed creation has already thrown; close errors
        // are ignored so they cannot replace the validation result.
        adminContext.close();
      }
      catch (Exception e)
      {
      }
    }
  }
  
  // the method to perform final validate
  private boolean validate(DirContext ctx, String username, String password)
    throws ValidateException
  {
    // A null or blank password is refused before any bind, because an LDAP simple bind with an
    // empty password is an unauthenticated bind that servers may accept (RFC 4513), which would
    // pass any user name.
    if (password == null)
    {
      throw new ValidateException("Invalid login: missing password");
    }
    if (password.trim().length() == 0)
    {
      throw new ValidateException("Invalid login: missing password");
    }
    String dn = getUserDN(ctx, username);
    Hashtable env = new Hashtable(20);
    env.put(Context.INITIAL_CONTEXT_FACTORY, mLdapFactory);
    env.put(Context.PROVIDER_URL, mURL);
    env.put(Context.SECURITY_PRINCIPAL, dn);
    env.put(Context.SECURITY_CREDENTIALS, password);
    return validate(env);
  }

  // get roles
  public Vector getAllRoles()
  {
    // A null user name makes the search take every found group that has a member attribute.
    return getRoles((String)null);
  }

  @Override
  public Vector getRoles(String username)
    throws ValidateException
  {
    return getRoles(mInitialContext, username);
  }

  // with privileged login information
  public Vector getAllRoles(String adminUsername, String adminPassword)
  {
    return getRoles(adminUsername, adminPassword, null);
  }

  @Override
  public Vector getRoles(String adminUsername,
                         String adminPassword,
                         String username)
    throws ValidateException
  {
    // Returns null unless an earlier bind succeeded.
    if (!isValidated())
      return null;

    // The user's context is set aside while the admin bind replaces mInitialContext, and the
    // finally block restores it even if the bind or search throws; if the admin bind fails,
    // mInitialContext stays null and null is returned.
    DirContext oldContext = mInitialContext;
    mInitialContext = null;
    Vector roles = null;
    try
    {
      if (validate(adminUsername, adminPassword))
      {
        roles = getRoles(mInitialContext, username);
      }
    }
    finally
    {
      try
      {
        // close is called on the admin session before the old context comes back, and its errors
        // are ignored.
        close();
      }
      catch (Exception e)
      {
      }

      mInitialContext = oldContext;
    }
    return roles;
  }

  private final Vector getRoles(DirContext ctx, String username)
    throws ValidateException
  {
    Vector roles = new Vector(10000);
    String searchUser;  
    if (username != null)
    {
      // The name is escaped so filter characters match literally, then wrapped in wildcards, so
      // jo*e becomes *jo\2ae*; replaceStr puts it in for %u, which the default filter lacks, so by
      // default every group is fetched.
      searchUser = "*" + escapeFilterValue(username) + "*";
    }
    else
    { 
      searchUser = "*"; 
    }
    String groupSearch = replaceStr(mGroupSearch,"%u", searchUser);
         
    long startTime = (new Date()).getTime();

    getRoles(roles, ctx, groupSearch, username);

    long endTime = (new Date()).getTime();
    Logger.log(new StringBuilder("Time elapsed for getRoles() is:").append(endTime-startTime).append("ms").toString(),
               1);
    Logger.log(new StringBuilder("Number of Loop:").append(mLoopCounter).toString(),1);
    Logger.log(new StringBuilder("Number of Stack :").append(mStackCounter).toString(),1);

    // Built-in roles from getBuiltinRoles are added after the directory roles.
    addBuiltinRoles(roles, getBuiltinRoles());

    return roles;
  }

  // escapes the LDAP filter special characters of a value (RFC 4515)
  private static String escapeFilterValue(String value)
  {
    // Example: a(b)* becomes a\28b\29\2a; value must not be null, and the only caller checks for
    // that first.
    StringBuffer sb = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '\\': sb.append("\\5c"); break;
        case '*':  sb.append("\\2a"); break;
        case '(':  sb.append("\\28"); break;
        case ')':  sb.append("\\29"); break;
        case '\0': sb.append("\\00"); break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }
  

  // starts the recursive role search with empty group and cache lists
  private final void getRoles(Vector roles, DirContext ctx, String groupSearch, String username)
  {
    // Each top-level call starts with empty DN and working lists, and an empty cache that it
    // alone fills, so another user's filter or an older directory state is never reused.
    Vector groupDNs = new Vector();
    Vector LdapForGroup = new Vector();
    synchronized (mCachedLdapSearch)
    {
      mCachedLdapSearch.clear();
      getRoles(roles, ctx, groupSearch, username, groupDNs,LdapForGroup);
    }
  }
  /**
   * This method adds search result to the cached CachedLdapSearch 
   * */
  private static final void cacheLDAPSearch(SearchResult searchResult)
  {
    synchronized (mCachedLdapSearch)
    {
      // Duplicates are skipped by SearchResult equality; Java locks are reentrant, so calls from
      // the search loop, which already holds this lock, do not block.
      if (!mCachedLdapSearch.contains(searchResult))
      {
        mCachedLdapSearch.add(searchResult);
      }
    }
  }
 
  /**
  * Made static as it is a common CachedLdapSearch
  * */
  public static final void clearLDAPSearchCache()
  {
    System.out.println("clearing LDAP Search Cache..");
    // A role search in progress holds this same lock, so the clear waits until that search
    // finishes.
    synchronized (mCachedLdapSearch)
    {
      if (mCachedLdapSearch != null)
      {
        mCachedLdapSearch.clear();
      }
    }
  }
  
  /**
   * Adds to roles the groups whose members contain one of groupNames,
   * then recurses with the groups found until no new group matches.
   */
  private final void getRoles(Vector roles, DirContext ctx, String groupSearch,
                              String username, Vector groupNames,
                              Vector cachedLdapForGroup)
  {    
    String dn = null;
    // On the first pass for a named user the list starts with the user's DN, and a null user name
    // adds a null entry so the loop below runs once over every group; recursive passes pass an
    // empty name, which adds nothing.
    if (username != null && groupNames.isEmpty())
    {
      groupNames.add(getUserDN(ctx, username));
    }
    else if(username == null)
    {
      groupNames.add(null);
    }
    
    // Per-pass collections hold the groups matched now, which are dropped from the working list,
    // and their DNs, which become the member values sought in the next pass.
    Vector nextCachedLdapSearch = new Vector();
    Vector removedLdapSearch = new Vector();
    Vector nextGroupDNs = new Vector();
    
    try
    {
      Control control = null;
      // An empty cookie asks the server for the first page under RFC 2696.
      byte[] cookie = new byte[]{};
      // The directory is only searched when the shared cache is empty; without paging the loop
      // ends after one search, with paging it runs until the server returns no cookie.
      synchronized (mCachedLdapSearch)
      {
        if ( mCachedLdapSearch == null || mCachedLdapSearch.isEmpty())
        {
          while (true)
          {
            if (mGroupPageSize > 0)
            {
              // The paged control is marked critical, so a server without paging support fails the
              // search instead of returning unpaged results.
              control = new XdoPagedControl(mGroupPageSize, cookie, true);
              ((InitialLdapContext)ctx).setRequestControls(new Control[]{control});
            }
            
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sc.setTimeLimit(0);
            sc.setCountLimit(0);
            NamingEnumeration nenum = ctx.search(mGroupSearchRoot, groupSearch, sc);      
            if (nenum.hasMore() == true)
            {
              while (nenum.hasMore())
              {
                cacheLDAPSearch((SearchResult)nenum.next());
              }
            }
            if (mGroupPageSize > 0)
            {
              Control[] responseControls = ((InitialLdapContext)ctx).getResponseControls();
              // A null or empty cookie marks the last page; for example, with page size 100 and
              // 250 groups, the third search returns an empty cookie.
              cookie = (responseControls == null) ? null : parseCookie(responseControls);
            }
            if (mGroupPageSize <= 0 || cookie == null || cookie.length == 0)
            {
              break;
            }
          }
        }
      }
      XdoSARole newRole = null;
      Iterator groupDNIt = groupNames.iterator();
      while (groupDNIt.hasNext())      
      {
        dn =(String)groupDNIt.next();
        Iterator it = null;
        // The first pass copies the shared cache under its lock and iterates the copy; later
        // passes iterate only the groups still unmatched in cachedLdapForGroup.
        if(cachedLdapForGroup == null || cachedLdapForGroup.isEmpty())
        {
          synchronized (mCachedLdapSearch)
          {
            it = new Vector(mCachedLdapSearch).iterator();
          }
        }
        else
        {
          it = cachedLdapForGroup.iterator();
        }
        while (it.hasNext())
        {
          SearchResult cachedResult = (SearchResult)it.next();
          
          // Every group seen on the first pass joins the working list, so later passes test only
          // these.
          if (!cachedLdapForGroup.contains(cachedResult))
          {
            cachedLdapForGroup.add(cachedResult);  
          }
          Attributes cachedAttrs = cachedResult.getAttributes();
          String groupDN = cachedResult.getNameInNamespace();
          // The name attribute is required: a group without it throws here, and the catch below
          // turns that into ValidateException.
          String cn = String.valueOf(cachedAttrs.get(mGroupAttrName).get(0)); 
          Attribute attrMembers = cachedAttrs.get(mGroupAttrMember);
          // Groups without a member attribute never become roles, though they stay in the working
          // list.
          if (attrMembers != null)
          {
            Attribute attrDescs = cachedAttrs.get(mGroupAttrDesc);
            String desc = "";
            if (attrDescs != null && attrDescs.size() > 0)
              desc = String.valueOf(attrDescs.get(0));
            
            newRole = new XdoSARole(cn, desc);
            // A group already collected, by XdoSARole equality, is not tested again.
            if(!roles.contains(newRole))
            {
              if(dn!= null && !("".equals(dn)))
              {
                // Example: on the first pass dn is the user's DN, so group A listing it becomes a
                // role and A's DN goes to nextGroupDNs. The next pass finds group B listing A, so
                // a user in A nested in B gets both roles. One matching member is enough, hence
                // the break.
                for (int i = 0;i < attrMembers.size(); i++)
                {
                  mLoopCounter ++;
                  if (isSameDN(dn, (String)attrMembers.get(i)) == true)
                  {
                    roles.addElement(newRole);
                    //Add it so that next recursive call can use this group
                    nextGroupDNs.add(groupDN);
                    removedLdapSearch.add(cachedResult);
                    break;
                  }                    
                }
              }
              else if(username == null)
              {
                // Only the first pass with a null user name takes this branch, because recursive
                // passes pass an empty name and a non-null dn.
                mLoopCounter ++;
                roles.addElement(newRole);
                nextGroupDNs.add(groupDN);
                removedLdapSearch.add(cachedResult);
              }
            }
          }
        }
      }  
    }
    catch (Exception e)
    {
      // The partial role count and page size are logged before the failure is rethrown.
      Logger.log("Role retrieved: " + roles.size() + ", retrieval size: " + mGroupPageSize, 4);
      throw new ValidateException(e);
    }
    
    //Removing the Groups which are loaded into the Roles Vector so that 
    //the while loop ends
    Iterator removeIt = removedLdapSearch.iterator();
    while(removeIt.hasNext())    	
    {
      cachedLdapForGroup.remove((SearchResult)removeIt.next());
    }
    
    // Recursion stops once a pass matches no new group or no unmatched groups remain; matched
    // groups leave the working list, so the candidates shrink with depth.
    if (nextGroupDNs != null && !nextGroupDNs.isEmpty() &&
        (!cachedLdapForGroup.isEmpty()))
    {
      //If a Role is found then recalculate the member list of the user
      mStackCounter ++;
      // The empty user name keeps the first-pass setup from running again, so nextGroupDNs alone
      // serve as member values.
      getRoles(roles, ctx, groupSearch, "", nextGroupDNs, cachedLdapForGroup);
    }
  }
  // get users

  public final Vector getAllUsers()
    throws ValidateException
  {
    // Always throws; listing users is not supported by this validator.
    throw new ValidateException("not implemented");
  }

  public final Vector getAllUsers(String username, String password)
    throws ValidateException
  {
    throw new ValidateException("not implemented");
  }

  //--- parseCookie
  private static final byte[] parseCookie(Control []control)
  {
    // Returns the cookie of the first control that looks like a paged response; null means there
    // was no such control or no cookie in it.
    byte[] cookie = null;
    // Go through the controls one-by-one looking for paged results cookie
    for (int i = 0; i < control.length; i++) {
      // parse control
      byte[] v = control[i].getEncodedValue();

      if (isPagedResponseControl(v)) {
        // unpack cookie
        cookie = getCookieFromControl(v);
        break;
      }
    }
    return cookie;
  }

  //--- isPagedResponseControl
  private static final boolean isPagedResponseControl(byte []v)
  {
    // Only the outer shape is checked: at least four bytes, a SEQUENCE tag first and an INTEGER
    // tag at offset 2, as in SEQUENCE { size INTEGER, cookie OCTET STRING } with short-form
    // lengths.
    if (v.length > 3 && // shortest response is 4 bytes
        (v[0] & 0xFF) == XdoControl.BER_STRUCTURE_TYPE && 
        (v[2] & 0xFF) == XdoControl.BER_INTEGER_TYPE) {
      // v[1] == length
 
      return true;
    }
    return false;
  }

  //--- getCookieFromControl
  private static final byte[] getCookieFromControl(byte []v)
  {
    byte []cookie = null;
    // element starts at offset 4, length = v[3]
    int offset = 4+ (v[3] & 0xFF) + 2; // 2 skipping the "04 length of cookie"
    int l = 0;
    // Second long blob is the cookie
    if (offset < v.length && (l=v[offset-1]) > 0 &&
        (offset+l)<=v.length) {
      // copy cookie
      cookie = new byte[l];
      System.arraycopy(v, offset, cookie, 0, l);
    }
    return cookie;
  }

  // helper class - LDAP controls
  abstract static class XdoControl
    implements Control
  {
    /**
     * These are the BER tags for SEQUENCE, OCTET STRING and INTEGER used by the hand-built
     * encodings.
     */
    public static final byte BER_STRUCTURE_TYPE = 0x30;
    public static final byte BER_STRING_TYPE = 0x04;
    public static final byte BER_INTEGER_TYPE = 0x02;

    private String mId;
    private boolean mCritical;
    protected byte[] mEncodedValue;

    public XdoControl()
    {
      this("", false);
    }

    public XdoControl(String id, boolean critical)
    {
      mId = id;
      mCritical = critical;
    }

    public String getID()
    {
      return mId;
    }

    public boolean isCritical()
    {
      return mCritical;
    }

    protected void setEncodedValue(byte[] value)
    {
      mEncodedValue = value;
    }

    public byte[] getEncodedValue()
    {
      // The value is built by the subclass's calcValue on first request and reused afterwards, so
      // later changes to subclass fields do not change it.
      if (mEncodedValue == null)
        calcValue();

      return mEncodedValue;
    }

    protected abstract void calcValue();

    protected static final byte[] encodeInteger(int value)
    {
      byte[] result;
      // Only the low 16 bits are kept, so v is never negative and larger values wrap; for example,
      // 70000 becomes 4464.
      int v = value & 0xFFFF;
      if (v < 0)
        v = 0;

      // Values under 128 take one content byte (100 gives 02 01 64); larger values take two
      // big-endian bytes, so 500 gives 02 02 01 F4 and 200 gives 02 02 00 C8, where the leading
      // zero keeps it positive in two's complement.
      if (v < 128)
      {
        result = new byte[3];
        result[0] = BER_INTEGER_TYPE;
        result[1] = 1;
        result[2] = (byte)v;
      }
      else
      {
        result = new byte[4];
        result[0] = BER_INTEGER_TYPE;
        result[1] = 2;
        result[2] = (byte)((v & 0xFF00) >> 8);
        result[3] = (byte)(v & 0xFF);
      }
      return result;
    }
  }

  // sort control
  static class XdoSortControl
    extends XdoControl
  {
    /**
     * This is the OID of the server-side sort request control from RFC 2891.
     */
    private static final String SORT_CONTROL_ID = "1.2.840.113556.1.4.473";

    private String mKey;

    public XdoSortControl(String key, boolean critical)
    {
      super(SORT_CONTROL_ID, critical);
      mKey = key;
    }

    @Override
    protected void calcValue()
    {
      // Encodes a sort key list holding one attribute name, with single-byte lengths; for example,
      // cn gives 30 06 30 04 04 02 63 6E.
      byte[] sv = mKey.getBytes();
      int l = sv.length;

      mEncodedValue = new byte[l + 6];
      mEncodedValue[0] = BER_STRUCTURE_TYPE;
      mEncodedValue[1] = (byte) (l + 4);
      mEncodedValue[2] = BER_STRUCTURE_TYPE;
      mEncodedValue[3] = (byte) (l + 2);
      mEncodedValue[4] = BER_STRING_TYPE;
      mEncodedValue[5] = (byte) l;
      System.arraycopy(sv, 0, mEncodedValue, 6, l);
    }
  }
  // LDAP RFC2696: Simple Paged Results Manipulation control
  static class XdoPagedControl
    extends XdoControl
  {
    /**
     * This is the OID of the simple paged results control.
     */
    private static final String PAGE_CONTROL_ID = "1.2.840.113556.1.4.319";

    private int mCount;
    private byte[] mCookie;

    public XdoPagedControl(int count, byte[] cookie, boolean critical)
    {
      super(PAGE_CONTROL_ID, critical);
      mCount = count;
      mCookie = cookie;
    }

    @Override
    protected void calcValue()
    {
      byte[] cntEnc = encodeInteger(mCount);
      // l is the outer SEQUENCE's content length, made of the integer, two cookie header bytes and
      // the cookie; page size 100 with an empty cookie gives l = 5 and 30 05 02 01 64 04 00.
      // mCookie must be non-null, which the search loop ensures.
      int l = cntEnc.length + 2 + mCookie.length;

      // overall length may exceed ONE byte value ...
      mEncodedValue = new byte[l + 2];
      int offset = 0;
      mEncodedValue[offset++] = BER_STRUCTURE_TYPE;
      mEncodedValue[offset++] = (byte)l;
      System.arraycopy(cntEnc, 0, mEncodedValue, offset, cntEnc.length);
      offset += cntEnc.length;
      mEncodedValue[offset++] = BER_STRING_TYPE;
      mEncodedValue[offset++] = (byte)mCookie.length;
      System.arraycopy(mCookie, 0, mEncodedValue, offset, mCookie.length);
    }
  }

}
