/*
 * Parses a TopLink session XML config and finds the session whose name is xmlp. For each login
 * element in that session that holds an encrypted-password, it swaps in a plain password element
 * carrying the decrypted text. It then writes the whole document to the given stream. The XML is
 * logged before changes whenever level 1 logging is on, but after changes only when
 * UNLIMITED_DEBUG_MODE is also set, so decrypted passwords reach the log only in that mode. The
 * class keeps no state, and its private constructor stops other classes from creating instances.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ToplinkConfigUtil
{

    private ToplinkConfigUtil()
    {
        super();
    }

    /**
     * Neither stream is closed here, so the caller keeps ownership of both. Parse errors surface
     * as SAXException and read or write errors as IOException.
     */
    static void decryptPasswordAndWrite(InputStream in, OutputStream out)
         throws IOException, SAXException
    {
        String encryptedPassword = null;
        String password = null;

        XMLDocument doc = null; // The resulting document
        XMLElement docElement = null;

        DOMParser parser = new DOMParser ();

        parser.parse (in);
        doc  = parser.getDocument();
        docElement = (XMLElement) doc.getDocumentElement();

        if (Logger.isEnabled(1))
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            IOUtil.printPrettyXML(doc, buffer);
            buffer.flush();
            Logger.log ("Toplink config : \n" + buffer.toString(), 1);
        }

        NodeList sessionNL = docElement.getElementsByTagName("session");
        String currentName;
        Element xmlpSession = null;
        // Only the first session whose name text is exactly xmlp is used; later sessions with that
        // name are left unchanged.
        for (int i = 0; i < sessionNL.getLength(); i++)
        {
            XMLElement currentSession = (XMLElement)sessionNL.item(i);
            Node currentNameElem = currentSession.getChildrenByTagName("name").item(0);
            currentName = currentNameElem.getFirstChild().getNodeValue();

            if (currentName.equals("xmlp"))
            {
                xmlpSession = currentSession;
                break;
            }
        }
        if (xmlpSession != null)
        {
            NodeList loginNL = xmlpSession.getElementsByTagName("login");
            Element loginElem = null;
            // getElementsByTagName searches all descendants, so every login under the xmlp session
            // is handled, including nested ones.
            for (int i = 0; i< loginNL.getLength(); i++)
            {
                loginElem = (Element)loginNL.item(i);
                if (loginElem.getElementsByTagName("encrypted-password").getLength() > 0)
                {
                    encryptedPassword = loginElem.
                        getElementsByTagName("encrypted-password").
                        item(0).getFirstChild().getNodeValue();
                    // A null result means decryption failed. Any existing plain password is then
                    // left in place and only a log entry is written, at level 4 when no plain
                    // password exists and level 1 otherwise.
                    password  = SecurityHandler.getHandler().decrypt(encryptedPassword);
                    if (password == null)
                    {
                        if (loginElem.getElementsByTagName("password").getLength() == 0)
                            Logger.log("Failed to decrypt password in the toplink config file. " +
                                "Toplink connection will fail because no password available. ",
                                4);
                        else
                            Logger.log("Failed to decrypt password in the toplink config file. " +
                                "Using plain password for the toplink connection. ",
                                1);
                    }
                    else
                    {
                        // The first existing password element is removed before the decrypted
                        // value is appended as the login's last child, so the old plain value is
                        // not kept.
                        if (loginElem.getElementsByTagName("password").getLength() > 0)
                            loginElem.removeChild(loginElem.getElementsByTagName("password").item(0));

                        Element elem = doc.createElement("password");
                        Node attValueNode = doc.createTextNode(password);
                        elem.appendChild(attValueNode);
                        loginElem.appendChild(elem);
                    }

                    // The first encrypted-password element is removed whether or not decryption
                    // succeeded.
                    loginElem.removeChild(loginElem.
                        getElementsByTagName("encrypted-password").item(0));
                }
            }
        }

        if (Logger.isEnabled(1) &&
            GlobalContext.getProperty("UNLIMITED_DEBUG_MODE") != null)
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            IOUtil.printPrettyXML(doc, buffer);
            buffer.flush();
            Logger.log ("Toplink config : \n" + buffer.toString(), 1);
        }
        // The output is the pretty-printed modified document, flushed but left open.
        IOUtil.printPrettyXML(doc, out);
        out.flush();
    }
}
