package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import oracle.apps.xdo.servlet.config.pki.PKCS12File;
import oracle.apps.xdo.servlet.config.pki.PKIConfigHandler;
import oracle.apps.xdo.servlet.security.ActionImpl;
import oracle.apps.xdo.servlet.security.DataSourceSecurityFilter;
import oracle.apps.xdo.servlet.security.PolicyImpl;
import oracle.apps.xdo.servlet.security.RoleSubject;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.admin.AdminException;

public abstract class PKIConfig
{
  private PKCS12File m_pkcs12;
  private DataSourceSecurityFilter m_securityFilter;

  public abstract InputStream getInputStream() 
    throws ResourceNotFoundException;
  public abstract OutputStream getOutputStream()
    throws ResourceNotFoundException ;


  /**
   * Returns the PKCS12 file information
   *
   * @return The PKCS12 file information
   */
  public PKCS12File getPKCS12File() 
  { 
    return m_pkcs12; 
  }

  /**
   * Sets the PKCS12 file information
   *
   * @param file the PKCS12 file information
   * @param rolenames the roles allowed to read it
   */
  public void setPKCS12File(PKCS12File file, 
    String[] rolenames) throws AdminException
  { 
    PKIConfigHandler.updatePKCS12File(file, rolenames);
    m_pkcs12 = file;   
    if (rolenames != null)  
      setSecurityFilter(rolenames);
  }

  /**
   * Deletes the PKCS12 file information
   */
  public void deletePKCS12File() 
  {  
    PKIConfigHandler.deletePKCS12File();
    m_pkcs12 = null;
    m_securityFilter = null;
  }

  public void refresh()
  {
    PKCS12File file = PKIConfigHandler.getPKCS12File();
    m_pkcs12 = file; 
    String[] allowedRoles = PKIConfigHandler.getAllowedRoles();
    setSecurityFilter(allowedRoles);
  }


  /**
   * Returns the roles allowed to read the PKCS12 file
   *
   * @return the allowed roles, an empty array if none are set
   */
  public String[] getAllowedRoles()
  {
    String[] roles = null;
    if (m_securityFilter != null)
    { 
      roles = m_securityFilter.getReadAllowedRoles(); 
    }
    else  
    {
      roles = new String[0];
    } 
    return roles; 
  }

  /**
   * Returns whether the given user has access to the PKCS12 file
   *
   * @param user The XDOPrincipal
   *
   * @return true if the user has at least one of the allowed roles 
   */
  public boolean isAllowed(XDOPrincipal user)
  {
    if (m_securityFilter != null)
    { 
      return m_securityFilter.canRead(user); 
    } 
    else
      return false;
  }

  private void setSecurityFilter(String[] rolenames)
  {
    PolicyImpl policy = new PolicyImpl(); 
    if (rolenames != null)  
    {
      for (int i=0; i < rolenames.length; i++)
      {
        policy.addSubject(new RoleSubject(rolenames[i]));  
      }
      policy.addAction(new ActionImpl("read", true));
    } 
    ArrayList list = new ArrayList(1); 
    list.add(policy);
    m_securityFilter = new DataSourceSecurityFilter(list); 
  }

}
