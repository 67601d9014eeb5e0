/*
 * Writes and deletes files that sit next to a report definition, such as layout templates and
 * translation files, through the shared resource provider. Each method takes the report path and
 * checks that the report exists. It finds the folder by cutting the path at the last "/", appends
 * the given file name, and rejects names that could reach outside that folder before calling the
 * provider. The template methods and remove also require a path ending in ".xdo". Every
 * IOException from the provider comes back wrapped in a ServerException.
 */
package oracle.apps.xdo.server.impl;

import java.io.IOException;
import java.io.InputStream;

import oracle.apps.xdo.server.LayoutManager;
import oracle.apps.xdo.server.LayoutTemplate;
import oracle.apps.xdo.server.ServerException;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.resources.ResourceProvider;

public class DefaultLayoutManager implements LayoutManager
{
    /**
     * Taken from the global context when the manager is built, so every call of one manager goes
     * to the same provider.
     */
    protected ResourceProvider m_resourceProvider  = GlobalContext.getResourceProvider();
    
    protected DefaultLayoutManager()
    {
    }
    
    /**
     * Backslashes are turned into slashes first, so "..\\x" is caught like "../x". A name fails if
     * it starts with "/" or has ".." as a whole path segment. Wrapping it in slashes lets a
     * leading or trailing ".." match: "a/.." becomes "/a/../" and fails, while "a..b" becomes
     * "/a..b/" and passes.
     */
    private static boolean escapesFolder(String fileName)
    {
        String name = fileName.replace('\\', '/');
        return name.startsWith("/") || ("/" + name + "/").indexOf("/../") >= 0;
    }
    
    /**
     * Returns a new servlet-side template object; nothing is stored or registered here.
     */
    public LayoutTemplate createTemplate()
    {
        return new oracle.apps.xdo.servlet.LayoutTemplate();
    }
    
    /**
     * A null path or file name returns without writing anything. Example: report
     * "/Sales/Q1/Q1.xdo" with "Q1.rtf" writes "/Sales/Q1/Q1.rtf".
     */
    public void commitReportTemplate(String reportAbsPath, String templateFileName, InputStream templateContent) throws ServerException
    {
        if ( reportAbsPath == null || templateFileName == null )
            return;    
        
        if ( !reportAbsPath.endsWith(".xdo") )
            throw new ServerException("Invalid report path.");
        
        try {
            // The report must already exist, so a template is only ever written beside an existing
            // definition.
            if ( !m_resourceProvider.resourceExists(reportAbsPath) )
                throw new ServerException("Report does not exist: " + reportAbsPath);

            String folderPath =  reportAbsPath.substring(0,reportAbsPath.lastIndexOf("/"));
            String path = folderPath + "/" + templateFileName;
            
            // The name is checked before any write, so a rejected name leaves the repository
            // unchanged.
            if ( escapesFolder(templateFileName) )
                throw new ServerException("Invalid template file name: " + templateFileName);
            
            // The provider reads the content stream; this method never closes it.
            m_resourceProvider.writeResource(path,templateContent);
	    } catch (IOException e2) {
			throw new ServerException(e2);
	    }
	        
    }

	/**
	 * Same steps as commitReportTemplate for any file, for example a translation file. Any
	 * existing resource path is accepted as the anchor, not only one ending in ".xdo".
	 */
	public void commit(String reportAbsPath,
					   String xliffFileName,
	                   InputStream content ) throws ServerException
	{
		if (reportAbsPath == null || xliffFileName == null) return ;
		try
		{
			if (!m_resourceProvider.resourceExists(reportAbsPath))
				throw new ServerException("Report does not exist: " + reportAbsPath) ;

			String folderPath = reportAbsPath.substring(0,reportAbsPath.lastIndexOf("/")) ;
			String path = folderPath + "/" + xliffFileName ;

			if (escapesFolder(xliffFileName))
				throw new ServerException("Invalid file name: " + xliffFileName) ;

			m_resourceProvider.writeResource(path,content) ;
		}
		catch(IOException e)
		{
			throw new ServerException (e) ;
		}
	    

	}
    
    /**
     * Mirror of commitReportTemplate that deletes instead of writing, with the same checks in the
     * same order; null arguments return silently.
     */
    public void removeReportTemplate(String reportAbsPath, String templateFileName) throws ServerException
    {
        if ( reportAbsPath == null || templateFileName == null )
            return;    
        
        if ( !reportAbsPath.endsWith(".xdo") )
            throw new ServerException("Invalid report path.");
        
        try {
            if ( !m_resourceProvider.resourceExists(reportAbsPath) )
                throw new ServerException("Report does not exist: " + reportAbsPath);

            String folderPath =  reportAbsPath.substring(0,reportAbsPath.lastIndexOf("/"));
            String path = folderPath + "/" + templateFileName;
            
            if ( escapesFolder(templateFileName) )
                throw new ServerException("Invalid template file name: " + templateFileName);
            
            m_resourceProvider.deleteResource(path);
	    } catch (IOException e2) {
			throw new ServerException(e2);
	    }
            
    }
    /**
     * Same checks as removeReportTemplate, but with the generic "Invalid file name" message for
     * rejected names.
     */
    public void remove(String reportAbsPath, String fileName) throws ServerException
	{
		if (reportAbsPath == null || fileName == null) return ;

		if (!reportAbsPath.endsWith(".xdo"))
			throw new ServerException("Invalid report path.") ;

		try
		{
			if (!m_resourceProvider.resourceExists(reportAbsPath))
				throw new ServerException("Report does not exist: " + reportAbsPath) ;


			String folderPath = reportAbsPath.substring(0,reportAbsPath.lastIndexOf("/")) ;
			String path = folderPath + "/" + fileName ;

			if (escapesFolder(fileName))
				throw new ServerException("Invalid file name: " + fileName) ;

			m_resourceProvider.deleteResource(path) ;
		}
		catch(IOException e)
		{
			throw new ServerException(e) ;
		}
	} 
    

}
