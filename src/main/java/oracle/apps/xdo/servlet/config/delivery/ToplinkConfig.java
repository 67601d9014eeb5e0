/*
 * Reads and writes the database login settings of the session named xmlp in the
 * Scheduler/database-config.xml resource that the global config provider holds. load parses that
 * resource, or a built-in default document when it is absent, and copies the driver, platform
 * class, URL, user name and password texts into fields. Callers change those fields through the
 * setters. write parses the resource again, adds any missing session, login or connection-pool
 * elements, overwrites the login values, copies the login into each pool and stores the reprinted
 * document. The fields are the only state the two methods share.
 */
package oracle.apps.xdo.servlet.config.delivery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* This class contains the TopLink database configuration information.
*
* TopLink Config file looks like as follows:
*
* <?xml version = '1.0' encoding = 'UTF-8'?>
* <toplink-configuration>
*	<session>
*		<name>xmlp</name>
*		<project-xml>./META-INF/toplink_mappings.xml</project-xml>
*		<session-type>
*			<server-session/>
*		</session-type>
*		<login>
*			<driver-class>oracle.jdbc.OracleDriver</driver-class>
*			<connection-url>jdbc:oracle:thin:@(HOST):1521:(SID)</connection-url>
*			<platform-class>oracle.toplink.platform.database.oracle.Oracle10Platform</platform-class>
*			<user-name>(USERNAME)</user-name>
*			<password>(PASSWORD)</password>
*		</login>
*	</session>
* </toplink-configuration>
*
*/
public class ToplinkConfig {
   /**
    * XML element names of the configuration file; apart from session names, which use
    * getChildrenByTagName, they are looked up with getElementsByTagName, which searches all
    * descendants and not only direct children.
    */
   public static final String ELEM_TOPLINK_CONFIG     = "toplink-configuration";
   public static final String ELEM_SESSION            = "session";
   public static final String ELEM_NAME               = "name";
   public static final String ELEM_LOGIN              = "login";
   public static final String ELEM_DRIVER_CLASS       = "driver-class";
   public static final String ELEM_CONNECTION_URL     = "connection-url";
   public static final String ELEM_PLATFORM_CLASS     = "platform-class";
   public static final String ELEM_USER_NAME          = "user-name";
   public static final String ELEM_PASSWORD           = "password";
   public static final String ELEM_ENCRYPTED_PASSWORD = "encrypted-password";
   public static final String ELEM_PROJECT_XML        = "project-xml";
   public static final String ELEM_SESSION_TYPE       = "session-type";
   public static final String ELEM_SERVER_SESSION     = "server-session";
   public static final String ELEM_CONNECTION_POOL    = "connection-pool";
   public static final String ELEM_IS_READ_CONNECTION_POOL        = "is-read-connection-pool";
   public static final String ELEM_MAX_CONNECTIONS    = "max-connections";
   public static final String ELEM_MIN_CONNECTIONS    = "min-connections";

   /**
    * Only the first session whose own name element has this text is read or updated; other
    * sessions in the file are kept as they are by write.
    */
   public static final String XMLP_SESSION_NAME       = "xmlp";
   /**
    * Written as the project-xml text only when write has to create the xmlp session itself.
    */
   public static final String PROJECT_XML_VALUE       = "./META-INF/toplink_mappings.xml";

   // Platform classes for Oracle databases.
   //
   // To configure a non-Oracle platform like SQL Server or DB2,
   // manually edit the config XML at Scheduler/database-config.xml.
   //
   public static final String PLATFORM_CLASS_ORACLE_11G   = "oracle.toplink.platform.database.oracle.Oracle11Platform";
   /**
    * Candidate values for the platform class; nothing in this class checks m_platformClass against
    * this list, so any string is stored and written as given.
    */
   public static final String PLATFORM_CLASS_ORACLE_10G   = "oracle.toplink.platform.database.oracle.Oracle10Platform";
   public static final String PLATFORM_CLASS_ORACLE_9I    = "oracle.toplink.platform.database.oracle.Oracle9Platform";
   public static final String PLATFORM_CLASS_ORACLE_8I    = "oracle.toplink.platform.database.oracle.Oracle8Platform";
   public static final String PLATFORM_CLASS_TIMESTEN    = "oracle.toplink.platform.database.TimesTenPlatform";   
   
