package oracle.apps.xdo.security;

import java.util.Properties;
import java.util.Vector;

import javax.naming.NamingException;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

/**
 * Every public method wraps unexpected failures in ManageException.
 */
public final class XdoSAManager extends XdoSAValidator implements ManageService
{
  public static final String RCS_ID = "$Header: /export/home/mktdev/cvsroot/ej/java/security/XdoSAManager.java,v 1.3 2005/11/08 00:04:52 devuser Exp $";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID, "oracle.apps.xdo.security") ;

  public XdoSAManager(Properties props)    { super(props); }

  public void createRoles(Vector roles) throws ManageException {
  
    try {
      
      // Lookup the Document instance associated with roles elements.
      XMLDocument doc      = (XMLDocument)mInitialContext.lookup(XdoSAConstants.OWNER_DOCUMENT);
      // validate context "..., dc=roles, dc=principals"
      validateRolesContext(doc);
      // get the context "..., dc=roles, dc=principals" as DN
      String rolesDN  = mDnRoleSurfix.substring(mDnRoleSurfix.indexOf(",")+1, mDnRoleSurfix.length()).trim();
      
      // The snapshot is taken before any bind, so duplicates are checked only against stored
      // roles; a duplicate stops the loop and roles bound before it stay bound.
      Vector oldRoles = getAllRoles();
      
      // store to xml file whatever roles
      for (int i = 0; i < roles.size(); i++) {
        XdoSARole role  = (XdoSARole)roles.elementAt(i);
        
        // check whether a role with the same name exists already
        if (oldRoles.indexOf(role)>=0)
          throw new DuplicateException("Role with same name exists already: " + role.getName());
        
        // skip duplicate roles within the same batch
        if (roles.indexOf(role)==i) {
          // Only the first occurrence of a name is bound, since XdoSARole equality is by name;
          // later entries are skipped even if their description differs.
          mInitialContext.bind(rolesDN, getRoleAsElement(doc, mInitialContext.getEnvironment(), role));
        }
        
      }
      
    } catch (ManageException me) {
      // Rethrown as is so a ManageException raised in the loop keeps its type instead of being
      // wrapped below.
      throw me;
    } catch (Exception e) {
      throw new ManageException(e);
    }
  }

  protected void validateRolesContext(XMLDocument doc) throws NamingException {
    
    // get the context "..., dc=roles, dc=principals" as DN
    String rolesDN  = mDnRoleSurfix.substring(mDnRoleSurfix.indexOf(",")+1, mDnRoleSurfix.length()).trim();

    // With the default suffix the container is "dc=roles, dc=principals", giving element name
    // "roles" under "dc=principals". Any lookup failure, not only a missing entry, leads to
    // creating the element.
    try {
      // check the roles context exists as a tree element in the xml file.
      mInitialContext.lookup(rolesDN);

    } catch (NamingException e) {
      try {
        // get the name of the roles element, e.g. "roles"
        String rolesName  = rolesDN.substring(rolesDN.indexOf("=")+1, rolesDN.indexOf(",")).trim();
        // get the parent context "dc=principals" as DN
        String principalDN  = rolesDN.substring(rolesDN.indexOf(",")+1, rolesDN.length()).trim();
        // create the missing roles element under the parent context
        Element roles = doc.createElement(rolesName);
        mInitialContext.bind(principalDN, roles);
      } catch (NamingException ne) {
        // The lookup failure that caused this branch is not kept.
        throw ne;
      }
    }
  }
  
  
  public void createUsers(Vector users) throws ManageException {
  
    try {
      
      // Lookup the Document instance associated with users elements.
      XMLDocument doc      = (XMLDocument)mInitialContext.lookup(XdoSAConstants.OWNER_DOCUMENT);
      // get the context "..., dc=users, dc=principals" as DN
      String usersDN = mDnUserSurfix.substring(mDnUserSurfix.indexOf(",")+1, mDnUserSurfix.length()).trim();
      
      // Duplicate detection relies on XdoSAUser.equals; the snapshot predates this batch, so
      // same-name users within it are caught by the indexOf check instead.
      Vector oldUsers = getAllUsers();      
      // store to xml file each users
      for (int i = 0; i < users.size(); i++) {
        XdoSAUser user  = (XdoSAUser)users.elementAt(i);
        
        // check whether a user with the same name exists already
        if (oldUsers.indexOf(user)>=0)
          throw new DuplicateException("User with same name exists already: " + user.getUsername());
        
        // skip duplicate users within the same batch
        if (users.indexOf(user)==i) {
          // Only the first user that equals another in the batch is bound.
          mInitialContext.bind(usersDN, getUserAsElement(doc, mInitialContext.getEnvironment(), user));
        }
        
      }
      
    } catch (ManageException me) {
      throw me;
    } catch (Exception e) {
      throw new ManageException(e);
    }
  }
  
  public void updateRoles(Vector roles) throws ManageException {
  
    try {
      
      // Lookup the Document instance associated with roles elements.
      XMLDocument doc      = (XMLDocument)mInitialContext.lookup(XdoSAConstants.OWNER_DOCUMENT);
      // Bind the cn attribute as role name to the env.
      mInitialContext.addToEnvironment(XdoSAConstants.ENV_XML_CN_ATTR, mAttrRole);
      
      // The role attribute must be set before getRoleDN and rebind; the setting stays in the
      // shared context's environment after this call.
      Vector oldRoles = getAllRoles();      
      // store to xml file whatever roles
      for (int i = 0; i < roles.size(); i++) {
        XdoSARole role  = (XdoSARole)roles.elementAt(i);

        // a renamed role must not take the name of an existing role
        if (!(role.getName().equals(role.getInitName()))) {
          // Checked only on rename, since an unchanged role would match its own stored entry. Role
          // names compare case-sensitively, user names in updateUsers do not.
          if (oldRoles.indexOf(role)>=0)
            throw new DuplicateException("Role with same name exists already: " + role.getName());
        }
        
        // The stored entry is found by the initial name, so a rename replaces the old element
        // rather than adding one.
        mInitialContext.rebind(getRoleDN(role.getInitName()), getRoleAsElement(doc, mInitialContext.getEnvironment(), role));
        
      }
      
    } catch (ManageException me) {
      throw me;
    } catch (Exception e) {
      throw new ManageException(e);
    }
  }

  public void updateUsers(Vector users) throws ManageException {
  
    try {
      
      // Lookup the Document instance associated with users elements.
      XMLDocument doc      = (XMLDocument)mInitialContext.lookup(XdoSAConstants.OWNER_DOCUMENT);
      // Bind the cn attribute as user name to the env.
      mInitialContext.addToEnvironment(XdoSAConstants.ENV_XML_CN_ATTR, mAttrUserName);
      
      Vector oldUsers = getAllUsers();      
      // store to xml file each users
      for (int i = 0; i < users.size(); i++) {
        XdoSAUser user  = (XdoSAUser)users.elementAt(i);
        
        // a renamed user must not take the name of an existing user
        if (!(user.getUsername().equalsIgnoreCase(user.getInitUsername()))) {
          // A rename that only changes case, e.g. "Bob" to "bob", skips this check.
          if (oldUsers.indexOf(user)>=0)
            throw new DuplicateException("User with same name exists already: " + user.getUsername());
        }
        
        // Keyed by the initial username so the existing element is replaced.
        mInitialContext.rebind(getUserDN(user.getInitUsername()), getUserAsElement(doc, mInitialContext.getEnvironment(), user));

      }
      
    } catch (ManageException me) {
      throw me;
    } catch (Exception e) {
      throw new ManageException(e);
    }
  }


  public void deleteRoles(Vector roles) throws ManageException {
  
    try {
      
      // Lookup the Document instance associated with roles elements.
      XMLDocument doc      = (XMLDocument)mInitialContext.lookup(XdoSAConstants.OWNER_DOCUMENT);
      // Bind the cn attribute as role name to the env.
      mInitialContext.addToEnvironment(XdoSAConstants.ENV_XML_CN_ATTR, mAttrRole);

      // remove elements associative to the names
      for (int i = 0; i < roles.size(); i++) {
        XdoSARole role  = (XdoSARole)roles.elementAt(i);
        // Keyed by the current name, whereas the update methods use the initial name.
        mInitialContext.unbind(getRoleDN(role.getName()));
      }
      
   } catch (Exception e) {
      throw new ManageException(e);
    }

  }
  
  public void deleteUsers(Vector users) throws ManageException {
    try {
      
      // Lookup the Document instance associated with users elements.
      XMLDocument doc      = (XMLDocument)mInitialContext.lookup(XdoSAConstants.OWNER_DOCUMENT);
      // Bind the cn attribute as user name to the env.
      mInitialContext.addToEnvironment(XdoSAConstants.ENV_XML_CN_ATTR, mAttrUserName);
      
      // remove elements associative to the names
      for (int i = 0; i < users.size(); i++) {
        XdoSAUser user  = (XdoSAUser)users.elementAt(i);
        // Keyed by the current username, whereas updateUsers uses the initial username.
        mInitialContext.unbind(getUserDN(user.getUsername()));
      }
      
   } catch (Exception e) {
      throw new ManageException(e);
    }

  }

}
