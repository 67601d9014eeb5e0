/*
 * Builds an icon lookup for the folder tree of the resource provider. It stores a default icon
 * from the application root under "/", then walks every folder depth-first. A folder's own
 * folder.gif is kept in m_cache; a folder without one gets a mapping to the nearest ancestor that
 * has one. Lookups go through a single static handler: init builds it once, refresh builds a
 * replacement and swaps it in, and close empties it. getIcon returns the folder's own icon, else
 * its mapped ancestor's, else the root default.
 */
package oracle.apps.xdo.servlet.metadata;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.cache.Cache;
import oracle.apps.xdo.servlet.cache.Item;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.util.IOUtil;

public class IconStore {
    /**
     * Holds only "/" with the default icon plus folders that supply their own folder.gif, keyed by
     * absolute path.
     */
    private Cache m_cache;
    /**
     * Maps an icon-less folder to the nearest ancestor present in m_cache, so a lookup needs at
     * most one hop to reach bytes.
     */
    private Cache m_cascadeMapping;

    private static IconStore s_handler;
    /**
     * These settings are remembered from init so that refresh can build an identical replacement
     * handler.
     */
    private static int s_maxSizeInMemory;
    private static String s_cachePath;
    private static String s_appRootPath;
    
    private IconStore (int maxSizeInMemory, String cachePath, String appRootPath) throws Exception {
        m_cache = Cache.getCache (Cache.getUniqueCacheName (), maxSizeInMemory, cachePath);
        m_cascadeMapping = Cache.getCache (Cache.getUniqueCacheName (), 1000, cachePath);
        initCache (appRootPath);
    }

    /**
     * Only the first call builds the handler; later calls change nothing until close has set
     * s_handler back to null.
     */
    public static void init (int maxSizeInMemory, String cachePath, String appRootPath) throws Exception {
        if (s_handler == null) {
            s_handler = new IconStore (maxSizeInMemory, cachePath, appRootPath);
            s_maxSizeInMemory = maxSizeInMemory;
            s_cachePath = cachePath;
            s_appRootPath = appRootPath;
        }
    }

    /**
     * Uses the class lock, the same one that guards the swap in refresh and the cleanup in close,
     * so a lookup never reads a handler while it is being cleaned.
     */
    public static synchronized Icon getIcon (String absPath) {
        return s_handler._getIcon (absPath);
    }

    /**
     * The whole folder scan runs outside the lock so lookups are not blocked during it. Only the
     * swap and the cleanup of the old handler are locked.
     */
    public static void refresh () throws Exception {
        
        IconStore handler = new IconStore (s_maxSizeInMemory, s_cachePath, s_appRootPath);
        synchronized (IconStore.class) {
            IconStore old = s_handler;
            s_handler = handler;
            old.clean ();
        }
    }

    public static synchronized void close () {
        if (s_handler != null) {
            s_handler.clean ();
            s_handler = null;
        }
    }


    /**
     * The default icon must load before the scan; a failed read of the file propagates out of the
     * constructor.
     */
    private void initCache (String appRootPath) throws IOException {
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream (4096);
        Icon mdata = new Icon ();
        try {
            // put default icon to root folder
            if (appRootPath.endsWith ("/") || appRootPath.endsWith ("\\"))
                in = new FileInputStream (appRootPath + "xdo/images/folder.gif");
            else
                in = new FileInputStream (appRootPath + "/xdo/images/folder.gif");

            readWrite (in, out);
            out.flush ();
            mdata.m_bytes = out.toByteArray ();
            // "/" is cached before searchIcons so that cascades and the final fallback in _getIcon
            // can always resolve to it.
            Item item = new Item ("/", mdata);
            m_cache.put (item);
            searchIcons ("/");
        } catch (MalformedURLException e) {
            Logger.log (e, 4);
            return;
        } finally {
            if (in != null) in.close ();
            if (out != null) out.close ();
        }
    }