   // alternate DB top-link platform; suggested values are as follows: 
   public static final String PLATFORM_CLASS_DB2          = "oracle.toplink.platform.database.DB2Platform";
   public static final String PLATFORM_CLASS_SQL_SERVER   = "oracle.toplink.platform.database.SQLServerPlatform";
   public static final String PLATFORM_CLASS_MYSQL        = "oracle.toplink.platform.database.MySQL4Platform";
   public static final String PLATFORM_CLASS_SYBASE       = "oracle.toplink.platform.database.SybasePlatform";

   /**
    * Login values shared by load, write and the accessors; each stays null until load finds its
    * element or a setter sets it.
    */
   private String m_driver;
   private String m_url;
   private String m_platformClass;
   private String m_username;
   private String m_password;
   /**
    * When not null, write stores this under encrypted-password and drops any plain password
    * element, so it takes precedence over m_password.
    */
   private String m_encryptedPassword;

   /**
    * Parsed in place of the stored file when the provider reports it missing. load then yields the
    * parenthesized texts literally, for example a user name of "(USERNAME)". write uses it as its
    * base document, so the first write creates a file with both pools at these limits, 20/5 for
    * reads and 10/5 for writes.
    */
   private static final String DEFAULT_CONFIG_FILE =
             "<?xml version = '1.0' encoding = 'UTF-8'?>\n" +
             "<toplink-configuration>\n" +
             "   <session>\n" +
             "      <name>xmlp</name>\n" +
             "      <project-xml>./META-INF/toplink_mappings.xml</project-xml>\n" +
             "      <session-type>\n" +
             "         <server-session/>\n" +
             "      </session-type>\n" +
             "      <login>\n" +
             "         <driver-class>oracle.jdbc.OracleDriver</driver-class>\n" +
             "         <connection-url>jdbc:oracle:thin:@(HOST):1521:(SID)</connection-url>\n" +
             "         <platform-class>oracle.toplink.platform.database.oracle.Oracle10Platform</platform-class>\n" +
             "         <user-name>(USERNAME)</user-name>\n" +
             "         <password>(PASSWORD)</password>\n" +
             "     </login>\n" +
             "     <connection-pool>\n" +
             "       <is-read-connection-pool>true</is-read-connection-pool>\n" +
             "       <name>read-pool</name>\n" +
             "       <max-connections>20</max-connections>\n" +
             "       <min-connections>5</min-connections>\n" +
             "     </connection-pool>\n" +
             "     <connection-pool>\n" +
             "       <is-read-connection-pool>false</is-read-connection-pool>\n" +
             "       <name>write-pool</name>\n" +
             "       <max-connections>10</max-connections>\n" +
             "       <min-connections>5</min-connections>\n" +
             "     </connection-pool>\n" +
             "   </session>\n" +
             "</toplink-configuration>";

   /**
    * Creates an empty config; call load or the setters before write, which needs the driver,
    * platform class, URL and user name to be non-null.
    */
   public ToplinkConfig() {
   }


