/*
 * Reads and rewrites the CUPS server configuration, an XML document held by the ConfigProvider, as
 * a DOM tree. Each write call parses the current document, edits it in memory and prints the whole
 * tree back to the provider's output stream. getServers parses the document into CUPSServerData
 * objects carrying CUPSPrinterData arrays. Adding and updating share writeServer, which checks
 * server names for clashes and then lets addPrinterElements reconcile the stored printers with the
 * given ones. Read, parse and write failures are logged and not passed to the caller.
 */
package oracle.apps.xdo.servlet.config.delivery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.ui.admin.AdminException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class provides a simple relational mapping between
 * the CUPS config XML file and CUPS data objects.
 *
 */
public class CUPSConfigHandler {

    /**
     * Names used in the document: a servers root holding server elements with name, host and port
     * attributes, each with a printers element of printer elements carrying name, uri, model,
     * location and information.
     */
    public static final String SERVERS = "servers";
    public static final String SERVER = "server";
    public static final String PRINTERS = "printers";
    public static final String PRINTER = "printer";
    public static final String NAME = "name";
    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String URI = "uri";
    public static final String MODEL = "model";
    public static final String LOCATION = "location";
    public static final String INFORMATION = "information";

    /**
     * Add a CUPSServerData entry to the CUPS config.
     *
     * @param serverData The CUPSServerData object.
     * @exception AdminException if a server with the same name
     *                           already exists.
     */
    public static void addServer(CUPSServerData serverData)
        throws AdminException
    {
        writeServer(serverData, true);
    }

    /**
     * Update a CUPSServerData entry in the CUPS config.
     *
     * @param serverData The CUPSServerData object.
     * @exception AdminException if another server with the new name
     *                           already exists.
     */
    public static void updateServer(CUPSServerData serverData)
        throws AdminException
    {
        writeServer(serverData, false);
    }

