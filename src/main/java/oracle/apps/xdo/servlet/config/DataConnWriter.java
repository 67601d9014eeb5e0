package oracle.apps.xdo.servlet.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.FileDataSource;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.data.JNDIDataSource;
import oracle.apps.xdo.servlet.data.OLAPDataSource;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class provides for connection configuration updates.
 * This class uses SecurityHandler.encrypt to encrypt passwords.
 *
 * Passwords may be stored three ways:
 * 1) With no value
 * 2) Unencrypted in a <password> element
 * 3) Encrypted in an <encryptedPassword> element
 */
public class DataConnWriter {

  private static final String OLAP_CONNECTION = "olapConnection";

  /**
   * Writes this connection definition into the config file.
   * Method uses the file as a singleton, thus any calls to this method
   * must NOT be executed while another thread may be reading or writing
   * data to the config file.
   *
   */
  public static void writeDataSource(DataSource ds) {
    writeDataSource(ds, null);
  }

  /**
   * Overloaded method to handle a list of roles
   * that may access this file.
   * Method uses the file as a singleton, thus any calls to this method
   * must NOT be executed while another thread may be reading or writing
   * data to the config file.
   *
   */
  public static void writeDataSource(DataSource ds, String[] rolenames) {
    ConfigProvider provider = GlobalContext.getConfigProvider();
    
    try {
      XMLDocument doc = null;
      XMLElement docElement = null;

      // open appropriate datasources.xml file
      InputStream in = null;
      try {
        in = provider.getDataSourceConfig().getInputStream();
      } catch(ResourceNotFoundException e) {
        Logger.log(e, 4);        
      }

      if( in == null ) {
        // if no datasource.xml exists then we create a document
        // with nothing in it.
        doc = new XMLDocument();
        docElement = (XMLElement) doc.createElement("dataSources");
        doc.appendChild(docElement);
      } else {
        // yes, we have an input stream to the config file.
        // create parser, parse datasources.xml file
        // and get the document
        try {
          DOMParser parser = new DOMParser();
          parser.parse(in);
          doc = parser.getDocument();
          docElement = (XMLElement) doc.getDocumentElement();
        } finally {
            // finished with datasources.xml for now.
            if( in != null ) {
              try {
                in.close();
              } catch(IOException e) {
                Logger.log(e, 4);
              }
            }
        }
      }

      NodeList dataSourceNL = docElement.getElementsByTagName("dataSource");
      Element targetDS = null;
      if( ds.getName() != null ) {
        // iterate over the nodes until
        // we find one with our @name value
        for(int i = 0; i < dataSourceNL.getLength(); i++) {
          XMLElement currentDS = (XMLElement) dataSourceNL.item(i);
          String currentName = currentDS.getAttribute("name");

          if( currentName.equals(ds.getName()) ) {
            targetDS = currentDS;
          }
        }
      } else {
        // new data source
        targetDS = doc.createElement("dataSource");
        docElement.appendChild(targetDS);
      }

      // by default we set the name attribute
      // name == newName
      targetDS.setAttribute("name", ds.getNewName());

      // create property list of the attributes for this connection type
      Properties props = new Properties();
      if( "jdbc".equals(ds.getType()) ) {
        props.setProperty("connectionType", "jdbc");
        props.setProperty("url", ((JDBCDataSource) ds).getUrl());
        props.setProperty("username", ((JDBCDataSource) ds).getUsername());
        String password = ((JDBCDataSource) ds).getPassword();
        String encPassword = null;
        if( password != null && password.length() > 0 ) {
          try {
            encPassword = SecurityHandler.getHandler().encrypt(password);
          } catch (Exception e) {
            Logger.log(e, 4);
          }
        }
        if( encPassword != null ) {
          props.setProperty("encryptedPassword", encPassword);
        } else {
          props.setProperty("password", password);
        }
        props.setProperty("driverType", ((JDBCDataSource) ds).getDriverType());
        props.setProperty("driver", ((JDBCDataSource) ds).getDriver());
        props.setProperty("proxyAuthentication", ((JDBCDataSource) ds).getProxyAuthentication());
      } else if( "jndi".equals(ds.getType()) ) {
        props.setProperty("connectionType", "jndi");
        props.setProperty("jndiName", ((JNDIDataSource) ds).getJndiName());
        props.setProperty("proxyAuthentication", ((JNDIDataSource) ds).getProxyAuthentication());
      } else if( "file".equals(ds.getType()) ) {
        props.setProperty("path", ((FileDataSource) ds).getPath());
      } else if( "olap".equals(ds.getType()) ) {
        props.setProperty("connectionType", "olap");
        props.setProperty("url", ((OLAPDataSource) ds).getUrl());
        props.setProperty("username", ((OLAPDataSource) ds).getUsername());
        props.setProperty("olapType", ((OLAPDataSource) ds).getOlapType());
        String password = ((OLAPDataSource) ds).getPassword();
        String encPassword = null;
        if( password != null && password.length() > 0 ) {
          try {
            encPassword = SecurityHandler.getHandler().encrypt(password);
          } catch (Exception e) {
            Logger.log(e, 4);
          }
        }
        if( encPassword != null ) {
          props.setProperty("encryptedPassword", encPassword);
        } else {
          props.setProperty("password", password);
        }
      }

      // uses setDataSourceAttributes to create or select
      // the <connection>, <olapConnection> or <file> element

      setDataSourceAttributes(doc, targetDS, ds.getType(), props, null);

      if( rolenames != null ) {
        setACL(doc, targetDS, rolenames, null);
      }

      // write prettyprinted XML document to config stream.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      IOUtil.printPrettyXML(doc, out);
      out.close();

      ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
      provider.writeResource("/DataSource/datasources.xml", is);
      is.close();
    } catch (IOException e) {
      Logger.log(e, 4);
    } catch (XMLParseException e) {
      Logger.log(e, 4);
    } catch (SAXException e) {
      Logger.log(e, 4);
    }
  }

