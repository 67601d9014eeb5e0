/*
 * Server session acting for one principal on top of the shared resource provider. It covers folder
 * and report creation and deletion, importing a report from a zip archive and exporting one to a
 * zip archive, report lookup, folder listing and logout. The constructor publishes the principal
 * through GlobalUser and creates one scheduler and one layout manager, which the getters return
 * for the life of the session. An import copies the upload to a temporary file, finds and
 * validates the ".xdo" entry, deletes any old report, then unpacks the allowed entries. An export
 * zips all of a report's resources into a temporary file and copies it out.
 */
package oracle.apps.xdo.server.impl;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.apps.xdo.server.Item;
import oracle.apps.xdo.server.LayoutManager;
import oracle.apps.xdo.server.Report;
import oracle.apps.xdo.server.ReportDefinition;
import oracle.apps.xdo.server.ReportException;
import oracle.apps.xdo.server.ReportRequest;
import oracle.apps.xdo.server.RepositoryContext;
import oracle.apps.xdo.server.Scheduler;
import oracle.apps.xdo.server.ServerException;
import oracle.apps.xdo.server.ServerSession;
import oracle.apps.xdo.servlet.CreateException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.ReportHelper;
import oracle.apps.xdo.servlet.ReportImpl;
import oracle.apps.xdo.servlet.ReportRepository;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.GuestUser;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.util.IOUtil;

public class DefaultServerSession implements ServerSession
{
    /**
     * Guest principal by default; the constructor replaces it when a user is given, and logout
     * resets it to a new guest.
     */
    protected XDOPrincipal  m_user =  new GuestUser();
    protected ResourceProvider   m_resourceProvider;
    protected Scheduler     m_scheduler;
    protected LayoutManager m_layout;
    
    protected DefaultServerSession(XDOPrincipal user)
    {
        if ( user != null )
            m_user = user;
        // Publishes the principal so that code reading GlobalUser sees this session's user.
        GlobalUser.set(m_user);
        m_resourceProvider = GlobalContext.getResourceProvider();
        m_scheduler = new SchedulerImpl();
        m_layout = new DefaultLayoutManager();
    }
    
    //  Folder operations
    public void createFolder(String folderAbsPath) throws ServerException
    {
        try {
            m_resourceProvider.createFolder(folderAbsPath);
        } catch (IOException e) {
            throw new ServerException(e);
        }
    }
    
    /**
     * The definition is serialized and encoded as UTF-8 bytes. An existing path is overwritten
     * with writeResource, and a new path goes through createReport.
     */
    public void commitReport(String reportAbsPath, ReportDefinition definition) throws ServerException
    {
        try {
                if ( m_resourceProvider.resourceExists(reportAbsPath) )
                {
                    m_resourceProvider.writeResource(reportAbsPath,new ByteArrayInputStream(definition.serialize().getBytes("UTF-8")));                    
                } else {
                    m_resourceProvider.createReport(reportAbsPath,new ByteArrayInputStream(definition.serialize().getBytes("UTF-8")));
                }
        } catch (IOException e) {
            throw new ServerException(e);
        }
    }
    