   /**
    * The method reads the toplink-configuration file and gets the required values
    */
   public void load() {

      ConfigProvider provider = GlobalContext.getConfigProvider();

      InputStream in = null;

      try {
         // A missing resource is not an error here: the default document is parsed instead,
         // encoded as UTF-8 to match its XML declaration.
         try {
            in = provider.getConfigInputStream("Scheduler/database-config.xml");
         } catch ( ResourceNotFoundException e ) {
            Logger.log("Toplink config file was not found in the repository. Creating a new config file with the default values : " +
                       "Scheduler/database-config.xml", 1);
            in = new ByteArrayInputStream(DEFAULT_CONFIG_FILE.getBytes("UTF-8"));
         }

         XMLDocument doc = null;
         XMLElement docElement = null;

         DOMParser parser = new DOMParser();
         // Parse errors are caught at the end of the method and only logged, so the fields keep
         // whatever values they held before the call.
         parser.parse(in);
         doc = parser.getDocument();
         docElement = (XMLElement)doc.getDocumentElement();

         NodeList sessionNL = docElement.getElementsByTagName(ELEM_SESSION);
         Element xmlpSession = null;
         // Scans sessions in document order and stops at the first one named xmlp; a later session
         // with the same name is ignored.
         for(int i=0;i<sessionNL.getLength();i++) {
            XMLElement currentSession = (XMLElement)sessionNL.item(i);
            // getChildrenByTagName reads only the session's own name element, not a nested pool
            // name such as read-pool.
            Node currentNameElem = currentSession.getChildrenByTagName(ELEM_NAME).item(0);
            String currentName = currentNameElem.getFirstChild().getNodeValue();

            if(currentName.equals(XMLP_SESSION_NAME)) {
               xmlpSession = currentSession;
               break;
            }
         }

         // Without an xmlp session the method returns with every field unchanged.
         if(xmlpSession != null) {
            NodeList loginNL = xmlpSession.getElementsByTagName(ELEM_LOGIN);
            // Only the first login descendant is read; in the default layout that is the session's
            // own login, which comes before the pool logins.
            Element loginElem = (Element)loginNL.item(0);

            // These four are required: each value is the text of the element's first child, so a
            // missing or empty element throws here and the fields after it keep their old values.
            m_driver        = loginElem.getElementsByTagName(ELEM_DRIVER_CLASS).item(0).getFirstChild().getNodeValue();
            m_platformClass = loginElem.getElementsByTagName(ELEM_PLATFORM_CLASS).item(0).getFirstChild().getNodeValue();
            m_url           = loginElem.getElementsByTagName(ELEM_CONNECTION_URL).item(0).getFirstChild().getNodeValue();
            m_username      = loginElem.getElementsByTagName(ELEM_USER_NAME).item(0).getFirstChild().getNodeValue();
            // Both password forms are optional and read independently; a file holding both sets
            // both fields, and a field whose element is absent keeps its earlier value rather than
            // being cleared.
            if ( loginElem.getElementsByTagName(ELEM_ENCRYPTED_PASSWORD).getLength() > 0 ) 
            {
                m_encryptedPassword = loginElem.getElementsByTagName(ELEM_ENCRYPTED_PASSWORD).item(0).getFirstChild().getNodeValue();
            } 
            if ( loginElem.getElementsByTagName(ELEM_PASSWORD).getLength() > 0 ) 
                m_password  = loginElem.getElementsByTagName(ELEM_PASSWORD).item(0).getFirstChild().getNodeValue();
        }

      }catch (Exception e) {
           // Every failure in reading or parsing ends here and is only logged; no exception
           // reaches the caller.
           Logger.log(e, 4);
      }finally {
         // Closes either the provider stream or the in-memory default stream, including after a
         // parse failure.
         if ( in != null ) {
            try {
               in.close();
            }catch (IOException e) {
               Logger.log(e, 4);
            }
         }
      }
   }

