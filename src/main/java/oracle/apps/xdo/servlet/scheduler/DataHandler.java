package oracle.apps.xdo.servlet.scheduler;

import java.io.InputStream;

/**
 * Defines methods for all data/ persistence related operations in scheduler.
 */

public interface DataHandler
{
  // ------------------------------------------------------------------------
  // Methods that deal with scheduled job.
  // ------------------------------------------------------------------------

  /**
   * Adds a new row to job table.
   *
   * @param jobInfo Job info to add.
   */
  void insertJob( JobInfo jobInfo ) throws ProcessingException ;


  // ------------------------------------------------------------------------
  // Methods that deal with output data.
  // ------------------------------------------------------------------------

  /**
   * Adds a new row to output table.
   *
   * @param outputInfo Row to insert.
   * @param xmlDataStream  Input stream of xml data.
   * @param documentDataStream  Input stream of document data.
   */
  void insertOutput( OutputInfo outputInfo,
                     InputStream xmlDataStream,
                     InputStream documentDataStream ) throws ProcessingException ;

  /**
   * Updates the output with the object passed.
   *
   * @param outputInfo Row to insert.
   * @param xmlDataStream  Input stream of xml data.
   * @param documentDataStream  Input stream of document data.
   */
  void updateOutput( OutputInfo outputInfo,
                     InputStream xmlDataStream,
                     InputStream documentDataStream ) throws ProcessingException ;

  /**
   * Retrieves jobs of a perticular user of a perticular job group.
   *
   * @param jobGroup    The job group
   * @param userName    The user name.
   * @param startIndex  Index of the first row to be retrieved.
   * @param rowCount    Number of rows to retrieve.
   * @param isOrderedAsc If true, order in ascending order of scheduled date
   *                     Else, order in descending order.
   * @return            Collection of retrieved JobInfo objects.
   */
  DataList getJobs( int[] jobId, String jobGroup, String userName, int startIndex, int rowCount,
                    String sortAttrib, boolean isOrderedAsc )
                    throws ProcessingException ;

  /**
   * Retrieves jobs of a perticular user of a perticular job group.
   *
   * @param jobGroup    The job group
   * @param userName    The user name.
   * @param startIndex  Index of the first row to be retrieved.
   * @param rowCount    Number of rows to retrieve.
   * @param isOrderedAsc If true, order in ascending order of scheduled date
   *                     Else, order in descending order.
   * @return            Collection of retrieved JobInfo objects.
   */
  DataList getJobs( int[] jobId, String jobGroup, String userName, int startIndex, int rowCount,
                    String sortAttrib, boolean isOrderedAsc, boolean includeDeactivatedJobs,
                    boolean fetchUserInfo )
                    throws ProcessingException ;

  /**
   * Retrieves all jobs into a DataList object.
   * For any user.
   *
   * @param jobId      Job ids.
   * @param userName   User name. Use null for no condition.
   * @param admin      Returns all jobs. User name ignored if set to true.
   * @param startIndex Start index of rows to fetch.
   * @param rowCount   Number of rows to fetch.
   */
  DataList getAllJobs( int[] jobId, String userName,
                       boolean admin,
                       int startIndex, int rowCount) throws ProcessingException ;


  /**
   * Retrieves output row data.
   *
   * @param status          Output status (Active, Error, etc.)
   * @param userName        User name. null to ignore this condition.
   * @param oid             Output id.
   * @param startIndex      Index of the first row to be initialized.
   * @param rowCount        Number of rows to retrieve.
   * @param isOrderedAsc    If true, order in ascending order of creation date
   *                        Else, order in descending order.
   * @return                Collection OutpuInfo of objects.
   */
  DataList getOutput( int[] jobId, int status, String userName, String oid,
                      String reportName, int startIndex, int rowCount, String sortAttrib,
                      boolean isOrderedAsc ) throws ProcessingException ;
  /**
   * Retrieves output row data.
   *
   * @param status          Output status (Active, Error, etc.)
   * @param userName        User name. null to ignore this condition.
   * @param oid             Output id.
   * @param startIndex      Index of the first row to be initialized.
   * @param rowCount        Number of rows to retrieve.
   * @param isOrderedAsc    If true, order in ascending order of creation date
   *                        Else, order in descending order.
   * @return                Collection OutpuInfo of objects.
   */
  DataList getOutput( int[] jobId, int status, String userName,
                      String oid, String reportName, int startIndex, int rowCount,
                      String sortAttrib, boolean isOrderedAsc,
                      boolean includeDeactivatedJobs, boolean fetchUserInfo )
                      throws ProcessingException ;
  /**
   * Retrieves output row data.
   *
   * @param status          Output status (Active, Error, etc.)
   * @param userName        User name. null to ignore this condition.
   * @param oid             Output id.
   * @param startIndex      Index of the first row to be initialized.
   * @param rowCount        Number of rows to retrieve.
   * @param isOrderedAsc    If true, order in ascending order of creation date
   *                        Else, order in descending order.
   * @return                Collection OutpuInfo of objects.
   */
  DataList getOutput( int[] jobId, int status, String userName,
                      String oid, String reportName, int startIndex, int rowCount,
                      String sortAttrib, boolean isOrderedAsc,
                      boolean includeDeactivatedJobs, boolean fetchUserInfo,
                      DataHandlerFilter filter)
                      throws ProcessingException ;

  /**
   * Retrieves all output into a DataList object.
   * For any user.
   *
   * @param jobId      Job ids.
   * @param userName   User name. Use null for no condition.
   * @param admin      Returns all jobs. User name ignored if set to true.
   * @param startIndex Start index of rows to fetch.
   * @param rowCount   Number of rows to fetch.
   */
  DataList getAllOutput( int[] jobId, String userName,
                         boolean admin,
                         int startIndex, int rowCount ) throws ProcessingException ;

  /**
   * Returns an input stream to the xml data of an entry.
   *
   * @param oid Output id.
   * @return Input stream to xml data of row id = oid.
   * @throws ProcessingException
   */
  InputStream getXMLData(int oid) throws ProcessingException ;

  /**
   * Returns an input stream to output data of an entry.
   *
   * @param oid Output id.
   * @return Input stream to document content of row id = oid.
   * @throws ProcessingException
   */
  InputStream getDocumentData(int oid)
    throws ProcessingException ;


  /**
   * Returns an input stream to output data of an entry.
   *
   * @param oid Output id.
   * @param download true if download, false otherwise.
   * @return Input stream to document content of row id = oid.
   * @throws ProcessingException
   */
  InputStream getDocumentData(int oid, boolean download)
    throws ProcessingException ;


  /**
   * Deletes the specified output.
   *
   * @param oid Output id.
   */
  void deleteOutput( int oid )
    throws ProcessingException ;

  // ------------------------------------------------------------------------
  // Subscription related methods
  // ------------------------------------------------------------------------

  /**
   * Add a subscriber to the job with the given id.
   *
   * @param jobId       Job id to add subscriber to.
   * @param jobName     The job name.
   * @param type        The subscriber type.
   * @param contextUser The context user.
   */
  void addSubscriber( int jobId, String jobName, char type, String contextUser )
    throws ProcessingException ;


  /**
   * Deletes a subscriber from the job with the given id.
   *
   * @param jobId         Job id to delete subscriber from.
   * @param subscriber_id The subscriber to remove.
   */
  void deleteSubscriber( int jobId, String subscriber_id )
    throws ProcessingException ;

}