    /**
     * Imports a report archive. Null path or stream is a no-op. The path is the report's own path:
     * "/Sales/Q1/Q1.xdo" gives the report folder "/Sales/Q1" and name "Q1", and entries unpack
     * under "/Sales/Q1/".
     */
    public void commitReport(String reportAbsPath, InputStream in, boolean overwrite) throws ServerException
    {
            if ( reportAbsPath == null || in == null )
                return;
            
            String folderPath =  reportAbsPath.substring(0,reportAbsPath.lastIndexOf("/"));
            // The name is the text between the last slash and the last ".xdo", so
            // "/Sales/Q1/Q1.xdo" gives "Q1", and the archive must hold an entry ending in
            // "Q1.xdo".
            String reportName =  reportAbsPath.substring(reportAbsPath.lastIndexOf("/")+1,reportAbsPath.lastIndexOf(".xdo") );
            
            InputStream tempFileIn = null;
            OutputStream tempFileOut = null;
            ZipFile zip = null;
            File tempFile = null;
            ZipInputStream zipInputStream = null;
            try {
                
                Resource r = m_resourceProvider.getResource(reportAbsPath);
                // When the report exists and overwrite is false, the import fails before anything
                // is read from the stream.
                if ( r != null && !overwrite )
                    throw new ServerException("Report already exists: "+reportName);
                       
                // The upload is spooled to a temporary file because ZipFile needs a file to search
                // entries. The same file is read again later as a stream for unpacking.
                tempFile = TemporaryStorage.getFile();
                if ( tempFile != null ) 
                {
                    tempFileOut = new FileOutputStream(tempFile);
                    IOUtil.readWrite(in,tempFileOut);
                    tempFileOut.close();
    
                    in.close();
                    
                    zip = new ZipFile(tempFile);
                    Enumeration entries = zip.entries();
                    boolean bFound = false;
                    ZipEntry xdoFile = null;
                    // The first entry whose name ends in the report name plus ".xdo" is taken,
                    // from any subfolder. For "Q1", both "x/Q1.xdo" and "OldQ1.xdo" match, since
                    // endsWith does not check for a separator.
                    while(entries.hasMoreElements() )
                    {
                        xdoFile = (ZipEntry)entries.nextElement();
                        if ( xdoFile.getName().endsWith(reportName+".xdo")  )
                        {
                            bFound = true;
                            break;
                        }            
                    }
                    
                    // A directory entry with a matching name is rejected too.
                    if ( !bFound || xdoFile == null ||  xdoFile.isDirectory() )
                        throw new ServerException("Invalid report definition: "+reportName+".xdo is missing");
    
                    String message = null;
                    // Validation runs before the old report is deleted, so a bad archive leaves
                    // the existing report in place.
                    if ( (message = validateReport( zip.getInputStream(xdoFile) ))!= null )
                        throw new ServerException("Invalid report definition: "+message);
                                    
                    zip.close();
                }
                
                // The old report is removed only after validation has passed, and only if it
                // existed.
                if ( r != null )
                    deleteReport(reportAbsPath);
                
                // Entry names are resolved from the report folder. For "/Sales/Q1/Q1.xdo", the
                // entry "Q1.rtf" lands at "/Sales/Q1/Q1.rtf".
                String dirPath = folderPath+"/";                
                tempFileIn = new FileInputStream(tempFile);
                zipInputStream = new ZipInputStream(tempFileIn);
                ZipEntry entry;

                while( ( entry = zipInputStream.getNextEntry() ) != null )
                {
                    String currentEntryName = entry.getName();
                    // entries must stay inside the report folder
                    String normalizedName = currentEntryName.replace('\\', '/');
                    // Same rule as DefaultLayoutManager.escapesFolder: a leading slash, or ".." as
                    // a whole segment, after backslashes become slashes.
                    boolean escapesFolder = normalizedName.startsWith("/") ||
                                            ("/" + normalizedName + "/").indexOf("/../") >= 0;
                    // Directories, names that leave the folder, and ".exe" or ".bat" files in any
                    // letter case are skipped quietly; the import goes on with the next entry.
                    if ( !entry.isDirectory() && !escapesFolder &&
                         !currentEntryName.toLowerCase().endsWith(".exe") &&
                         !currentEntryName.toLowerCase().endsWith(".bat") )
                    {
                        String absPath =  dirPath+currentEntryName;                                    
                        // The zip stream itself is passed on. ZipInputStream reports end of data
                        // at the entry boundary, so only this entry's bytes are written.
                        m_resourceProvider.writeResource(absPath,zipInputStream);
                    }
                    
                    // Moves past whatever is left of the entry, including entries that were
                    // skipped.
                    zipInputStream.closeEntry();
                }
                 
               
            } catch (IOException e2) {
                throw new ServerException(e2);
            } finally
            {
                // Runs on success and failure alike: closes every stream, releases the temporary
                // file and ignores errors from closing the zip.
                IOUtil.closeInputStream(in);
                IOUtil.closeInputStream(tempFileIn);
                IOUtil.closeOutputStream(tempFileOut);

                TemporaryStorage.close(tempFile);
                IOUtil.closeInputStream(zipInputStream);

                try {
                    if ( zip != null ) zip.close();
                } catch (IOException e) {
                   }
            }
     }
    
    
    public ReportRequest createReportRequest(String reportAbsPath)
    { 
        return new ReportRequestImpl(reportAbsPath);
    }
    
