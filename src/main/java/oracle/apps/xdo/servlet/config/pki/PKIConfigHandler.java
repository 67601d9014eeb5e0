/*
 * Stores, in one XML config, the path of the PKCS12 signing file, its password in the form
 * encrypted by the security handler, and the roles allowed to use it, then reads them back.
 * updatePKCS12File builds a new document and overwrites the whole file, so roles not passed are
 * dropped; deletePKCS12File overwrites it with an empty root. Both readers parse the file again on
 * each call through getElements, which turns a missing or unreadable file into an empty node list.
 */
package oracle.apps.xdo.servlet.config.pki;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.PKIConfig;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes Admin/Security/pkiconfig.xml, the PKCS12 file used to sign
 * PDF output and the roles allowed to use it:
 * <pre>
 * &lt;pkiConfig&gt;
 *   &lt;pkcs12 path="/abs/file.p12" encryptedPassword="..."/&gt;
 *   &lt;role name="XMLP_ADMIN"/&gt;
 * &lt;/pkiConfig&gt;
 * </pre>
 * The password is kept encrypted by the security handler.
 */
public class PKIConfigHandler
{
  public static final String ROOT = "pkiConfig";
  public static final String PKCS12 = "pkcs12";
  public static final String ROLE = "role";

  /**
   * A null roleNames writes no role elements; a write failure is logged and rethrown as
   * AdminException with the key PKCS12_SAVE_EXCEPTION.
   */
  public static void updatePKCS12File(PKCS12File file, String[] roleNames)
    throws AdminException
  {
    XMLDocument doc = new XMLDocument();
    Element root = doc.createElement(ROOT);
    doc.appendChild(root);
    Element pkcs12 = doc.createElement(PKCS12);
    pkcs12.setAttribute("path", file.getPath());
    // Only the encrypted password reaches the file.
    pkcs12.setAttribute("encryptedPassword",
                        SecurityHandler.getHandler().encrypt(file.getPassword()));
    root.appendChild(pkcs12);
    for (int i = 0; roleNames != null && i < roleNames.length; i++)
    {
      Element role = doc.createElement(ROLE);
      role.setAttribute("name", roleNames[i]);
      root.appendChild(role);
    }

    OutputStream out = null;
    try
    {
      // The stream is opened inside the try so that a failure to open also becomes an
      // AdminException.
      out = getPKIConfig().getOutputStream();
      doc.print(out);
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
      throw new AdminException("PKCS12_SAVE_EXCEPTION",
                               "The signing certificate could not be saved: " + e.getMessage(), AdminException.TYPE_ERROR);
    }
    finally
    {
      // close logs its own failure instead of throwing, so it never replaces an AdminException
      // already thrown.
      close(out);
    }
  }

  /**
   * Failures are only logged, so the caller cannot tell whether the file was cleared.
   */
  public static void deletePKCS12File()
  {
    OutputStream out = null;
    try
    {
      XMLDocument doc = new XMLDocument();
      doc.appendChild(doc.createElement(ROOT));
      out = getPKIConfig().getOutputStream();
      doc.print(out);
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
    }
    finally
    {
      close(out);
    }
  }

  /**
   * @return the configured PKCS12 file, null if none
   */
  public static PKCS12File getPKCS12File()
  {
    // getElementsByTagName searches the whole document; only the first pkcs12 element found is
    // used.
    NodeList list = getElements(PKCS12);
    if (list.getLength() == 0)
      return null;
    Element pkcs12 = (Element) list.item(0);
    // A missing encryptedPassword attribute is decrypted as the empty string getAttribute returns.
    return new PKCS12File(pkcs12.getAttribute("path"),
                          SecurityHandler.getHandler().decrypt(pkcs12.getAttribute("encryptedPassword")));
  }

  /**
   * @return the names of the roles allowed to use the PKCS12 file
   */
  public static String[] getAllowedRoles()
  {
    NodeList list = getElements(ROLE);
    // Zero length when the file is missing or unreadable.
    String[] roles = new String[list.getLength()];
    for (int i = 0; i < roles.length; i++)
    {
      roles[i] = ((Element) list.item(i)).getAttribute("name");
    }
    return roles;
  }

  private static PKIConfig getPKIConfig()
  {
    return GlobalContext.getConfigProvider().getPKIConfig();
  }

  // elements of the given name in pkiconfig.xml, none if it is missing
  private static NodeList getElements(String name)
  {
    InputStream in = null;
    try
    {
      in = getPKIConfig().getInputStream();
      DOMParser parser = new DOMParser();
      parser.parse(in);
      // The node list stays usable after the stream is closed, because the parsed document is held
      // in memory.
      return parser.getDocument().getElementsByTagName(name);
    }
    catch (ResourceNotFoundException e)
    {
      // no signing certificate registered
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
    }
    finally
    {
      close(in);
    }
    // A new empty document gives a list of length zero, so callers need no null check.
    return new XMLDocument().getElementsByTagName(name);
  }

  private static void close(java.io.Closeable stream)
  {
    if (stream != null)
    {
      try
      {
        stream.close();
      }
      catch (Exception e)
      {
        Logger.log(e, Logger.EXCEPTION);
      }
    }
  }
}
