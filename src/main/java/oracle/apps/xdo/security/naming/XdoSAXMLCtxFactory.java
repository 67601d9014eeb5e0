package oracle.apps.xdo.security.naming;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import oracle.apps.xdo.common.security.SHA1;
import oracle.apps.xdo.security.ValidateService;
import oracle.apps.xdo.security.XdoSAConstants;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * Initial context factory over the principals XML document. The document is read
 * from the stream in the environment ("xdo.xmlponline.xdosa-file-is") or else from
 * the PROVIDER_URL. The SECURITY_PRINCIPAL is the DN of a user entry; the
 * SECURITY_CREDENTIALS are the password, checked against the stored hash (4-char
 * salt followed by the SHA1 hex of "$"+salt+"$"+password), or
 * ValidateService.CREDENTIAL_IMPERSONATE for no password check. The user "guest",
 * when the document has no such entry, is let in with an empty password: the admin
 * pages read and change the directory through it.
 */
public class XdoSAXMLCtxFactory extends XdoSAXMLCommonFactory implements InitialContextFactory {

    public XdoSAXMLCtxFactory() {
    }

    public Context getInitialContext(Hashtable env) throws NamingException {
        XMLDocument doc = load(env);
        XdoSAXMLContext root = new XdoSAXMLContext(doc, doc, env);

        String principal = (String) env.get(Context.SECURITY_PRINCIPAL);
        Object credentials = env.get(Context.SECURITY_CREDENTIALS);
        if (principal == null)
            throw new AuthenticationException("No principal given");

        XMLElement user = root.find(principal,
            getEnvironmentValue(env, XdoSAConstants.ENV_XML_USERNAME, XdoSAConstants.ATTR_USERNAME));
        boolean ok;
        if (user == null)
            ok = principal.regionMatches(true, 0, "cn=guest,", 0, 9) && "".equals(credentials);
        else if (ValidateService.CREDENTIAL_IMPERSONATE.equals(credentials))
            ok = true;
        else
            ok = credentials instanceof String && matches(user.getAttribute(
                getEnvironmentValue(env, XdoSAConstants.ENV_XML_PASSWORD, XdoSAConstants.ATTR_PASSWORD)),
                (String) credentials);
        if (!ok)
            throw new AuthenticationException("Invalid username or password: " + principal);
        return root;
    }

    private static XMLDocument load(Hashtable env) throws NamingException {
        Object in = env.get(XdoSAConstants.PROPERTY_XDOSA_FILE_IS);
        String url = (String) env.get(Context.PROVIDER_URL);
        DOMParser parser = new DOMParser();
        try {
            if (in instanceof InputStream) {
                try {
                    parser.parse((InputStream) in);
                } finally {
                    ((InputStream) in).close();
                }
            } else if (url != null && url.length() > 0) {
                parser.parse(new URL(url));
            } else {
                throw new ConfigurationException("No principals file given");
            }
        } catch (NamingException e) {
            throw e;
        } catch (Exception e) {
            ConfigurationException ce = new ConfigurationException("Cannot read the principals file: " + e);
            ce.setRootCause(e);
            throw ce;
        }
        return parser.getDocument();
    }

    /** stored: salt (4 chars) + SHA1 hex of "$" + salt + "$" + password */
    private static boolean matches(String stored, String password) {
        if (stored == null || stored.length() < 4)
            return false;
        String salt = stored.substring(0, 4);
        SHA1 sha = new SHA1();
        sha.updateString("$" + salt + "$");
        sha.updateString(password);
        sha.finish();
        return stored.substring(4).equalsIgnoreCase(sha.toHexString(true));
    }
}