    /**
     * Recursive depth-first walk that visits each folder after its parent. Any ancestor with its
     * own icon is therefore already in m_cache when a child is examined.
     */
    private void searchIcons (String absPath) {
        ResourceProvider provider = GlobalContext.getResourceProvider ();
        Resource [] folders = provider.getChildren (absPath, new short [] {Resource.FOLDER});

        for (int i = 0; i < folders.length; i++) {
            String folderAbsPath = folders [i].getAbsolutePath ();
            String iconPath = folderAbsPath + "/folder.gif";
            Resource iconResource = provider.getIcon (iconPath);
            if (iconResource == null) {
                // go through all its parents and look for the one already in the cache
                boolean cont = false;
                // For example, for "/a/b/c" the loop checks "/a/b", then "/a". A top-level path
                // such as "/a" has its last slash at 0, so no mapping is stored and lookup falls
                // back to "/".
                int index = folderAbsPath.lastIndexOf ("/");
                String parentFolder = null;
                if (index > 0) {
                    parentFolder = folderAbsPath.substring (0, index);
                    cont = true;
                }
                while (cont) {
                    if (m_cache.contains (parentFolder)) {
                        Cascade c = new Cascade ();
                        c.cascadeFolder = parentFolder;
                        Item item = new Item (folderAbsPath, c);
                        try {
                            // A failed mapping write is only logged, which leaves that folder on
                            // the root fallback.
                            m_cascadeMapping.put (item);
                        }catch (IOException e) {
                            Logger.log (e, 4);
                        }
                        cont = false;
                    }
                    else {
                        index = parentFolder.lastIndexOf ("/");
                        if (index > 0) 
                            parentFolder = parentFolder.substring (0, index);
                        else 
                            cont = false;
                    }
                }
            }
            else {
                InputStream in = null;              
                try {
                    in = iconResource.getInputStream ();
                    ByteArrayOutputStream out = new ByteArrayOutputStream (4096);
                    Icon mdata = new Icon ();
                    readWrite (in, out);
                    mdata.m_bytes = out.toByteArray ();
                    Item item = new Item (folderAbsPath, mdata);
                    // A read failure is logged and the folder stays uncached, so its children
                    // cascade past it.
                    m_cache.put (item);

                } catch (IOException e) {
                    Logger.log (e, 4);
                } finally {               
                    IOUtil.closeInputStream (in);
                }
            }


            // Descends only after this folder is cached or mapped, which keeps the parent-first
            // order the cascade search relies on.
            searchIcons (folderAbsPath);
        }

    }
    
    /**
     * Null path gives null. Otherwise the lookup order is: the folder's own icon, then its mapped
     * ancestor's icon, then the root default.
     */
    private Icon _getIcon (String absPath) {
        if (absPath == null)
            return null;
        
        Item item = m_cache.get (absPath);
        if (item != null) {
            return (Icon)item.getValue ();
        }
        else { // then this folder has no icon by its own, must decide which one to cascade to
            Item mapping = m_cascadeMapping.get (absPath); 
            if (mapping != null) {
                Cascade c = (Cascade)mapping.getValue ();
                Item parent = m_cache.get (c.cascadeFolder);
                return (Icon)parent.getValue ();
            }
            else  { // cascade to root folder
                Item root = m_cache.get ("/");
                return (Icon)root.getValue ();
            }
        }
    }
    /**
     * Copies in 4096-byte chunks through buffered wrappers and flushes so all bytes reach out. It
     * returns the total copied, or 0 without reading when either stream is null.
     */
    private int readWrite (InputStream in, OutputStream out)
        throws IOException
    {
        int count = 0;

        if (in != null && out != null) {
            BufferedOutputStream bo = null;
            BufferedInputStream bi = null;

            bo = new BufferedOutputStream (out);
            bi = new BufferedInputStream (in);

            int read = -1;
            byte buf [] = new byte [4096];
            while ((read = bi.read (buf)) != -1) {
                count += read;
                bo.write (buf, 0, read);
            }
            bo.flush ();
        }
        return count;
    }

    /**
     * Empties both caches; called on a handler only after it has been detached from s_handler.
     */
    private void clean () {
        m_cache.clean ();
        m_cascadeMapping.clean ();
    }

    private static class Cascade implements Serializable {
        public String cascadeFolder;
    }
}