    public ReportDefinition createReportDefinition()
    {
        return new ReportDefinitionImpl();
    }
    
    public void deleteFolder(String folderAbsPath) throws ServerException
    {
        try {
            m_resourceProvider.deleteResource(folderAbsPath);
        } catch (IOException e) {
            throw new ServerException(e);
        }
    }
    
    public void deleteReport(String reportAbsPath) throws ServerException
    {
        try {
            m_resourceProvider.deleteReport(reportAbsPath);
        } catch (IOException e) {
            throw new ServerException(e);
        }
    }
    
    /**
     * A missing report fails before any temporary file is created.
     */
    public void downloadReport(String reportAbsPath, OutputStream out) throws ServerException
    {
        Resource report =  m_resourceProvider.getResource(reportAbsPath);
        if ( report != null )
        {
            File zipFile = null;
            InputStream inStream = null;
            try 
            {
                // Every resource of the report is zipped into a temporary file and copied to out.
                // The file is released in finally, and out is left open.
                zipFile = createZip(  m_resourceProvider.getAllReportResources(reportAbsPath));
                inStream = new FileInputStream(zipFile);	
                IOUtil.readWrite( inStream, out);
            } catch (FileNotFoundException e) {
                throw new ServerException(e);                      
            } catch (IOException e2) {   
                throw new ServerException(e2);                          
            } finally {
                IOUtil.closeInputStream(inStream);
                if ( zipFile != null )
                    TemporaryStorage.close(zipFile);
            }
        } else {
            throw new ServerException("Report does not exist: "+reportAbsPath);            
        }
    }
    
    public boolean exists(String absPath)
    {
        return m_resourceProvider.resourceExists(absPath);
    }
    
    
    public Report getReport(String reportAbsPath) throws ReportException
    {
        try {
            // The report is loaded through ReportRepository and wrapped; a CreateException becomes
            // a ReportException.
            return new DefaultReport(ReportRepository.getReport(reportAbsPath));
        } catch (CreateException e) {
            throw new ReportException(e);
        }                
    }
    
    public ReportDefinition getReportDefinition(String reportAbsPath) throws ReportException
    {
        Resource res = m_resourceProvider.getResource(reportAbsPath);
        if ( res == null )
            throw new ReportException("Report definition not found:"+reportAbsPath);
        // The raw stored definition stream is handed to ReportDefinitionImpl to be read.
        return new ReportDefinitionImpl( res.getInputStream() );
    }      
    
    public RepositoryContext getContext()
    {
        return null;
    }
    
    public LayoutManager getLayoutManager()
    {
        return m_layout;        
    }
    
    public Scheduler getScheduler()
    {
        return m_scheduler;
    }
    
    public String getSessionToken()
    {
        // The token is the principal's "xdo_token" property, or null when there is no principal.
        return m_user == null? null: m_user.getProperty("xdo_token"); 
    }   
    