  /**
   * Deletes the named data source.
   * Method uses the file as a singleton, thus any calls to this method
   * must NOT be executed while another thread may be reading or writing
   * data to the config file.
   *
   */
  public static void deleteDataSource(String deleteName)
    throws ResourceNotFoundException {
    // acquire lock on the datasources.xml file.
    ConfigProvider provider = GlobalContext.getConfigProvider();
    FileLock lock = provider.getLock("/DataSource/datasources.xml");
    if( lock != null) {
      try {
        // open appropriate datasources.xml file
        InputStream in = null;

        DOMParser parser = new DOMParser();
        try {
          in = provider.getDataSourceConfig().getInputStream();            
          // create parser, parse datasources.xml file, get doc
          parser.parse(in);
        } finally {
            // finished with datasources.xml for now.
            if( in != null ) {
              try {
                in.close();
              } catch(IOException e) {
                Logger.log(e, 4);
              }
            }
        }
      
        XMLDocument doc = parser.getDocument();
        XMLElement docElement = (XMLElement) doc.getDocumentElement();

        NodeList dataSourceNL = docElement.getElementsByTagName("dataSource");

        for (int i = 0; i < dataSourceNL.getLength(); i++) {
          XMLElement current = (XMLElement) dataSourceNL.item(i);
          String currentName = current.getAttribute("name");

          if (currentName.equals(deleteName)) {
            current.getParentNode().removeChild(current);
          }
        }

        // write prettyprinted XML document to config stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.printPrettyXML(doc, out);
        out.close();

        ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
        ConfigProvider config = GlobalContext.getConfigProvider();
        config.writeResource("/DataSource/datasources.xml", is);
        is.close();
      } catch (ResourceNotFoundException e) {
        Logger.log(e, 4);
      } catch (IOException e) {
        Logger.log(e, 4);
      } catch (XMLParseException e) {
        Logger.log(e, 4);
      } catch (SAXException e) {
        Logger.log(e, 4);
      } finally {
        lock.release();
      }
    } else {
      throw new ResourceNotFoundException("Could not write to configuration file");
    }
  }

