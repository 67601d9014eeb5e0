/*
 * Loads and saves the server configuration as namespaced XML. Loading parses a file or stream with
 * a SAX parser whose ConfigRootHandler, built on the given ServerConfig, receives the events; the
 * stream path then decrypts password properties. Saving writes either the resource section (root
 * path, plus connection details for xdb) or the property list, encrypting password properties
 * first. The securedProperties table links each clear-text password name to the name its encrypted
 * form is stored under, and both conversion helpers walk it.
 */
package oracle.apps.xdo.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.config.ConfigRootHandler;
import oracle.apps.xdo.servlet.config.DataConnWriter;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.JDBCDataSource;
import oracle.apps.xdo.servlet.data.JNDIDataSource;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.xml.parser.v2.SAXParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ConfigHelper 
{
    public static final String XMLP_CONFIG_NS = "http://xmlns.oracle.com/oxp/xmlp";

    /**
     * Maps each clear-text property name to the name used for its encrypted value, e.g.
     * SAW_PASSWORD to SAW_PASSWORD_ENC.
     */
    private static Properties securedProperties = new Properties();
    static {
    	securedProperties.setProperty("LDAP_PROVIDER_ADMIN_PASSWORD", "LDAP_PROVIDER_ADMIN_PASSWORD_ENC");
    	securedProperties.setProperty("SAW_PASSWORD", "SAW_PASSWORD_ENC");
    	securedProperties.setProperty("DISCO_PASSWORD", "DISCO_PASSWORD_ENC");
    	securedProperties.setProperty("BI_SERVER_SECURITY_ADMIN_PASSWORD", "BI_SERVER_SECURITY_ADMIN_PASSWORD_ENC");
    	securedProperties.setProperty("ORACLE_DB_SECURITY_ADMIN_PASSWORD", "ORACLE_DB_SECURITY_ADMIN_PASSWORD_ENC");
    }

    public static void configure(ServerConfig ctx, String configFile) throws CreateException
    {
        // Checks existence and readability first so a missing file gives a CreateException naming
        // the path.
        File f = new File(configFile);
        if(f.exists() && f.canRead()) {
            config(ctx, f);
        } else {
            throw new CreateException("Not found: " + configFile);
        }
    }

    public static void configure(ServerConfig ctx, InputStream inputStream) throws CreateException
    {
        try {
            ConfigRootHandler handler = new ConfigRootHandler(ctx);
            XMLReader parser = new SAXParser();
            parser.setContentHandler(handler);
            parser.setErrorHandler(handler);
            // Namespace processing is on, with prefixes also reported, for the handler's element
            // events.
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            parser.parse(new InputSource(inputStream));

            //Decrypt the property values
            Properties props = ctx.getProperties();
            // Runs only after a complete parse, so encrypted values read anywhere in the document
            // are present.
            decryptProperties(props);
        } catch(Exception e) {
            // Parser and handler errors surface as CreateException; the stream is closed in every
            // case, and a failing close is ignored.
            throw new CreateException(e);
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException ioe) {
                }
            }
        }
    }

    /**
     * Same parse as the stream overload, over a stream this method opens and closes; no property
     * decryption follows it.
     */
    private static void config(ServerConfig ctx, File f) throws CreateException
    {
        InputStream inputStream = null;
        try {
            ConfigRootHandler handler = new ConfigRootHandler(ctx);
            XMLReader parser = new SAXParser();
            inputStream = new FileInputStream(f);
            parser.setContentHandler(handler);
            parser.setErrorHandler(handler);
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            parser.parse(new InputSource(inputStream));
        } catch(Exception e) {
            throw new CreateException(e);
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(IOException ioe) {
                }
            }
        }
    }

    /**
     * Builds xmlpConfig/resource/<resourceType path=root> and prints it to out, which is closed
     * afterwards, so the caller cannot write further to it. I/O errors are logged, not thrown.
     */
    public static void writeResource(ServerConfig cfg, OutputStream out)
    {
        try {
            XMLDocument doc = new XMLDocument();
            XMLElement docElement = (XMLElement)doc.createElementNS(XMLP_CONFIG_NS, "xmlpConfig");

            doc.appendChild(docElement);

            Element resource = doc.createElementNS(XMLP_CONFIG_NS, "resource");
            docElement.appendChild(resource);

            String resourceType = cfg.getResourceType();
            Element fileorxdb = doc.createElementNS(XMLP_CONFIG_NS, resourceType);
            fileorxdb.setAttribute("path", cfg.getResourceRootPath());
            resource.appendChild(fileorxdb);

            // Only the xdb resource type carries a connection element, built from the configured
            // data source.
            if("xdb".equals(resourceType)) {
                createConnection(doc, fileorxdb, cfg.getDataSource());
            }

            doc.print(out);
        } catch(IOException e) {
            Logger.log(e, 4);
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch(IOException e) {
                    Logger.log(e, 4);
                }
            }
        }
    }

    /**
     * Writes one property element per entry with name and value attributes, then closes out.
     */
    public static void writeProperties(ServerConfig cfg, OutputStream out)
    {
        try {
            XMLDocument doc = new XMLDocument();
            XMLElement docElement = (XMLElement)doc.createElementNS(XMLP_CONFIG_NS, "xmlpConfig");

            doc.appendChild(docElement);

            // Encryption changes the Properties object returned by cfg.getProperties before it is
            // written, replacing clear-text password entries with their _ENC entries.
            Properties props = cfg.getProperties();
            //Encrypt property values
            encryptProperties(props);

            Enumeration e = props.propertyNames();
            while(e.hasMoreElements()) {
                String name = (String)e.nextElement();
                String value = props.getProperty(name);
                XMLElement propElement = (XMLElement)doc.createElementNS(XMLP_CONFIG_NS, "property");
                propElement.setAttribute("name", name);
                propElement.setAttribute("value", value);
                docElement.appendChild(propElement);
            }

            doc.print(out);
        } catch(IOException e) {
            Logger.log(e, 4);
        } finally {
            if(out != null) {
                try {
                    out.close();
                } catch(IOException e) {
                    Logger.log(e, 4);
                }
            }
        }
    }

    /**
     * Collects connection settings by data source type, jdbc or jndi; any other type passes an
     * empty property set, and the writer adds the attributes under parent.
     */
    private static void createConnection(XMLDocument doc, Element parent, DataSource ds)
    {
        Properties props = new Properties();
        if("jdbc".equals(ds.getType())) {
            props.setProperty("connectionType", "jdbc");
            props.setProperty("url", ((JDBCDataSource)ds).getUrl());
            props.setProperty("username", ((JDBCDataSource)ds).getUsername());
            props.setProperty("password", ((JDBCDataSource)ds).getPassword());
            props.setProperty("driver", ((JDBCDataSource)ds).getDriver());
        } else if("jndi".equals(ds.getType())) {
            props.setProperty("connectionType", "jndi");
            props.setProperty("jndiName", ((JNDIDataSource)ds).getJndiName());
        }
        DataConnWriter.setDataSourceAttributes(doc, parent,
            ds.getType(), props, XMLP_CONFIG_NS);
    }

    /**
     * For each secured name, a non-empty clear value is encrypted, stored under its _ENC name and
     * removed; if encryption throws or returns null, the clear value stays. A missing or empty
     * clear value removes the _ENC entry, so an absent SAW_PASSWORD drops SAW_PASSWORD_ENC.
     */
    private static void encryptProperties(Properties props) {
		Enumeration e = securedProperties.propertyNames();
		while(e.hasMoreElements()) {
			String cleartextProperty = (String)e.nextElement();
			String encryptedProperty = securedProperties.getProperty(cleartextProperty);
			String propValue = props.getProperty(cleartextProperty);
			if(propValue != null && propValue.length() > 0) {
				String encPropValue = null;
				try {
				    encPropValue = SecurityHandler.getHandler().encrypt(propValue);
				}
				catch (Exception ex) {
					Logger.log(ex, 4);
				}
				if (encPropValue != null) {
					props.setProperty(encryptedProperty, encPropValue);
					props.remove(cleartextProperty);
				}
			} else {
				props.remove(encryptedProperty);
			}
		}
	}
	
	/**
	 * Reverse of encryptProperties: each present _ENC value is decrypted into its clear-text name,
	 * and the _ENC entry is kept. A failed decryption is logged and leaves the clear-text entry as
	 * it was.
	 */
	private static void decryptProperties(Properties props) {
		Enumeration e = securedProperties.propertyNames();
		while(e.hasMoreElements()) {
			String cleartextProperty = (String)e.nextElement();
			String encryptedProperty = securedProperties.getProperty(cleartextProperty);
			String encPropValue = props.getProperty(encryptedProperty);
			if(encPropValue != null) {
				String propValue = null;
				try {
				    propValue = SecurityHandler.getHandler().decrypt(encPropValue);
				}
				catch (Exception ex) {
					Logger.log(ex, 4);
				}
				if (propValue != null) {
                		    props.setProperty(cleartextProperty, propValue);
				}
			}
		}	
	}
}