   /**
    * The method writes the xmlp session
    */
   public void write() {

      // Starts again from the currently stored file rather than from what load read, so other
      // edits to the file are kept and only the login and pool elements handled below change.
      ConfigProvider provider = GlobalContext.getConfigProvider();
      try {

         InputStream in      = null;
         XMLDocument doc     = null;
         XMLElement docElement = null;
         // The input stream is closed in the inner finally before the DOM is changed, so it is not
         // held open while the same resource is written.
         try {
            try {
               in = provider.getConfigInputStream("Scheduler/database-config.xml");
            }catch ( ResourceNotFoundException e ) {
               Logger.log("Toplink config file was not found in the repository. Creating a new config file with the default values : " +
                          "Scheduler/database-config.xml", 1);
               in = new ByteArrayInputStream(DEFAULT_CONFIG_FILE.getBytes("UTF-8"));
            }
            DOMParser parser = new DOMParser();
            parser.parse(in);
            doc = parser.getDocument();
            docElement = (XMLElement)doc.getDocumentElement();
         }finally {
            if (in != null) {
               try {
                  in.close();
               }catch (IOException e) {
                  Logger.log(e, 4);
               }
            }
         }

         // find the xmlp session
         NodeList sessionNL = docElement.getElementsByTagName(ELEM_SESSION);
         Element xmlpSession = null;
         // Same first-match search by the session's own name element as in load.
         for (int i=0; i < sessionNL.getLength(); i++) {
            XMLElement currentSession = (XMLElement)sessionNL.item(i);
            Node currentNameElem = currentSession.getChildrenByTagName(ELEM_NAME).item(0);
            String currentName = currentNameElem.getFirstChild().getNodeValue();

            if(currentName.equals(XMLP_SESSION_NAME)) {
               xmlpSession = currentSession;
               break;
            }
         }

         // if the session xmlp does not exists then create new session and add it.
         if ( xmlpSession == null ) {
            // A new session gets name, project-xml and a server-session type; its login and pools
            // are added by the steps below.
            xmlpSession = doc.createElement(ELEM_SESSION);
            docElement.appendChild(xmlpSession);

            Element name = doc.createElement(ELEM_NAME);
            name.appendChild(doc.createTextNode(XMLP_SESSION_NAME));
            xmlpSession.appendChild(name);

            Element projectxml = doc.createElement(ELEM_PROJECT_XML);
            projectxml.appendChild( doc.createTextNode(PROJECT_XML_VALUE));
            xmlpSession.appendChild(projectxml);

            Element sessionType = doc.createElement(ELEM_SESSION_TYPE);
            sessionType.appendChild(doc.createElement(ELEM_SERVER_SESSION));
            xmlpSession.appendChild(sessionType);
         }

         // update or create login element
         NodeList loginNL = xmlpSession.getElementsByTagName(ELEM_LOGIN);
         Element  loginElem = null;
         // Like load, this takes the first login descendant, so the session's own login must come
         // before any pool login for the right one to be updated.
         if ( loginNL == null || loginNL.getLength() == 0 ) {
            loginElem = doc.createElement(ELEM_LOGIN);
            xmlpSession.appendChild(loginElem);
         } else {
            loginElem = (Element)loginNL.item(0);
         }

         // Properties is a Hashtable and rejects null values, so a null in any of these four
         // fields throws NullPointerException, which none of the catch clauses below handles and
         // which reaches the caller.
         Properties atts = new Properties();
         atts.setProperty(ELEM_DRIVER_CLASS, m_driver);
         atts.setProperty(ELEM_PLATFORM_CLASS, m_platformClass);
         atts.setProperty(ELEM_CONNECTION_URL, m_url);
         atts.setProperty(ELEM_USER_NAME, m_username);
         
         // if the password is in clear text, set it as plain-text
         // if it is encrypted, make sure to set it as encrypted-password
         if  (m_encryptedPassword != null)
         {
            atts.setProperty(ELEM_ENCRYPTED_PASSWORD, m_encryptedPassword);
            NodeList oldPasswordNL = loginElem.getElementsByTagName(ELEM_PASSWORD);
            // Walks backward because the node list is live: removing from index 0 upward would
            // shift the remaining nodes down and skip every second one.
            for (int i = oldPasswordNL.getLength() - 1; i >= 0; i--) {
               Node oldPassword = oldPasswordNL.item(i);
               oldPassword.getParentNode().removeChild(oldPassword);
            }
         }
         else if (m_password != null)
         {
            // Used only when no encrypted password is set; this path leaves any existing
            // encrypted-password element as it is.
            atts.setProperty(ELEM_PASSWORD, m_password);
         }

         // Properties enumerates in hash order, not insertion order, so elements created here are
         // appended to login in no fixed order, while existing elements are updated where they
         // stand.
         Enumeration e = atts.propertyNames();
         while(e.hasMoreElements()) {

            String attName = (String)e.nextElement();
            String attValue = atts.getProperty(attName);

            NodeList attNL = loginElem.getElementsByTagName(attName);
            Element attElem = null;
            if ( attNL == null || attNL.getLength() == 0 ) {
               attElem = doc.createElement(attName);
               loginElem.appendChild(attElem);
            } else {
               attElem = (Element)attNL.item(0);
            }

            // Replaces the value of the first child, or adds a text node if the element is empty;
            // for example, an empty user-name element gains the text of m_username.
            Node attValueNode = attElem.getFirstChild();
            if ( attValueNode == null ) {
               attValueNode = doc.createTextNode(attValue);
               attElem.appendChild(attValueNode);
            } else {
               attValueNode.setNodeValue(attValue);
            }

         }

         // update the ones defined
         NodeList connectionPoolNL = xmlpSession.getElementsByTagName(ELEM_CONNECTION_POOL);
         // The list is live but keeps its length here, since only login copies are added inside
         // each pool.
         if ( connectionPoolNL != null &&
              connectionPoolNL.getLength() > 0 ) {
            for (int i=0; i < connectionPoolNL.getLength(); i++) {
               XMLElement currentConnectionPool = (XMLElement)connectionPoolNL.item(i);

               // update the login element
               NodeList poolLoginNL = currentConnectionPool.getElementsByTagName(ELEM_LOGIN);
               // Removes the pool's first login descendant and then appends a deep copy of the
               // session login, so each pool ends up with the same login values, placed last in
               // the pool element.
               if ( poolLoginNL != null &&
                    poolLoginNL.getLength() > 0 ) {
                  // remove the old one
                  currentConnectionPool.removeChild(poolLoginNL.item(0));
               }
               // append the new one
               currentConnectionPool.appendChild(loginElem.cloneNode(true));
            }
         } else {
            // none defined yet: create the read and write pools
            Element readPoolElem = doc.createElement(ELEM_CONNECTION_POOL);
            xmlpSession.appendChild(readPoolElem);
            Element isReadPoolElem = doc.createElement(ELEM_IS_READ_CONNECTION_POOL);
            isReadPoolElem.appendChild(doc.createTextNode("true"));
            readPoolElem.appendChild(isReadPoolElem);
            Element poolNameElem = doc.createElement(ELEM_NAME);
            poolNameElem.appendChild(doc.createTextNode("read-pool"));
            readPoolElem.appendChild(poolNameElem);

            Element maxConnElem = doc.createElement(ELEM_MAX_CONNECTIONS);
            maxConnElem.appendChild(doc.createTextNode("20"));
            readPoolElem.appendChild(maxConnElem);
            Element minConnElem = doc.createElement(ELEM_MIN_CONNECTIONS);
            minConnElem.appendChild(doc.createTextNode("5"));
            readPoolElem.appendChild(minConnElem);

            // cloneNode(true) is needed because appending loginElem itself would move it out of
            // the session and into this pool.
            readPoolElem.appendChild(loginElem.cloneNode(true));

            Element writePoolElem = doc.createElement(ELEM_CONNECTION_POOL);
            xmlpSession.appendChild(writePoolElem);
            isReadPoolElem = doc.createElement(ELEM_IS_READ_CONNECTION_POOL);
            isReadPoolElem.appendChild(doc.createTextNode("false"));
            writePoolElem.appendChild(isReadPoolElem);
            poolNameElem = doc.createElement(ELEM_NAME);
            poolNameElem.appendChild(doc.createTextNode("write-pool"));
            writePoolElem.appendChild(poolNameElem);

            maxConnElem = doc.createElement(ELEM_MAX_CONNECTIONS);
            maxConnElem.appendChild(doc.createTextNode("10"));
            writePoolElem.appendChild(maxConnElem);
            minConnElem = doc.createElement(ELEM_MIN_CONNECTIONS);
            minConnElem.appendChild(doc.createTextNode("5"));
            writePoolElem.appendChild(minConnElem);

            writePoolElem.appendChild(loginElem.cloneNode(true));
         }

         // The whole document is printed into memory first, then handed to the provider as a new
         // stream that replaces the stored file.
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         doc.print(out);
         out.close();

         ByteArrayInputStream is = new ByteArrayInputStream(out.toByteArray());

         provider.writeResource("Scheduler/database-config.xml", is);
         is.close();
      }catch (IOException e) {
         // Checked I/O and parse errors are logged here. On any of them the stored file is left as
         // it was, unless the error comes from writeResource itself; an I/O error is passed on.
         Logger.log(e, 4);
         // Wrapping in an unchecked exception lets write declare no checked exceptions while the
         // caller still sees the failure.
         throw new RuntimeException(e);
      } catch ( XMLParseException e ) {
         Logger.log(e, 4);
      } catch ( SAXException e ) {
          Logger.log(e, 4);
      }
   }

   /**
    * Plain accessors with no validation; a value set here is only stored when write is called.
    */
   public void setDriver(String driver) {
      m_driver = driver;
   }

   public String getDriver() {
      return m_driver;
   }

   public void setUrl(String url) {
      m_url = url;
   }

   public String getUrl() {
      return m_url;
   }

   public void setPlatformClass(String platformClass) {
      m_platformClass = platformClass;
   }

   public String getPlatformClass() {
      return m_platformClass;
   }

   public void setUsername(String username) {
      m_username = username;
   }

      public String getUsername() {
      return m_username;
   }

   public void setPassword(String password) {
      m_password = password;
   }

   public String getPassword() {
      return m_password;
   }

   /**
    * A non-null value makes write drop the plain password element; set it to null for write to
    * store m_password instead.
    */
   public void setEncryptedPassword(String password) {
      m_encryptedPassword = password;
   }

   public String getEncryptedPassword() {
      return m_encryptedPassword;
   }

}