  /**
   * Sets the attributes for the given data source element in the given
   * XML data source document. Properties with a null or empty value
   * cause an existing element of that name to be removed.
   *
   * @param doc      The given XML document to update.
   * @param targetDS The data source element to set attributes for.
   * @param dsType   "jdbc", "jndi", "file" or "olap"
   * @param props    Java property list to name/value pairs
   * @param namespace  The namespace of these elements in the document.
   *
   */
  public static void setDataSourceAttributes(XMLDocument doc,
                                             Element targetDS,
                                             String dsType,
                                             Properties props,
                                             String namespace) {
    XMLElement base = null;
    String baseName = null;
    if ("file".equals(dsType))
      baseName = "file";
    else if("olap".equals(dsType))
      baseName = OLAP_CONNECTION;
    else {
      baseName = "connection";
    }

    // get the base element
    NodeList baseNL = targetDS.getElementsByTagName(baseName);
    if (baseNL.getLength() == 0) {
      // CREATE the element and append it to target.
      if (namespace != null) {
        base = (XMLElement) doc.createElementNS(namespace, baseName);
      } else {
        base = (XMLElement) doc.createElement(baseName);
      }
      targetDS.appendChild(base);
    } else {
      base = (XMLElement) baseNL.item(0);
    }


    // we remove all password and encryptedPassword
    // elements just to make sure.
    NodeList passwordNL = base.getElementsByTagName("password");
    if ((passwordNL != null) && (passwordNL.getLength() > 0)) {
      for (int i = 0; i < passwordNL.getLength(); i++) {
        base.removeChild(passwordNL.item(i));
      }
    }

    NodeList encryptPasswordNL = base.getElementsByTagName("encryptedPassword");
    if ((encryptPasswordNL != null) && (encryptPasswordNL.getLength() > 0)) {
      for (int i = 0; i < encryptPasswordNL.getLength(); i++) {
        base.removeChild(encryptPasswordNL.item(i));
      }
    }


    Vector propNames = new Vector(props.keySet());
    Enumeration e = propNames.elements();

    while (e.hasMoreElements()) {
      String propName = (String) e.nextElement();
      String propValue = props.getProperty(propName);
      // propValue might be null at this point exactly because
      // there might be an EXISTING property element that we need
      // to remove from the base element.

      NodeList propNL = base.getElementsByTagName(propName);

      Element propElement = null;
      if ((propNL == null) || (propNL.getLength() == 0)) {
        // we create the element only if propValue != null
        if ((propValue == null) || (propValue.length() <= 0))
          continue;

        if (namespace != null) {
          propElement = doc.createElementNS(namespace, propName);
        } else {
          propElement = doc.createElement(propName);
        }

        base.appendChild(propElement);
      } else {
        propElement = (Element) propNL.item(0);
        if ((propValue == null) || (propValue.length() == 0)) {
          propElement.getParentNode().removeChild(propElement);
          continue;
        }
      }

      Node propValueNode = propElement.getFirstChild();

      if (propValueNode == null) {
        propValueNode = doc.createTextNode(propValue);
        propElement.appendChild(propValueNode);
      } else {
        propValueNode.setNodeValue(propValue);
      }
    }
  }

  /**
   * Sets the acl element for the given array of rolenames.
   *
   */
  public static void setACL(XMLDocument doc, Element targetDS, String[] rolenames, String namespace) {
    XMLElement acl = null;
    NodeList aclNL = targetDS.getElementsByTagName("acl");

    // if there's an 'acl' element let's remove it first.
    if(aclNL.getLength() > 0) {
      for(int i=0; i<aclNL.getLength(); i++) {
        acl = (XMLElement)aclNL.item(i);
        targetDS.removeChild(acl);
      }
    }

    // now create it from scratch.
    if( namespace != null ) {
      acl = (XMLElement) doc.createElementNS(namespace, "acl");
    } else {
      acl = (XMLElement) doc.createElement("acl");
    }
    targetDS.appendChild(acl);

    Element policyElem = null;
    if( namespace != null ) {
      policyElem = doc.createElementNS(namespace, "policy");
    } else {
      policyElem = doc.createElement("policy");
    }
    acl.appendChild(policyElem);

    Element subjectElem = null;
    if( namespace == null ) {
      subjectElem = doc.createElement("subject");
    } else {
      subjectElem = doc.createElementNS(namespace, "subject");
    }
    policyElem.appendChild(subjectElem);

    Element rolename = null;
    for(int i=0; i<rolenames.length; i++) {
      if( namespace == null ) {
        rolename = doc.createElement("rolename");
      } else {
        rolename = doc.createElementNS(namespace, "rolename");
      }
      subjectElem.appendChild(rolename);

      Node valueNode = rolename.getFirstChild();
      if( valueNode == null ) {
        valueNode = doc.createTextNode(rolenames[i]);
        rolename.appendChild(valueNode);
      } else {
        valueNode.setNodeValue(rolenames[i]);
      }
    }

    Element actionElem = null;
    if( namespace != null ) {
      actionElem = doc.createElementNS(namespace, "action");
    } else {
      actionElem = doc.createElement("action");
    }
    actionElem.setAttribute("name", "read");
    policyElem.appendChild(actionElem);

  }