    /**
     * Add a server tag to the CUPS config if createNewServer is true.
     * Update a server tag if it already exists and createNewServer the false.
     *
     * @param serverData The CUPSServerData object.
     * @exception AdminException if a server with the new name
     *                           already exists.
     */
    private static void writeServer(CUPSServerData serverData,
                                    boolean createNewServer)
        throws AdminException
    {
        ConfigProvider provider = GlobalContext.getConfigProvider();
        InputStream in = null;
        OutputStream out = null;
        try {
            // A missing config resource is only logged, leaving in null, so a fresh document with
            // an empty servers root is built below.
            try {
                in = provider.getCUPSConfig().getInputStream();
            } catch (ResourceNotFoundException re) {
                Logger.log(re, 4);
            }
            XMLDocument doc = null;
            XMLElement docElement = null;
            if (in == null) {
                doc = new XMLDocument();
                docElement = (XMLElement)doc.createElement(SERVERS);
                doc.appendChild(docElement);
            } else {
                DOMParser parser = new DOMParser();

                parser.parse(in);
                doc = parser.getDocument();
                docElement = (XMLElement)doc.getDocumentElement();
            }
            // getElementsByTagName walks all descendants, so server elements at any depth under
            // the root are checked.
            NodeList serverNL = docElement.getElementsByTagName(SERVER);
            Element targetServer = null;
            String newServerName = serverData.getNewName();

            for (int i = 0; i < serverNL.getLength(); i++) {
                XMLElement currentServer = (XMLElement)serverNL.item(i);
                String currentName = currentServer.getAttribute(NAME);
                String token[] = { currentName };
                // Adding rejects any stored server already using the new name; AdminException is
                // not among the caught types, so it reaches the caller after the finally block
                // closes the streams.
                if (createNewServer) {
                    if (currentName.equals(newServerName)) {
                        throw new AdminException("DUPLICATE_DELIVERY_SERVER_EXCEPTION",
                                                 "A server with the name {0} already exists. " +
                                                 "Please enter another name.",
                                                 0,
                                                 token);
                    }
                } else {
                    // Updating rejects the new name only when a different server holds it, and
                    // targets the element with the old name; e.g. renaming A to B fails if B
                    // exists, while keeping A as A passes because the clash check skips the old
                    // name.
                    String oldName = serverData.getName();

                    if (currentName.equals(newServerName) &&
                        !currentName.equals(oldName)) {
                        throw new AdminException("DUPLICATE_DELIVERY_SERVER_EXCEPTION",
                                                 "A server with the name {0} already exists. " +
                            "Please enter another name.",
                                                 0,
                                                 token);
                    }
                    if (currentName.equals(oldName)) {
                        targetServer = currentServer;
                    }
                }
            }
            // An update whose old name matches no element leaves targetServer null, so the
            // document is written back unchanged.
            if (createNewServer) {
                targetServer = doc.createElement(SERVER);
                docElement.appendChild(targetServer);
            }
            if (targetServer != null) {
                // A null new name keeps the existing name attribute, or leaves a newly created
                // element without one.
                if (newServerName != null)
                    targetServer.setAttribute(NAME, newServerName);
                targetServer.setAttribute(HOST, serverData.getHost());
                targetServer.setAttribute(PORT, String.valueOf(serverData.getPort()));
                addPrinterElements(doc, targetServer, serverData.getPrinters());
            }
            out = provider.getCUPSConfig().getOutputStream();
            doc.print(out);
            // Copying the new name into the name field lets a following update find the stored
            // element under its current name.
            if (newServerName != null)
                serverData.setName(newServerName);
        } catch (ResourceNotFoundException rnfe) {
            // These exceptions are logged and not rethrown, so the method returns normally.
            Logger.log(rnfe, 4);
        } catch (IOException ioe) {
            Logger.log(ioe, 4);
        } catch (XMLParseException xmlpe) {
            Logger.log(xmlpe, 4);
        } catch (SAXException ose) {
            Logger.log(ose, 4);
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException ioe) {
                Logger.log(ioe, 4);
            }
            if (out != null) try {
                out.close();
            } catch (IOException ioe) {
                Logger.log(ioe, 4);
            }
        }
    }

    /**
     * Add printer elements under a server element in the CUPS config.
     * The server SHOULD alread exist.
     *
     * @param doc The XMLDocument object.
     * @param server The server element in which the
     *               printer(s) will be added.
     * @param printers The CUPSPrinterData objects.
     */
    private static void addPrinterElements(XMLDocument doc,
                                           Element server,
                                           CUPSPrinterData [] printers)
    {
        // A null array means no printer data was supplied; an empty, non-null array instead
        // removes every stored printer through the loop below, since nothing can match.
        boolean hasPrinters = (printers != null && printers.length !=0);

        // Sorting reorders the caller's array in place and is needed by the binary search below;
        // matching relies on CUPSPrinterData's ordering, probed with an object built from the
        // stored name only.
        if (hasPrinters)
            Arrays.sort(printers);
        else if (printers == null)
            return; // no printer data given (an edit of host or port): the stored printers stay
        NodeList printersNL = server.getElementsByTagName(PRINTERS);
        XMLElement printersNode = null;

        if (printersNL == null || printersNL.getLength() == 0) {
            if (!hasPrinters) // empty printers tag
                return; // nothing to do anyway
            else {
                printersNode = (XMLElement)doc.createElement(PRINTERS);
                server.appendChild(printersNode);
            }
        } else {
            // Only the first printers element under the server is reconciled.
            printersNode = (XMLElement)printersNL.item(0);
        }
        NodeList printerNL = printersNode.getElementsByTagName(PRINTER);
        // printerExists[k] records whether sorted entry k matched a stored printer, so the second
        // loop appends only the unmatched ones.
        boolean []printerExists = new boolean[printers.length];

        // The DOM NodeList is live, so walking it from the end keeps lower indexes valid while
        // unmatched printers are removed; e.g. stored P1 and P3, given P1 and P2: P3 is removed,
        // P1 is updated in place, and P2 is appended.
        for (int i = printerNL.getLength() - 1; i >= 0; i--) {
            XMLElement currentPrinter = (XMLElement)printerNL.item(i);
            String currentName = currentPrinter.getAttribute(NAME);
            int index = Arrays.binarySearch(printers, new CUPSPrinterData(currentName));
            if (index < 0) { // Not found.
                currentPrinter.getParentNode().removeChild(currentPrinter);
            } else { // Found, update!
                setPrinterAttributes(currentPrinter, printers[index]);
                printerExists[index] = true;
            }
        }
        for (int i = 0; i < printers.length; i++) {
            if (!printerExists[i]) { // Add all non-existent printers
                XMLElement newPrinter = (XMLElement)doc.createElement(PRINTER);
                setPrinterAttributes(newPrinter, printers[i]);
                printersNode.appendChild(newPrinter);
            }
        }
    }

    /**
     * All five attributes are overwritten from the data object, so an update replaces every stored
     * value.
     */
    private static void setPrinterAttributes(XMLElement element,
                                             CUPSPrinterData printer)
    {
        element.setAttribute(NAME, printer.getName());
        element.setAttribute(URI, printer.getURI());
        element.setAttribute(MODEL, printer.getModel());
        element.setAttribute(LOCATION, printer.getLocation());
        element.setAttribute(INFORMATION, printer.getInformation());
    }

    /**
     * Delete a CUPS server from the CUPS config.
     *
     * @param serverName String
     */
    public static void deleteServer(String serverName)
    {
        ConfigProvider provider = GlobalContext.getConfigProvider();
        InputStream in = null;
        OutputStream out = null;
        // Unlike writeServer, a missing config is not replaced by an empty document; the
        // ResourceNotFoundException is logged and nothing is written.
        try {
            in = provider.getCUPSConfig().getInputStream();
            DOMParser parser = new DOMParser();

            parser.parse(in);
            XMLDocument doc = parser.getDocument();
            XMLElement docElement = (XMLElement)doc.getDocumentElement();
            NodeList serverNL = docElement.getElementsByTagName(SERVER);
            for (int i = 0; i < serverNL.getLength(); i++) {
                XMLElement currentServer = (XMLElement)serverNL.item(i);
                String currentName = currentServer.getAttribute(NAME);
                // Server elements named serverName are detached; a null serverName matches
                // nothing.
                if (currentName.equals(serverName)) {
                    currentServer.getParentNode().removeChild(currentServer);
                }
            }
            // The whole tree, including unchanged servers, is printed back even when no name
            // matched.
            out = provider.getCUPSConfig().getOutputStream();
            doc.print(out);
        } catch (ResourceNotFoundException rnfe) {
            Logger.log(rnfe, 4);
        } catch (IOException ioe) {
            Logger.log(ioe, 4);
        } catch (XMLParseException xmlpe) {
            Logger.log(xmlpe, 4);
        } catch (SAXException ose) {
            Logger.log(ose, 4);
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException ioe) {
                Logger.log(ioe, 4);
            }
            if (out != null) try {
                out.close();
            } catch (IOException ioe) {
                Logger.log(ioe, 4);
            }
        }
    }

    /**
     * Return all CUPS servers in the CUPS config.
     *
     * @return CUPSServerData[] sorted servers; an empty array if there are
     *         no CUPS servers in the CUPS config
     */
    public static CUPSServerData [] getServers()
    {
        ConfigProvider provider = GlobalContext.getConfigProvider();
        InputStream in = null;
        Vector servers = null;
        try {
            // Created before anything can fail, so the sort and conversion below always have a
            // list, and a failure partway returns the servers read before it.
            servers = new Vector();
            in = provider.getCUPSConfig().getInputStream();
            if (in != null) {
                DOMParser parser = new DOMParser();

                parser.parse(in);
                XMLDocument doc = parser.getDocument();
                XMLElement docElement = (XMLElement)doc.getDocumentElement();
                NodeList serverNL = docElement.getElementsByTagName(SERVER);
                for (int i = 0; i < serverNL.getLength(); i++) {
                    XMLElement currentServer = (XMLElement)serverNL.item(i);
                    String currentName = currentServer.getAttribute(NAME);
                    String host = currentServer.getAttribute(HOST);
                    String port = currentServer.getAttribute(PORT);
                    // A port attribute that is absent or not an integer makes parseInt throw
                    // NumberFormatException; the Throwable handler catches it, ending the scan
                    // with the servers already added.
                    CUPSServerData newServer =
                        new CUPSServerData(currentName, host, Integer.parseInt(port));
                    // The server is added before its printers are read, so a server without
                    // printers is still returned, with no setPrinterData call made for it.
                    servers.addElement(newServer);
                    Vector printerList = new Vector();
                    NodeList printersNL = currentServer.getElementsByTagName(PRINTERS);
                    if (printersNL == null || printersNL.getLength() == 0)
                        continue; // No printer for this server
                    // Once any printers element exists, every printer descendant of the server is
                    // collected, in document order.
                    NodeList printerNL = currentServer.getElementsByTagName(PRINTER);
                    if (printerNL == null || printerNL.getLength() == 0)
                        continue; // No printer for this server
                    for (int j = 0; j < printerNL.getLength(); j++) {
                        XMLElement currentPrinter = (XMLElement)printerNL.item(j);
                        String printerName = currentPrinter.getAttribute(NAME);
                        String uri = currentPrinter.getAttribute(URI);
                        String model = currentPrinter.getAttribute(MODEL);
                        String location = currentPrinter.getAttribute(LOCATION);
                        String information = currentPrinter.getAttribute(INFORMATION);
                        CUPSPrinterData newPrinter =
                            new CUPSPrinterData(printerName, uri, model, location, information);
                        printerList.addElement(newPrinter);
                    }
                    newServer.setPrinterData((CUPSPrinterData[])printerList.toArray(new CUPSPrinterData[0]));
                }
            }
        } catch (ResourceNotFoundException rnfe) {
            // A missing config is logged at a lower level than the other failures and yields an
            // empty array.
            Logger.log(rnfe, 1);
        } catch (IOException ioe) {
            Logger.log(ioe, 4);
        } catch (XMLParseException xmlpe) {
            Logger.log(xmlpe, 4);
        } catch (SAXException ose) {
            Logger.log(ose, 4);
        } catch (Throwable t) {
            Logger.log(t, 4);
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException ioe) {
                Logger.log(ioe, 4);
            }
        }
        // Sorting uses CUPSServerData's natural ordering, which Collections.sort requires.
        Collections.sort(servers);
        return (CUPSServerData[])servers.toArray(new CUPSServerData[0]);
    }
}
