/*
 * Caches parsed report descriptor fields (title, description, online flag) keyed by report
 * absolute path. init fills the store from every report under "/" and under each user home folder.
 * A shared "/.cache" resource from the config provider acts as a change marker: update rewrites it
 * under a file lock after local changes. getReportMetaData compares its lastModified with
 * s_cacheTimestamp and rebuilds through refreshInternal on a mismatch. This lets processes that
 * read the same marker notice each other's edits. init must run before the other static methods,
 * and close drops the store so init can build it again.
 */
package oracle.apps.xdo.servlet.metadata;

import java.io.IOException;
import java.io.InputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.cache.Cache;
import oracle.apps.xdo.servlet.cache.Item;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileLock;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParseException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MetaDataStore {
    private static MetaDataStore s_store;
    /**
     * Maps report absolute path to its ReportMetaData; a path with no entry yields null on lookup.
     */
    private Cache m_cache;

    private static int s_maxSizeInMemory;
    private static String s_cachePath;
    
    /**
     * Last known modification time of the marker; stays -1 when no marker could be obtained at
     * init.
     */
    private static long s_cacheTimestamp = -1;
    /**
     * Null when init could not get the marker, in which case staleness checks and update do
     * nothing.
     */
    private static Resource s_shared;

    private static final String s_sharedAbsPath = "/.cache";
    
    private MetaDataStore (int maxSizeInMemory, String cachePath) throws Exception {
        m_cache = Cache.getCache (Cache.getUniqueCacheName (), maxSizeInMemory, cachePath);
    }

    /**
     * Only the first call builds the store; later calls are ignored until close resets s_store.
     */
    public static void init (int maxSizeInMemory, String cachePath) throws Exception {
        if (s_store == null) {
            s_store = new MetaDataStore (maxSizeInMemory, cachePath);
            s_maxSizeInMemory = maxSizeInMemory;
            s_cachePath = cachePath;
            
            ConfigProvider config = GlobalContext.getConfigProvider ();
            s_shared = config.getResource (s_sharedAbsPath);
            if (s_shared != null) {
                s_cacheTimestamp = s_shared.lastModified ();
            }
            else {
                // Without the marker, the lock on its path serializes creation between processes.
                // If the lock cannot be had, only a log entry is written and the store runs
                // without change tracking.
                FileLock lock = config.getLock (s_sharedAbsPath);
                if (lock != null) {
                    try {
                        // check it again
                        s_shared = config.getResource (s_sharedAbsPath);
                        // Rechecked under the lock because another process may have created the
                        // marker between the first lookup and acquiring the lock.
                        if (s_shared == null) {
                            // Writing null content creates the marker; a false result aborts init
                            // with an IOException.
                            if (config.writeResource (s_sharedAbsPath, null) == false) {
                                throw new IOException ("XMLP server failed to create cache synchronization file.");
                            }
                            s_shared = config.getResource (s_sharedAbsPath);
                        } 
                        
                        s_cacheTimestamp = s_shared.lastModified ();
                        
                    }
                    finally {
                        lock.release ();
                    }
                } 
                else {
                    Logger.log ("Server failed to obtain cache lock!", 5);
                }
            }


            // The initial load scans every depth below "/", giving Integer.MAX_VALUE as the depth
            // limit.
            ResourceProvider provider = GlobalContext.getResourceProvider ();
            Resource [] reports = provider.getDescendantReports ("/", Integer.MAX_VALUE);
            String path;
            ReportMetaData mdata;
            if (reports != null) {
                for (int i = 0; i < reports.length; i++) {
                    path = reports [i].getAbsolutePath ();
                    mdata = new ReportMetaData ();
                    getReportMetaData (reports [i].getInputStream (), mdata);
                    s_store._putReportMetaData (path, mdata);
                }
            }

            // check whether there is user folders
            putUserReports (provider, s_store);
        }
    }

    /**
     * Stores the metadata of the reports under every user home folder into store.
     */
    private static void putUserReports (ResourceProvider provider, MetaDataStore store) throws Exception {
        Resource [] userFolders = provider.getUserHomeFolders ();
        Resource [] userReports;
        String path;
        ReportMetaData mdata;
        if (userFolders != null) {
            for (int k = 0; k < userFolders.length; k++) {
                // The same unlimited-depth scan is repeated below each home folder, and each
                // report's stream is parsed then closed by getReportMetaData.
                userReports = provider.getDescendantReports (userFolders [k].getAbsolutePath (), Integer.MAX_VALUE);
                for (int i = 0; i < userReports.length; i++) {
                    path = userReports [i].getAbsolutePath ();
                    mdata = new ReportMetaData ();
                    getReportMetaData (userReports [i].getInputStream (), mdata);
                    store._putReportMetaData (path, mdata);
                }
            }
        }
    }

    /**
     * Rebuilds locally, then touches the marker so other readers of it rebuild too, while update
     * records the new time so this process does not rebuild again.
     */
    public static void refresh () throws Exception {
        refreshInternal ();
        update ();
    }
    
    /**
     * Before answering, compares the marker's current time with the recorded one and rebuilds on
     * any difference, newer or older.
     */
    public static synchronized ReportMetaData getReportMetaData (String reportAbsPath) {
        if (s_shared != null) {
            long timestamp = s_shared.lastModified ();
            if (timestamp != s_cacheTimestamp) {
                try {
                    Logger.log ("Metadata changed, refreshing cache ...", 1);
                    refreshInternal ();
                    // Recorded only after a successful rebuild. A failed rebuild is logged, the
                    // old store is served, and the next call retries.
                    s_cacheTimestamp = timestamp;
                } catch (Exception e) {
                    Logger.log (e, 4);
                }
            }
        }
        return s_store._getReportMetaData (reportAbsPath);
    }

    /**
     * A null path or metadata skips the put, but the marker is still touched.
     */
    public static void putReportMetaData (String reportAbsPath, ReportMetaData mdata)
        throws IOException
    {
        if (reportAbsPath != null && mdata != null) {
            synchronized (MetaDataStore.class) {
                s_store._putReportMetaData (reportAbsPath, mdata);
            }
        }
        update ();
    }

    /**
     * Parses outside the lock and holds it only for the put. A path with no resource changes
     * nothing and does not touch the marker.
     */
    public static void updateReportMetaData (String reportAbsPath)
        throws IOException
    {
        ResourceProvider provider = GlobalContext.getResourceProvider ();
        Resource report = provider.getResource (reportAbsPath);
        if (report != null) {
            ReportMetaData mdata = new ReportMetaData ();
            getReportMetaData (report.getInputStream (), mdata);
            synchronized (MetaDataStore.class) {
                s_store._putReportMetaData (reportAbsPath, mdata);
            }
            update ();
        }
    }

    /**
     * Empties the cache and clears s_store so a later init builds a fresh store.
     */
    public static synchronized void close () {
        if (s_store != null) {
            s_store.clean ();
            s_store = null;
        }
    }

    /**
     * Rewrites the marker under its file lock to change its lastModified, then records that time
     * locally so only other readers see a mismatch.
     */
    private static void update () { 
        if (s_shared != null) {
            ConfigProvider config = GlobalContext.getConfigProvider ();
            FileLock lock = config.getLock (s_sharedAbsPath);
            if (lock != null) {
                try {
                    config.writeResource (s_sharedAbsPath, null);
                    s_cacheTimestamp = s_shared.lastModified ();
                } finally {
                    lock.release ();
                }
            }
            else {
                Logger.log ("Server failed to obtain cache lock.", 5);
            }
        }
    }
    
    /**
     * Builds the replacement while holding the lock, so puts are not lost to the swap.
     * Descendants of "/" and of the user home folders are scanned.
     */
    private static synchronized void refreshInternal () throws Exception {
        // The replacement is filled completely before the swap, so an exception during the scan
        // leaves the current store untouched.
        MetaDataStore newStore = new MetaDataStore (s_maxSizeInMemory, s_cachePath);
        
        ResourceProvider provider = GlobalContext.getResourceProvider ();
        Resource [] reports = provider.getDescendantReports ("/", Integer.MAX_VALUE);
        String path;
        ReportMetaData mdata;
        if (reports != null) {
            for (int i = 0; i < reports.length; i++) {
                path = reports [i].getAbsolutePath ();
                mdata = new ReportMetaData ();
                getReportMetaData (reports [i].getInputStream (), mdata);
                newStore._putReportMetaData (path, mdata);
            }
        }

        // The user folders are listed as the administrator, as at init, whoever's request runs
        // the refresh.
        Object caller = GlobalUser.get ();
        GlobalUser.set (SecurityHandler.getHandler ().createAdminUser ());
        try {
            putUserReports (provider, newStore);
        }
        finally {
            // Restored in finally so the calling request keeps its own identity even when the scan
            // throws.
            GlobalUser.set (caller);
        }
        
        synchronized (MetaDataStore.class) {
            MetaDataStore old = s_store;
            s_store = newStore;
            // The old store is cleaned only after s_store points at the new one.
            old.clean ();
        }
    }
    
    /**
     * Returns null for a null path or for a path with no cached entry.
     */
    private ReportMetaData _getReportMetaData (String reportAbsPath) {
        if (reportAbsPath == null)
            return null;
        
        Item item = m_cache.get (reportAbsPath);
        if (item != null) 
            return (ReportMetaData)item.getValue ();
        else 
            return null;
    }

    public void _putReportMetaData (String reportAbsPath, ReportMetaData mdata) throws IOException {
        Item item = new Item (reportAbsPath, mdata);
        m_cache.put (item);
    }

    private void clean () {
        m_cache.clean ();
    }

    /**
     * Fills mdata from the first text child of the root's direct "description" and "title"
     * children and from "properties". Parse or I/O errors are logged, leaving whatever fields were
     * set before the failure. The stream is closed in every case except when it is null.
     */
    private static void getReportMetaData (InputStream xmlInputStream,
                                           ReportMetaData mdata)
    {
        if (xmlInputStream == null) 
            return ;
        
        DOMParser parser = new DOMParser ();
        try {
            parser.parse (xmlInputStream);
            XMLElement xmlDoc = (XMLElement) parser.getDocument ().getDocumentElement ();
            NodeList descriptionNodes =
                xmlDoc.getChildrenByTagName("description");
            if (descriptionNodes.getLength() > 0) {
                Node descriptionNode = descriptionNodes.item(0);
                Node descriptionChild = descriptionNode.getFirstChild();
                if (descriptionChild != null &&
                    descriptionChild.getNodeType() == Node.TEXT_NODE) {
                    String desc = descriptionChild.getNodeValue();
                    if (desc != null)
                        mdata.description = desc;
                }
            }
                                             
            NodeList titleNodes =
                xmlDoc.getChildrenByTagName("title");
            if (titleNodes.getLength() > 0) {
                Node titleNode = titleNodes.item(0);
                Node titleChild = titleNode.getFirstChild();
                if (titleChild != null &&
                    titleChild.getNodeType() == Node.TEXT_NODE) {
                    String title = titleChild.getNodeValue();
                    if (title != null)
                        mdata.title = title;
                }
            }
            
            // Default to Online rep
            mdata.online = true;
            NodeList propertyNodes =
                xmlDoc.getChildrenByTagName("properties");

            if (propertyNodes != null && propertyNodes.getLength() > 0) {
                Node propertiesNode = propertyNodes.item(0);
                NodeList properties = propertiesNode.getChildNodes();
                if (properties != null &&
                    properties.getLength() > 0) {
                    int len = properties.getLength();
                    for (int i = 0; i < len; i++) {
                        Node node = properties.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) node;
                            // Any element named "online" whose value is not exactly "true" turns
                            // the flag off; for example value="TRUE" or a missing value gives
                            // false.
                            if ("online".equals(e.getAttribute("name"))) {
                                String onlineValue = e.getAttribute("value");
                                if (!"true".equals(onlineValue)) {
                                    mdata.online = false;
                                }
                            }
                        }
                    }
                }
            } 
            
        } catch (IOException e) {
            Logger.log (e, 4); 
        } catch (XMLParseException e) {
            Logger.log (e, 4); 
        } catch (SAXException e) {
            Logger.log (e, 4); 
        } finally {
            if (xmlInputStream != null) {
                try {
                    xmlInputStream.close ();
                } catch (IOException e) {}
            }
        }
    }  
}
