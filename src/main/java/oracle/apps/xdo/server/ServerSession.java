package oracle.apps.xdo.server;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * ServerSession represents a logged-in session with the report
 * repository and gives access to its reports, folders, layouts
 * and scheduler.
 */
public interface ServerSession 
{

  /**
   * Creates a folder in the repository.
   * 
   * @param path - The absolute path of the folder.
   */
  public void createFolder(String path)
    throws ServerException;

  /**
   * Commits a report definition to the repository.
   * 
   * @param reportPath - The report's absolute path in the repository.
   * @param reportDefn - The report definition.
   */
  public void commitReport(String reportPath, ReportDefinition reportDefn)
    throws ServerException;

  /**
   * Commit the report XDO XML definition.
   * 
   * @param reportPath
   * @param inputStream
   * @param allowOverwrite
   */
  public void commitReport(String reportPath, InputStream inputStream, boolean allowOverwrite)
    throws ServerException;
  
  /**
   * Returns a blank report request.
   * 
   * @param reportPath - path to report file
   */
  public ReportRequest createReportRequest(String reportPath);
  
  /**
   * Creates a Blank report definition.
   * 
   */
  public ReportDefinition createReportDefinition();
  
  /**
   * Deletes a folder from the repository.
   *  
   * @param path - absolute path of the folder to be deleted
   */
  public void deleteFolder(String path)
    throws ServerException;
  
  /**
   * Deletes a report from the repository.
   *  
   * @param path - absolute path of the report to be deleted
   */
  public void deleteReport(String path)
    throws ServerException;
  
  /**
   * Download the report content.
   * 
   * @param reportPath - absolute report definition
   * @param outputStream - repository contents
   */
  public void downloadReport(String reportPath, OutputStream outputStream)
    throws ServerException;
  
  /**
   * Returns true if the given item exists in the repository
   * and false otherwise.
   * @param path - report absolute path to retrieve
   * @return boolean
   */
  public boolean exists(String path);
  
  /**
   * Returns a report given a report definition path.
   * 
   * @param reportDefinitionPath - report's definition path
   */
  public Report getReport(String reportDefinitionPath) 
    throws ReportException;
  
   
  /**
   * Returns a report definition object given a report definition path.
   * 
   * @param reportDefinitionPath - report's definition path
   */
  public ReportDefinition getReportDefinition(String reportDefinitionPath) 
    throws ReportException;
  
  /**
   * Returns a Repository Context configuration information object.
   * 
   * @return RepositoryContext
   */
  public RepositoryContext getContext();
  
  /**
   * Returns the Layout manager for the repository.
   * @return LayoutManager
   */
  public LayoutManager getLayoutManager();
  
  
  /**
   * Returns the scheduler for the repository.
   * @return Scheduler
   */
  public Scheduler getScheduler();
  
  /**
   * Returns the session token for the current session.
   * 
   * @return String
   */
  public String getSessionToken();
  
  /**
   * Returns the Items contained within a give folder.
   * 
   * @param reportPath - a resolvable absolute report path.
   */
  public Item[] listFolderChildren( String reportPath );

  /**
   * Logout of the repository, this releases
   * all local resources used by the session, this should be called
   * prior to terminating the HTTP session.
   */
  public void logout();

}