  public static void writeRolePermissions(String roleName,
                                          String[] allowedConnections,
                                          String[] allowedOlapConnections,
                                          String[] allowedFiles)
    throws ResourceNotFoundException {
    // acquire lock on the datasources.xml file.
    ConfigProvider provider = GlobalContext.getConfigProvider();
    Arrays.sort(allowedConnections);
    Arrays.sort(allowedOlapConnections);
    Arrays.sort(allowedFiles);

    FileLock lock = provider.getLock("/DataSource/datasources.xml");
    if( lock != null) {
      try {
        XMLDocument doc = null;
        XMLElement docElement = null;

        // open appropriate datasources.xml file
        InputStream in = null;
        DOMParser parser = new DOMParser();
        try {
          in = provider.getDataSourceConfig().getInputStream();
          parser.parse(in);
        } catch(ResourceNotFoundException e) {
            Logger.log(e, 4);
        } finally {
            // finished with datasources.xml for now.
            if( in != null ) {
              try {
                in.close();
              } catch(IOException e) {
                Logger.log(e, 4);
              }
            }
        }

        if( in == null ) {
          return;
        }

        doc = parser.getDocument();
        docElement = (XMLElement) doc.getDocumentElement();

        NodeList dataSourceNL = docElement.getElementsByTagName("dataSource");

        for (int i = 0; i < dataSourceNL.getLength(); i++) {
           XMLElement currentDS = (XMLElement) dataSourceNL.item(i);
           String currentName = currentDS.getAttribute("name");

           // newAllowed indicates whether we want to have the roleName
           // included in the acl list or not.
           boolean newAllowed = false;

           // is the current datasource a JDBC connection, an OLAP connection or a FILE access?
           NodeList connectionNL = currentDS.getElementsByTagName("connection");
           NodeList olapConnectionNL = currentDS.getElementsByTagName(OLAP_CONNECTION);
           if( connectionNL != null && connectionNL.getLength() > 0 ) {
             // JDBC
             newAllowed = Arrays.binarySearch(allowedConnections, currentName) >= 0;
           } else if( olapConnectionNL != null && olapConnectionNL.getLength() > 0 ) {
             // OLAP
             newAllowed = Arrays.binarySearch(allowedOlapConnections, currentName) >= 0;
           } else {
             // FILE
             newAllowed = Arrays.binarySearch(allowedFiles, currentName) >= 0;
           }

           // get contents of 'acl' element as String[]
           // and find out if roleName is allowed.
           Vector currentAllowedVector = new Vector();
           NodeList aclNL = currentDS.getElementsByTagName("acl");
           if( aclNL.getLength() > 0 ) {
               XMLElement acl = (XMLElement)aclNL.item(0);
               NodeList policyNL = acl.getElementsByTagName("policy");
               for(int j=0; j<policyNL.getLength(); j++) {
                 XMLElement policy = (XMLElement) policyNL.item(j);
                 NodeList actionNL = policy.getElementsByTagName("action");
                 // only the first <action> element is checked
                 XMLElement action = (XMLElement)actionNL.item(0);
                 String actionName = action.getAttribute("name");
                 if( actionName.equals("read") ) {
                   // then we need to add each rolename to our
                   // currentAllowedVector vector
                   NodeList subjectNL = policy.getElementsByTagName("subject");
                   XMLElement subject = (XMLElement)subjectNL.item(0);
                   NodeList rolenameNL = subject.getElementsByTagName("rolename");
                   for(int k=0; k<rolenameNL.getLength(); k++) {
                     XMLElement allowedRole = (XMLElement)rolenameNL.item(k);
                     String allowedRoleName = allowedRole.getFirstChild().getNodeValue();
                     currentAllowedVector.addElement(allowedRoleName);
                   }
                 }
               }
           }

           // create our string array
           String[] currentAllowedRoles = (String[])currentAllowedVector.toArray(new String[0]);
           Arrays.sort(currentAllowedRoles);
           boolean currentAllowed = Arrays.binarySearch(currentAllowedRoles, roleName) >= 0;

           if( currentAllowed != newAllowed ) {
              // we have work to do.

              // recalculate our list of roles.
              String[] newRoles = null;
              if( currentAllowed && !newAllowed ) {
                // then we need an array with newRoles.length = currentAllowedRoles.length - 1
                // to represent a list without roleName
                newRoles = new String[currentAllowedRoles.length - 1];

                int idx = Arrays.binarySearch(currentAllowedRoles, roleName);
                System.arraycopy(currentAllowedRoles, 0, newRoles, 0, idx);
                System.arraycopy(currentAllowedRoles, idx+1, newRoles, idx, newRoles.length - idx);
              } else {
                // then we need an array with newRoles.length = currentAllowedRoles.length + 1
                // such that array[0] == roleName
                newRoles = new String[currentAllowedRoles.length + 1];
                newRoles[0] = roleName;
                if( currentAllowedRoles.length > 0 ) {
                  System.arraycopy(currentAllowedRoles, 0, newRoles, 1, currentAllowedRoles.length);
                }
              }

              // update ACL
              setACL(doc, currentDS, newRoles, null);
            } // else loop to next ds element.
        }

        // write prettyprinted XML document to config stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtil.printPrettyXML(doc, out);
        out.close();

        ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());
        ConfigProvider config = GlobalContext.getConfigProvider();
        config.writeResource("/DataSource/datasources.xml", is);
        is.close();


      } catch (IOException e) {
        Logger.log(e, 4);
      } catch (XMLParseException e) {
        Logger.log(e, 4);
      } catch (SAXException e) {
        Logger.log(e, 4);
      } finally {
        lock.release();
      }
    } else {
      throw new ResourceNotFoundException("Could not write to configuration file");
    }

  }
}