    public Item[] listFolderChildren(String folderAbsPath) 
    {
        // "$HOME" in any letter case maps to "/~" plus the lowercased user name, so user "Admin"
        // lists "/~admin". A null user or the "XMLP_GUEST" user gets an empty array.
        if ("$HOME".equalsIgnoreCase(folderAbsPath))
        {
            if (m_user == null || "XMLP_GUEST".equals(m_user.getName()))
                return new Node[0];
                
            // resolve to the user's home folder
            folderAbsPath = "/~" + m_user.getName().toLowerCase();
        }

        Resource[] resources = null;
        // A null or empty path lists the provider's start folders instead of one folder's
        // children.
        if ( folderAbsPath == null || folderAbsPath.length() == 0 )
            resources = m_resourceProvider.getStartFolders();
        else
        {
            resources = m_resourceProvider.getChildren(folderAbsPath,new short[]{1,2});
        }            
            
        // Each resource is wrapped in a Node. No children gives an empty array, never null.
        if (resources != null && resources.length > 0 )
        {
            Node[] nodes = new Node[resources.length]; 
            for (int i = 0; i < nodes.length; i++)
            {
                nodes[i] = new Node(resources[i]);
            }
            return nodes;
        }
        else
            return new Node[0];
    }
    
    /**
     * Invalidates the session token through SecurityHandler when there is one, then installs and
     * publishes a new guest, so later calls act as the guest.
     */
    public void logout()
    {  
        String sessionToken = getSessionToken();
        if( sessionToken != null )
        {        
            SecurityHandler handler = SecurityHandler.getHandler();
            handler.invalidateXDOToken(sessionToken);
        }
        
        m_user = new GuestUser();
        GlobalUser.set(m_user );   
    }   
    
    // helpers
    
    protected void checkSession()
    {
        // Only fills an empty GlobalUser; a principal already set is left unchanged.
        if ( GlobalUser.get() == null )
            GlobalUser.set(m_user);
    }
    
    /**
     * Each resource becomes one entry named by its file name, and a resource with no stream gives
     * an empty entry. The returned temporary file must be released by the caller through
     * TemporaryStorage.close.
     */
    protected File createZip(Resource[] resources) throws IOException
    {
        ZipOutputStream out = null;
        File tempFile = null;
      
        try {
            tempFile = TemporaryStorage.getFile();
            out = new ZipOutputStream( new FileOutputStream( tempFile ) );
            out.setLevel( Deflater.DEFAULT_COMPRESSION );
        
            if ( resources != null && resources.length > 0 )
            {
                for (int i = 0; i < resources.length; i++)
                {
                    String fileName = resources[i].getFileName();
                    ZipEntry zipEntry = new ZipEntry(fileName);
                    out.putNextEntry(zipEntry);
            
                    InputStream in =  resources[i].getInputStream() ;
                    if( in != null )
                    {
                        BufferedInputStream bi = null;
                        try {
                            bi = new BufferedInputStream(in); 
                            int read = -1;
                            // Copies through a 10000-byte buffer; both the raw and the buffered
                            // input streams are closed after each entry.
                            byte[] buf = new byte[10000];
                            while((read = bi.read(buf)) != -1){
                                out.write( buf, 0, read);
                            }
                            out.flush();
                    
                        } finally { 
                            IOUtil.closeInputStream(in);
                            IOUtil.closeInputStream(bi);
                        }
                    }
                    out.closeEntry();
                }
            }
            return tempFile;
        } catch (IOException e) {
            // On failure the stream is closed and the temporary file is released before the
            // rethrow, so the caller has no file to clean up.
            IOUtil.closeOutputStream(out);
            if ( tempFile != null )
                TemporaryStorage.close(tempFile);
            throw e;
        } finally {
            IOUtil.closeOutputStream(out);
        }
    }    
    
    
    /**
     * Returns null when the definition configures, otherwise the exception's message, or its
     * description when it has no message. Any Exception is caught, not only parse errors.
     */
    protected String validateReport(InputStream xdoInputStream)
    {
        try {
            // A new ReportImpl is built for each check, so validation never touches a loaded
            // report. The input stream is not closed here.
            oracle.apps.xdo.servlet.Report r = new ReportImpl();
            ReportHelper.configureReport(r, xdoInputStream);
            return null;
        } catch(Exception e) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }      
    
}
