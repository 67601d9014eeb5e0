/*
 * Stores and reads scheduler jobs, job subscriptions and job outputs through TopLink, behind the
 * DataHandler interface. One server session, kept in a static field, is built on first use from
 * the scheduler database configuration. refreshServerSession rebuilds it when an operation hits a
 * DatabaseException caused by an SQLException, or a ValidationException. Each database operation
 * takes a client session from that server session, works through a unit of work or a query, and
 * releases the client session. Listings build TopLink expressions and page through a scrollable
 * cursor in queryJobs or queryOutput, mapping rows to JobInfo or OutputInfo. Property sets are
 * stored as serialized Properties bytes, flags as 'Y'/'N' characters, and payloads optionally as a
 * single-entry zip.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.resources.ResourceNotFoundException;
import oracle.apps.xdo.servlet.scheduler.DataHandler;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFilter;
import oracle.apps.xdo.servlet.scheduler.DataList;
import oracle.apps.xdo.servlet.scheduler.JobInfo;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.scheduler.Util;
import oracle.toplink.exceptions.DatabaseException;
import oracle.toplink.exceptions.ValidationException;
import oracle.toplink.expressions.Expression;
import oracle.toplink.expressions.ExpressionBuilder;
import oracle.toplink.queryframework.ReadAllQuery;
import oracle.toplink.queryframework.ReportQuery;
import oracle.toplink.queryframework.ScrollableCursor;
import oracle.toplink.queryframework.ScrollableCursorPolicy;
import oracle.toplink.sessions.DatabaseLogin;
import oracle.toplink.sessions.Session;
import oracle.toplink.sessions.UnitOfWork;
import oracle.toplink.threetier.ClientSession;
import oracle.toplink.threetier.Server;
import oracle.toplink.tools.sessionconfiguration.XMLSessionConfigLoader;
import oracle.toplink.tools.sessionmanagement.SessionManager;

import org.xml.sax.SAXException;

/**
 * Instances hold no state of their own; every instance shares the static server session, so all
 * handlers acquire client sessions from the same server session.
 */
public class ToplinkDataHandler implements DataHandler
{
  /**
   * Null until getServerSession first builds it; refreshServerSession overwrites it. Both methods
   * touch it only while holding the lock on ToplinkDataHandler.class, which all instances share,
   * unlike the instance monitor taken by their synchronized modifier.
   */
  static Server            sSession                     = null;
  /**
   * Names of optional pools in the session configuration; when a pool with the given name is
   * absent, createReadClientSession and createWriteClientSession fall back to the server session's
   * default client session.
   */
  static final String      READ_CONNECTION_POOL_NAME    = "read-pool";
  static final String      WRITE_CONNECTION_POOL_NAME   = "write-pool";
  /**
   * Compared with the datasource login's driver class name in queryJobs and queryOutput to decide
   * whether the cursor gets a scroll-sensitive result set type.
   */
  static final String      SQL_SERVER_2005_DRIVER       = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
  /**
   * Passed to ReadAllQuery.setQueryTimeout when TOPLINK_QUERY_TIMEOUT is unset, unparsable or not
   * positive.
   */
  private static final int DEFAULT_QUERY_TIMEOUT        = 15000;
  
  /**
   * Reads TOPLINK_QUERY_TIMEOUT from GlobalContext on every call, so a changed property takes
   * effect on the next query. Examples: "30" yields 30; "0", "-5" and "abc" all leave i at zero or
   * below and yield 15000; an absent property also yields 15000.
   */
  private static int getQueryTimeout()
    {
      int i=-1;
      if(GlobalContext.getProperty( "TOPLINK_QUERY_TIMEOUT" )!=null)
      {
        try
                 {
                   i = Integer.parseInt( GlobalContext.getProperty( "TOPLINK_QUERY_TIMEOUT" ) );
        }catch(NumberFormatException e)
                 {
                   // A malformed number is treated like an absent property rather than failing the
                   // query.
                   i = -1;
        }

      }
      if(i>0)
        return i;
      else
        return DEFAULT_QUERY_TIMEOUT;
    }

  /**
   * Guards the order-by names that the listing methods pass to getField, which uses them as raw
   * column names in the generated SQL. The whole string must be a letter or underscore followed by
   * letters, digits, underscore, dollar or hash. For example, "JOB_ID" passes, while "JOB_ID DESC"
   * and "1COL" are rejected with a ProcessingException wrapping IllegalArgumentException. A null
   * column would throw NullPointerException, but each caller checks for null before calling.
   */
  private static void checkOrderByColumn( String column ) throws ProcessingException
    {
      if( !column.matches( "[A-Za-z_][A-Za-z0-9_$#]*" ) )
        throw new ProcessingException( new IllegalArgumentException( "Invalid order by column: " + column ) );
    }

  /**
   * Builds the shared server session on the first call and returns the stored one afterwards. The
   * configuration is copied into a temporary file by ToplinkConfigUtil.decryptPasswordAndWrite,
   * then loaded through SessionManager under the session name xmlp with a ToplinkClassLoader. The
   * temporary file is handed back to TemporaryStorage whether loading succeeds or fails.
   */
  private synchronized Server getServerSession() throws ProcessingException
    {

      // The class lock, not the instance monitor, is what serializes construction across all
      // handler instances that share sSession.
      synchronized( ToplinkDataHandler.class )
      {
      if(sSession==null)
             {
               InputStream in = null;
               OutputStream out = null;
               File tmpfile = null;
               try
               {
                 tmpfile = TemporaryStorage.getFile();
                 Logger.log("Tmp file for toplink session xml : "+tmpfile, 1);
                 out = new BufferedOutputStream( new FileOutputStream( tmpfile ) );

                 // The class loader wraps this class's loader and is given the temporary file's
                 // directory as a search path, while XMLSessionConfigLoader below receives only
                 // the file name.
                 ToplinkClassLoader cl = new ToplinkClassLoader( this.getClass().getClassLoader() );

                 cl.addSearchPath(tmpfile.getParent());

                 in = GlobalContext.getConfigProvider().getConfigInputStream( "Scheduler/database-config.xml" );

                 ToplinkConfigUtil.decryptPasswordAndWrite( in, out );
                 // The stream is flushed, closed and nulled before the session is loaded, so the
                 // file is complete when read and the finally block does not close it a second
                 // time.
                 out.flush();
                 out.close();
                 out = null;

                 // A runtime exception from getSession is not caught here, so it propagates
                 // unwrapped and sSession stays null; the next call starts the whole build again.
                 sSession = (Server)SessionManager.getManager().getSession( new XMLSessionConfigLoader( tmpfile.getName() ), "xmlp", cl, true, false, true );

                 // Releasing the file here and nulling the variable keeps the finally block from
                 // releasing it twice; the finally block releases it only when an exception
                 // skipped this line.
                 TemporaryStorage.close(tmpfile);
                 tmpfile = null;
                 
               } catch( ResourceNotFoundException e )
               {
                 throw new ProcessingException( e );
               } catch( IOException e1 )
               {
                 throw new ProcessingException( e1 );
               } catch( SAXException e2 )
               {
                 throw new ProcessingException( e2 );
               } finally
               {
                 if( out != null )
                 {
                   try
                   {
                     out.close();
                   } catch( Exception e )
                   {
                     // nothing to do
                   }
                 }//end if
                 if( in != null )
                 {
                   try
                   {
                     in.close();
                   } catch( Exception e )
                   {
                     // nothing to do
                   }
                 }//end if
                 
                 if(tmpfile != null )
                 {
                   try
                   {
                     TemporaryStorage.close(tmpfile);
                   } catch(Exception e)
                   {
                     // nothing to do
                   }
                 }//end if
                 out = null;
                 in = null;
                 tmpfile = null;
               }
             }
      return sSession;
      }
    }

  /**
   * Re-reads the configuration into a new temporary file and asks SessionManager again for the
   * xmlp session, storing the result in sSession and returning it. It follows the same steps as
   * getServerSession but runs even when sSession is already set. It is the call made by the
   * reconnect branches after a connection-type failure.
   */
  public synchronized Server refreshServerSession() throws ProcessingException
    {
      synchronized( ToplinkDataHandler.class )
      {

      InputStream in = null;
      OutputStream out = null;
      File tmpfile = null;
      try
      {
          tmpfile = TemporaryStorage.getFile();
          Logger.log("Tmp file for toplink session xml : "+tmpfile, 1);
          out = new BufferedOutputStream( new FileOutputStream( tmpfile ) );

          ToplinkClassLoader cl = new ToplinkClassLoader( this.getClass().getClassLoader() );

          cl.addSearchPath(tmpfile.getParent());

          in = GlobalContext.getConfigProvider().getConfigInputStream( "Scheduler/database-config.xml" );

          ToplinkConfigUtil.decryptPasswordAndWrite( in, out );
          out.flush();
          out.close();
          out = null;
          
          // A second attempt with identical arguments is made at once if the first getSession call
          // throws anything. If that also throws, the exception reaches the catch-all below, where
          // it is logged and wrapped in ProcessingException.
          try{
            sSession = (Server)SessionManager.getManager().getSession( new XMLSessionConfigLoader( tmpfile.getName() ), "xmlp", cl, true, false, true );
          }catch(Exception e){
            sSession = (Server)SessionManager.getManager().getSession( new XMLSessionConfigLoader( tmpfile.getName() ), "xmlp", cl, true, false, true );
          }

          TemporaryStorage.close(tmpfile);
          tmpfile = null;
          
        } catch( ResourceNotFoundException e )
        {
          throw new ProcessingException( e );
        } catch( IOException e1 )
        {
          throw new ProcessingException( e1 );
        } catch( SAXException e2 )
        {
          throw new ProcessingException( e2 );
        } catch(Exception e3)
        {
          Logger.log(e3);
          throw new ProcessingException( e3 );
        }finally
        {
          if( out != null )
          {
            try
            {
              out.close();
            } catch( Exception e )
            {
              // nothing to do
            }
          }//end if
          if( in != null )
          {
            try
            {
              in.close();
            } catch( Exception e )
            {
              // nothing to do
            }
          }//end if
          
          if(tmpfile != null )
          {
            try
            {
              TemporaryStorage.close(tmpfile);
            } catch(Exception e)
            {
              // nothing to do
            }
          }//end if
          out = null;
          in = null;
          tmpfile = null;
        }
      return sSession;
      }
    }
 

  /**
   * Wraps b as the single entry data.out of an in-memory zip archive; getXMLData and
   * getDocumentData read such data back by opening a ZipInputStream and moving to its first entry.
   * Returns null when writing fails with IOException or the JVM runs out of memory, and
   * insertOutput and updateOutput store that result as the payload.
   */
  public static byte[] zip( byte[] b )
    {
      ByteArrayOutputStream out = null;
      ZipOutputStream zout = null;
      try
      {
        out = new ByteArrayOutputStream();
        zout = new ZipOutputStream( out );
        zout.putNextEntry( new ZipEntry( "data.out" ) );
        zout.write( b );
        zout.closeEntry();
        zout.finish();
        zout.flush();
        zout.close();
      } catch( IOException e )
      {
        out = null;
        zout = null;
      }catch(OutOfMemoryError err)
      {
    	out = null;
    	zout= null;
        Logger.log("Out Of memory exception raised, while saving the Data",4);
      }

      // out is nulled in both catch blocks, so reaching this test with a non-null out means every
      // write step completed.
      if( out != null )
        return out.toByteArray();

      return null;
    }

  /**
   * Serializes pr with Properties.store into the bytes kept in the job and output columns;
   * deserializeProperties reverses it. A null Properties, or an IOException from store, yields
   * null, so a missing parameter set is stored as a null column.
   */
  public static byte[] serializeProperties( Properties pr )
    {
      ByteArrayOutputStream sout = null;
      try
      {
        if( pr != null )
        {
          sout = new ByteArrayOutputStream();
          pr.store( sout, null );
          sout.close();
          return sout.toByteArray();
        }
      } catch( IOException e )
      {
        return null;
      }finally{
        if( sout != null)
             {
               try
               {
                 sout.close();
               }
               catch(Exception e){}
               finally
               {
                  sout = null;
               }
             }
      }

      return null;


    }

  /**
   * Rebuilds a Properties object with Properties.load from bytes written by serializeProperties.
   * Null data yields null rather than an empty Properties, and an IOException also yields null;
   * getJobInfo and getOutputInfo call it only for non-null columns.
   */
  public static Properties deserializeProperties( byte[] data )
    {
      ByteArrayInputStream in = null;
      Properties pr = null;
      try
      {
        if( data != null )
        {
          in = new ByteArrayInputStream( data );
          pr = new Properties();
          pr.load( in );
          in.close();
          in = null;
        }
        return pr;
      } catch( IOException e )
      {
        return null;
      }finally
      {
        if( in != null )
           {
              try
              {
                 in.close();
              }
              catch(Exception e){}
              finally
              {
                 in = null;
              }
           }
      }
    }

  /**
   * Encodes flags as the characters 'Y' and 'N' used by the job and output columns and by query
   * expressions such as deleted = 'N' and sharedOption = 'Y'.
   */
  static Character toCharacter( boolean b )
    {
      if( b )
        return new Character( 'Y' );
      else
        return new Character( 'N' );

    }

  /**
   * Only 'Y' maps to true; 'N' and any other character map to false. A null argument throws
   * NullPointerException from charValue.
   */
  static boolean toBoolean( Character c )
    {
      if( c.charValue() == 'Y' )
        return true;
      else
        return false;

    }

  /**
   * Drains in into memory with an 8192-byte buffer until read returns -1, without closing in.
   * Returns null on IOException or OutOfMemoryError. For example, a 20000-byte stream read in full
   * buffers arrives as 8192, 8192 and 3616 bytes and is returned as one 20000-byte array.
   */
  static byte[] toByteArray( InputStream in )
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream( 8192 );
      try
      {
        byte[] b = new byte[1024 * 8];
        int len = 0;
        while( ( len = in.read( b ) ) != -1 )
        {
          out.write( b, 0, len );
        }
        out.flush();
        out.close();

      } catch( IOException e )
      {
        return null;
      }catch(OutOfMemoryError err)
      {
        Logger.log("Out Of memory exception raised, while saving the Data",4);
        return null;  
      }
      return out.toByteArray();
    }

  /**
   * Returns a client session from the server session's default pool and logs the default write and
   * read pool sizes without a logger level check. The repeated getServerSession calls return the
   * same static session once it exists; only the first call can build it.
   */
  public Session createSession() throws ProcessingException
    {
        
     ClientSession clientSession = getServerSession().acquireClientSession();
     Logger.log("Default write connection pool max:"+getServerSession().getDefaultConnectionPool().getMaxNumberOfConnections()+", min:"+getServerSession().getDefaultConnectionPool().getMinNumberOfConnections()+", total:"+getServerSession().getDefaultConnectionPool().getTotalNumberOfConnections()+", available:"+getServerSession().getDefaultConnectionPool().getConnectionsAvailable().size(), 1);
     Logger.log("Default read connection pool max:"+getServerSession().getReadConnectionPool().getMaxNumberOfConnections()+", min:"+getServerSession().getReadConnectionPool().getMinNumberOfConnections()+", total:"+getServerSession().getReadConnectionPool().getTotalNumberOfConnections()+", available:"+getServerSession().getReadConnectionPool().getConnectionsAvailable().size(), 1);
     
     return clientSession;
    }

  /**
   * Prefers the pool named read-pool when the server session defines it, otherwise takes a default
   * client session. Pool statistics are built and logged only when Logger.isEnabled(1) is true.
   */
  public Session createReadClientSession() throws ProcessingException
    {
      ClientSession s = null;
      if (getServerSession().getConnectionPool(READ_CONNECTION_POOL_NAME) != null) {
          s = getServerSession().acquireClientSession(READ_CONNECTION_POOL_NAME);
          if (Logger.isEnabled(1)) {
            Logger.log("Read connection pool max:"+getServerSession().getConnectionPool(READ_CONNECTION_POOL_NAME).getMaxNumberOfConnections()+", min:"+getServerSession().getConnectionPool(READ_CONNECTION_POOL_NAME).getMinNumberOfConnections()+", total:"+getServerSession().getConnectionPool(READ_CONNECTION_POOL_NAME).getTotalNumberOfConnections()+", available:"+getServerSession().getConnectionPool(READ_CONNECTION_POOL_NAME).getConnectionsAvailable().size(), 1);
          }
      } else {
          s = getServerSession().acquireClientSession();
          if (Logger.isEnabled(1)) {
            Logger.log("Default read connection pool max:"+getServerSession().getReadConnectionPool().getMaxNumberOfConnections()+", min:"+getServerSession().getReadConnectionPool().getMinNumberOfConnections()+", total:"+getServerSession().getReadConnectionPool().getTotalNumberOfConnections()+", available:"+getServerSession().getReadConnectionPool().getConnectionsAvailable().size(), 1);
          }
      }
      return s;
    }

  /**
   * Makes the same choice as createReadClientSession, but for write-pool. Every insert, update,
   * delete and subscriber change here gets its session from this method, and so do the reconnect
   * branches of the read paths.
   */
  public Session createWriteClientSession() throws ProcessingException
    {
      ClientSession s = null;
      if (getServerSession().getConnectionPool(WRITE_CONNECTION_POOL_NAME) != null) {
          s = getServerSession().acquireClientSession(WRITE_CONNECTION_POOL_NAME);
          if (Logger.isEnabled(1)) {
            Logger.log("Write connection pool max:"+getServerSession().getConnectionPool(WRITE_CONNECTION_POOL_NAME).getMaxNumberOfConnections()+", min:"+getServerSession().getConnectionPool(WRITE_CONNECTION_POOL_NAME).getMinNumberOfConnections()+", total:"+getServerSession().getConnectionPool(WRITE_CONNECTION_POOL_NAME).getTotalNumberOfConnections()+", available:"+getServerSession().getConnectionPool(WRITE_CONNECTION_POOL_NAME).getConnectionsAvailable().size(), 1);
          }
      } else {
          s = getServerSession().acquireClientSession();
          if (Logger.isEnabled(1)) {
            Logger.log("Default write connection pool max:"+getServerSession().getDefaultConnectionPool().getMaxNumberOfConnections()+", min:"+getServerSession().getDefaultConnectionPool().getMinNumberOfConnections()+", total:"+getServerSession().getDefaultConnectionPool().getTotalNumberOfConnections()+", available:"+getServerSession().getDefaultConnectionPool().getConnectionsAvailable().size(), 1);
          }
      }
      return s;
    }

  /**
   * Releases a client session obtained from one of the create methods. The cast means any Session
   * that is not a ClientSession throws ClassCastException. Several callers null their own
   * reference afterwards, so a finally block does not release the same session again.
   */
  public void terminateSession( Session pSession )
    {
      Logger.log( "ToplinkDataHandler.terminateSession() : releasing the session.",
                  1 );
      ((ClientSession)pSession).release();
    }

  /**
   * Closes the cursor and releases the session that a query left open, either may be null.
   */
  private void closeAndRelease( ScrollableCursor cursor, Session session )
    {
      if( cursor != null )
      {
        try
        {
          cursor.close();
        } catch( Exception e )
        {
          // nothing to do
        }
      }
      // queryJobs and queryOutput null their session after a normal release, so this releases it
      // only when an exception left it held.
      if( session != null )
        this.terminateSession(session);
    }

  /**
   * Creates a job row and one subscription for the job's owner in a single unit of work, then
   * copies the generated job id and the creation time back into info. The owner subscription is
   * the row getJobs matches when no username is given, since that query requires the subscriber to
   * equal the job owner.
   */
  public void insertJob( JobInfo info ) throws ProcessingException
    {
      Session session = null;
      try
      {
        session = createWriteClientSession();
        
        // Changes are made on the copy returned by registerObject, not on jobO, so that commit
        // writes them.
        UnitOfWork uow = session.acquireUnitOfWork();

        XmlpSchedJob jobO = new XmlpSchedJob();

        XmlpSchedJob job = (XmlpSchedJob)uow.registerObject( jobO );
        job.setDeliveryDescription( info.getDeliveryDescription() );
        job.setDeliveryParameters( serializeProperties( info.getDeliveryParameters() ) );
        if( info.getEndDate() != null )
          job.setEndDate( new Timestamp( info.getEndDate().getTime() ) );
        job.setJobGroup( info.getJobGroup() );
        job.setLocale( info.getLocale() );
        job.setReportParameters( serializeProperties( info.getReportParameters() ) );
        job.setReportUrl( info.getReportURL() );
        job.setRunType( new Character( info.getRunType() ) );
        job.setScheduleDescription( info.getScheduleDescription() );
        job.setScheduleParameters( serializeProperties( info.getScheduleParameters() ) );
        // Unlike the end date, a start date is required: getStartDate().getTime() on null throws,
        // and the outer catch wraps that in ProcessingException.
        job.setStartDate( new Timestamp( info.getStartDate().getTime() ) );
        job.setUserDescription( info.getUserDescription() );
        job.setUserJobName( info.getUserJobName() );
        job.setXschurl( info.getXschurl() );
        job.setOwner( info.getOwner() );
        job.setIssuer( info.getIssuer() );
        job.setBursting( toCharacter( info.isBursting() ) );
        if( info.getBurstingParameters() != null )
          job.setBurstingParameters( serializeProperties( info.getBurstingParameters() ) );

        // The same Date feeds the job's created column, the subscription's created column and
        // info, so all three carry the same instant.
        info.setDateCreated( new Date() );

        job.setCreated( new Timestamp( info.getDateCreated().getTime() ) );
        job.setSharedOption( toCharacter( info.isShared() ) );


        XmlpSchedSubscription sbsc = new XmlpSchedSubscription();
        sbsc.setCreated( new Timestamp( info.getDateCreated().getTime() ) );
        sbsc.setSubscriber( info.getOwner() );
        try{
          // The subscription is attached to the job through addXmlpSchedSubscription and is
          // committed together with it in one unit of work.
          job.addXmlpSchedSubscription( sbsc );
          uow.commit();
          uow.release();
        }catch(RuntimeException exception)
        {
           // Only a DatabaseException whose internal exception is an SQLException, or any
           // ValidationException, leads to the reconnect branch; the same test guards the
           // reconnect branches of the other methods.
           if (exception instanceof DatabaseException || exception instanceof ValidationException)
           {
               DatabaseException dbex=(exception instanceof DatabaseException)?(DatabaseException)exception:null;
                         
               if((dbex!=null && dbex.getInternalException() instanceof SQLException) || exception instanceof ValidationException)  
               {
                     //reconnect and retry
                   if(dbex!=null)
                     dbex.getAccessor().reestablishConnection(dbex.getSession());
                   uow.release();
                   this.terminateSession(session);
                   // After the failed unit of work and client session are released and sSession is
                   // reloaded, the whole job and subscription are rebuilt on a fresh session,
                   // because the earlier copy belongs to the released unit of work. A second
                   // failure in this block is not retried; it propagates to the outer catch.
                   refreshServerSession();
                   
                   session = createWriteClientSession();
                   
                   uow = session.acquireUnitOfWork();

                   jobO = new XmlpSchedJob();

                   job = (XmlpSchedJob)uow.registerObject( jobO );
                   job.setDeliveryDescription( info.getDeliveryDescription() );
                   job.setDeliveryParameters( serializeProperties( info.getDeliveryParameters() ) );
                   if( info.getEndDate() != null )
                     job.setEndDate( new Timestamp( info.getEndDate().getTime() ) );
                   job.setJobGroup( info.getJobGroup() );
                   job.setLocale( info.getLocale() );
                   job.setReportParameters( serializeProperties( info.getReportParameters() ) );
                   job.setReportUrl( info.getReportURL() );
                   job.setRunType( new Character( info.getRunType() ) );
                   job.setScheduleDescription( info.getScheduleDescription() );
                   job.setScheduleParameters( serializeProperties( info.getScheduleParameters() ) );
                   job.setStartDate( new Timestamp( info.getStartDate().getTime() ) );
                   job.setUserDescription( info.getUserDescription() );
                   job.setUserJobName( info.getUserJobName() );
                   job.setXschurl( info.getXschurl() );
                   job.setOwner( info.getOwner() );
                   job.setIssuer( info.getIssuer() );
                   job.setBursting( toCharacter( info.isBursting() ) );
                   if( info.getBurstingParameters() != null )
                     job.setBurstingParameters( serializeProperties( info.getBurstingParameters() ) );

                   // The creation time is taken again here, so info reports the time of the
                   // successful attempt.
                   info.setDateCreated( new Date() );

                   job.setCreated( new Timestamp( info.getDateCreated().getTime() ) );
                   job.setSharedOption( toCharacter( info.isShared() ) );

                   sbsc = new XmlpSchedSubscription();
                   sbsc.setCreated( new Timestamp( info.getDateCreated().getTime() ) );
                   sbsc.setSubscriber( info.getOwner() );
                   job.addXmlpSchedSubscription( sbsc );
                   uow.commit();
                   uow.release();
                  
               }
          }

        }

        // The job id is read from the registered copy only after commit has written the row, and
        // is narrowed to int by intValue.
        info.setJobId( job.getJobId().intValue() );
        this.terminateSession(session);
        session = null;
      } catch( Exception e )
      {
        if( e instanceof ProcessingException )
          throw (ProcessingException)e;
        throw new ProcessingException( e );
      }

    }

  /**
   * Adds an output row under an existing job and writes the availability flags and generated
   * output id back into info. The XML and document payloads are stored as byte arrays, zipped when
   * info asks for compression. A connection-type failure is not retried in place. The first time,
   * it releases the session, refreshes the server session, sets info's resubmit flag and returns
   * without storing anything; when resubmit is already set, it throws instead.
   */
  public void insertOutput( OutputInfo info, InputStream xmlData, InputStream documentData )
    throws ProcessingException
    {

      try
      {

        Logger.log("InsertOutput....",1);
        Session session = createWriteClientSession();
        
        XmlpSchedJob job0=null;
        try
        {
           // The job is read through the client session and then registered, so the new output is
           // attached to the unit-of-work copy and committed with it.
           job0 = (XmlpSchedJob)session.readObject( XmlpSchedJob.class,
                                                        new ExpressionBuilder().get( "jobId" ).equal(info.getJobId()));
           UnitOfWork uow = session.acquireUnitOfWork();

           XmlpSchedJob job = (XmlpSchedJob)uow.registerObject( job0 );

           XmlpSchedOutput out = new XmlpSchedOutput();

           out.setCreated( new Timestamp( System.currentTimeMillis() ) );

           // Compression applies only to the bytes read from the stream; the compressed flag
           // stored alongside tells getDocumentData whether to unzip.
           if( documentData != null )
           {
            if( info.isDocumentDataCompressed() )
              out.setDocumentData( zip( toByteArray( documentData ) ) );
            else
              out.setDocumentData( toByteArray( documentData ) );
            info.setDocumentDataAvailable( true );
           } else
            info.setDocumentDataAvailable( false );

           out.setDocumentDataAvailable( toCharacter( info.isDocumentDataAvailable() ) );
           out.setDocumentDataCompressed( toCharacter( info.isDocumentDataCompressed() ) );
           out.setDocumentDataContentType( info.getDocumentDataContentType() );
           out.setMessage( serializeProperties( info.getMessage() ) );
           out.setStatus( new Character( info.getStatus() ) );
           out.setStatusDetail( serializeProperties( info.getStatusDetail() ) );
           if( xmlData != null )
           {
            // When xmlData cannot be read into memory, toByteArray returns null and the output is
            // stored without XML, flagged as not available.
            byte[] b = toByteArray( xmlData );

            if( b != null )
              {
                if( info.isXMLDataCompressed() ) 
                  {

                    b = zip(b);
                    out.setXmlData( b );
        
                  } 
                else
                  out.setXmlData( b );

                info.setXMLDataAvailable( true );
              } 
            else
              info.setXMLDataAvailable( false );

           } else
            info.setXMLDataAvailable( false );

           out.setXmlDataAvailable( toCharacter( info.isXMLDataAvailable() ) );
           out.setXmlDataCompressed( toCharacter( info.isXMLDataCompressed() ) );
           out.setXmlDataContentType( info.getXMLDataContentType() );
           // New outputs start as not deleted, which is the condition getOutput and getAllOutput
           // filter on.
           out.setDeleted( toCharacter(false) );
           job.addXmlpSchedOutput( out );
           uow.commit();
           uow.release();
           // The output id is set on info only after commit, once the new row has been written.
           info.setOutputId( out.getOutputId().intValue() );
 
          }catch(RuntimeException exception)
          {
             if (exception instanceof DatabaseException || exception instanceof ValidationException)
             {
               DatabaseException dbex=(exception instanceof DatabaseException)?(DatabaseException)exception:null;
                           
               if((dbex!=null && dbex.getInternalException() instanceof SQLException) || exception instanceof ValidationException)  
               {

                 Logger.log(exception.getMessage(), 1);
                 // The resubmit flag limits the soft retry to one round: the first failure sets it
                 // and returns normally, and a failure while it is set throws.
                 if(info.isResubmit())
                     throw new ProcessingException(exception);
                 else
                 {
                     //reconnect
                     this.terminateSession(session);
                     refreshServerSession();
                     Logger.log("Terminate the current job due to DB Connection issue...", 1);
                     info.setResubmit(true);
                     return;
                 }
               }
            }
             // Runtime exceptions outside the connection-type cases are rethrown here and wrapped
             // by the outer catch.
             throw exception;
           }

        // A successful insert clears the flag, so a later failure again gets one resubmission.
        info.setResubmit(false);
        this.terminateSession(session);
        session = null;
      } catch( Exception e )
      {
        if( e instanceof ProcessingException )
          throw (ProcessingException)e;
        throw new ProcessingException( e );
      }
    }

  /**
   * Overwrites an existing output's payloads, content types, status and message, and stamps its
   * last-updated time. The row is found by outputId, with one reconnect and reread after a
   * connection-type failure. The message is always replaced, so a null message in info clears it.
   * statusDetail is replaced only when info carries one.
   */
  public void updateOutput( OutputInfo info, InputStream xmlData,
                            InputStream documentData ) throws ProcessingException
    {
      try
      {
        Session session = createWriteClientSession();
        

        XmlpSchedOutput result = null;
        try{
          result = (XmlpSchedOutput)session.readObject( XmlpSchedOutput.class,
                                                            new ExpressionBuilder().get( "outputId" ).equal(info.getOutputId()));
        }catch(RuntimeException exception)
        {
           if (exception instanceof DatabaseException|| exception instanceof ValidationException)
           {
               DatabaseException dbex=(exception instanceof DatabaseException)?(DatabaseException)exception:null;
                         
               if((dbex!=null && dbex.getInternalException() instanceof SQLException) || exception instanceof ValidationException)  
               {
                 
                 this.terminateSession(session);
                 refreshServerSession();
                 
                 session = createWriteClientSession();
                 
                 result = (XmlpSchedOutput)session.readObject( XmlpSchedOutput.class,
                                                            new ExpressionBuilder().get( "outputId" ).equal(info.getOutputId()));
               }
          }
        }
        UnitOfWork uow = session.acquireUnitOfWork();

        XmlpSchedOutput out = (XmlpSchedOutput)uow.registerObject( result );

        // A payload not supplied in this call is marked unavailable; its old bytes stay in the
        // column, but getDocumentData and getXMLData ignore them once the available flag is N.
        if( documentData != null )
        {
          if( info.isDocumentDataCompressed() ) 
              out.setDocumentData( zip( toByteArray( documentData ) ));   
          else
            out.setDocumentData( toByteArray( documentData ) );
          info.setDocumentDataAvailable( true );
        } else
          info.setDocumentDataAvailable( false );

        out.setDocumentDataAvailable( toCharacter( info.isDocumentDataAvailable() ) );
        out.setDocumentDataCompressed( toCharacter( info.isDocumentDataCompressed() ) );
        out.setDocumentDataContentType( info.getDocumentDataContentType() );
        out.setLastUpdated( new Timestamp( System.currentTimeMillis() ) );
        out.setMessage( serializeProperties( info.getMessage() ) );
        out.setStatus( new Character( info.getStatus() ) );

        if( info.getStatusDetail() != null )
          out.setStatusDetail( serializeProperties( info.getStatusDetail() ) );

        if( xmlData != null )
        {
          byte[] b = toByteArray( xmlData );

          if( b != null )
          {
            if( info.isXMLDataCompressed() ) 
              out.setXmlData( zip( b ) );  
            else
              out.setXmlData( b );

            info.setXMLDataAvailable( true );
          } else
            info.setXMLDataAvailable( false );
        } else
          info.setXMLDataAvailable( false );

        out.setXmlDataAvailable( toCharacter( info.isXMLDataAvailable() ) );
        out.setXmlDataCompressed( toCharacter( info.isXMLDataCompressed() ) );
        out.setXmlDataContentType( info.getXMLDataContentType() );

        uow.commit();
        uow.release();
        this.terminateSession(session);
        session = null;
      } catch( Exception e )
      {
        if( e instanceof ProcessingException )
          throw (ProcessingException)e;
        throw new ProcessingException( e );
      }
    }

  /**
   * Lists jobs with both public and private searching enabled; see the nine-argument form.
   */
  public DataList getJobs( int[] jobIds, String reportURL, String username, int idx,
                           int cnt, final String orderByColumn,
                           final boolean isAscendant ) throws ProcessingException
    {
      
      return getJobs( jobIds, reportURL, username, idx, cnt, orderByColumn,
            isAscendant, true, true );
    }

  /**
   * Builds the selection over job subscriptions and hands it to queryJobs for paging. The
   * condition is exp1 AND (exp2 OR exp3): exp1 holds the optional job-id and report filters, exp2
   * selects subscriptions of username (or owner subscriptions when username is null), and exp3
   * selects shared jobs when searchPublicJobs is set. For example, username u with both flags true
   * matches rows subscribed by u plus every row of a shared job.
   */
  public DataList getJobs( int[] jobIds, String reportURL, String username, int idx,
                           int cnt, final String orderByColumn, final boolean isAscendant, 
                           boolean searchPublicJobs, boolean searchPrivateJobs ) throws ProcessingException
    {

      Logger.log( "ToplinkDataHandler.getJobs() : called.", 1 );
      Logger.log( "ToplinkDataHandler.getJobs() : obtaining client session.",
                  1 );
      // The read session is released at once; its effect here is that the server session gets
      // built, so configuration errors surface before the query is assembled.
      Session session = createReadClientSession();
      this.terminateSession(session);
      
      DataList list = new DataList();
      JobInfo info = null;
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression exp = null;
      Expression exp1 = null;
      Expression exp2 = null;
      Expression exp3 = null;
      // An empty jobIds array is treated like null, so no id filter is added.
      if( jobIds != null && jobIds.length > 0 )
      {
        exp1 = builder.get( "xmlpSchedJob" ).get( "jobId" ).in( jobIds );
      }

      if( reportURL != null )
      {
        if( exp1 != null )
          exp1 = exp1.and( builder.get( "xmlpSchedJob" ).get( "reportUrl" ).equal(
              reportURL ) );
        else
          exp1 = builder.get( "xmlpSchedJob" ).get( "reportUrl" ).equal( reportURL );

      }

      if( username != null )
      {
        if( exp2 == null )
          exp2 = builder.get( "subscriber" ).equal( username );
        else
          exp2 = exp2.and( builder.get( "subscriber" ).equal( username ) );
      } else
      {
        // Without a username, matching the subscriber to the job owner picks each job's owner
        // subscription, the one insertJob creates, rather than every subscription of the job.
        if( exp2 == null )
          exp2 = builder.get( "subscriber" ).equal( builder.get( "xmlpSchedJob" ).get( "owner" ) );
        else
          exp2 = exp2.and( builder.get( "subscriber" ).equal(
              builder.get( "xmlpSchedJob" ).get( "owner" ) ) );
      }
      
      // When private searching is off, the user's own rows are also narrowed to shared jobs.
      if (!searchPrivateJobs)
          exp2 = exp2.and(builder.get("xmlpSchedJob").get("sharedOption").equal('Y'));

      if (searchPublicJobs)
      {
          exp3 = builder.get("xmlpSchedJob").get("sharedOption").equal('Y');
      }
              
      if (exp1 == null)
      {
          if (exp3==null)
              exp = exp2;
          else
              exp = exp2.or(exp3);
      }else
      {
          if (exp3==null)
              exp = exp1.and(exp2);
          else
              exp = exp1.and(exp2.or(exp3));
      }
      
      Expression ord = null;

      // The default order is the job table's JOB_ID column, highest first; a caller-supplied name
      // is validated and is likewise read from the job table.
      if( orderByColumn == null )
      {
        ord = builder.get( "xmlpSchedJob" ).getField( "JOB_ID" ).descending();

      } else
      {
        checkOrderByColumn( orderByColumn );
        ord = builder.get( "xmlpSchedJob" ).getField( orderByColumn );

        if( isAscendant )
          ord = ord.ascending();
        else
          ord = ord.descending();
      }

      
      return queryJobs( exp, ord, idx, cnt );
    } //end getJobs

  /**
   * Runs a paged ReadAllQuery over XmlpSchedSubscription rows with a scrollable cursor and maps
   * each row to JobInfo. A null condition selects all subscriptions. cnt caps the rows returned,
   * and the total row count is recorded on the list as its maximum data size.
   */
  private DataList queryJobs( Expression condition, Expression orderBy, int idx,
                              int cnt ) throws ProcessingException
    {

      Session session = null;
      ScrollableCursor cursor = null;
      try
      {
      session = createReadClientSession();
      
      DataList list = new DataList();

      ReadAllQuery q = null;

      if (condition==null)
        q = new ReadAllQuery( XmlpSchedSubscription.class);
      else
        q = new ReadAllQuery( XmlpSchedSubscription.class, condition );

      q.addOrdering( orderBy );

      // the SQL Server 2005 driver gets an explicit scroll-sensitive cursor policy
      if(SQL_SERVER_2005_DRIVER.equals(((DatabaseLogin)session.getDatasourceLogin()).getDriverClassName()))
      {
          ScrollableCursorPolicy policy = new ScrollableCursorPolicy();
          policy.setResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE);
          q.useScrollableCursor(policy);
      }
      else
          q.useScrollableCursor();
      // The timeout is read for each query from getQueryTimeout.
      q.setQueryTimeout(getQueryTimeout());

      Logger.log("ToplinkDataHandler.queryJobs() : calling executeQuery().", 1);
      cursor = null;
      try
      {
        // One reconnect is tried for connection-type failures. The session is released and nulled
        // so the finally block does not release it again, the server session is refreshed, and the
        // query runs on a session from createWriteClientSession.
        cursor = (ScrollableCursor)session.executeQuery( q );
      }catch(RuntimeException exception)
      {
         if (exception instanceof DatabaseException|| exception instanceof ValidationException)
         {
             DatabaseException dbex=(exception instanceof DatabaseException)?(DatabaseException)exception:null;
                       
             if((dbex!=null && dbex.getInternalException() instanceof SQLException) || exception instanceof ValidationException)  
             { 
               this.terminateSession(session);
               session = null;
               refreshServerSession();

               session = createWriteClientSession();

               cursor = (ScrollableCursor)session.executeQuery( q );

             }
        }
      }
        
      Logger.log("ToplinkDataHandler.queryJobs() : finished calling executeQuery().", 1);

      XmlpSchedSubscription job = null;

      // The caller's idx is shifted down by one before absolute positions the cursor; if absolute
      // reports no row at that position, the list is returned empty, with no maximum size set.
      idx--;

      if( cursor.absolute( idx ) )
      {
        while( cursor.hasNext() )
        {
          job = (XmlpSchedSubscription)cursor.next();
          list.add( getJobInfo( job ) );
          // cnt is compared after each add, so a cnt of zero or below never matches and the loop
          // reads to the end of the cursor; a cnt of 10 returns at most 10 rows.
          if( list.size() == cnt )
            break;
        }
             // Jumping to the last row gives the total number of matching rows through
             // getPosition, however many rows were collected.
             if(cursor.last()) {
                list.setMaxDataSize(cursor.getPosition());
             }      

      }

      cursor.close();
      cursor = null;

      this.terminateSession(session);
      // Nulling cursor and session after a normal close keeps closeAndRelease in the finally block
      // from closing or releasing them again; after an exception they are still set and get
      // cleaned up there.
      session = null;

      return list;
    } catch( Exception e )
    {
      if( e instanceof ProcessingException )
        throw (ProcessingException)e;
      throw new ProcessingException( e );
    } finally
    {
      closeAndRelease( cursor, session );
    }

    }


  /**
   * Copies the subscribed job's fields into a new JobInfo; username and owner both come from the
   * job's owner, not from the subscription's subscriber. Stored Properties columns are
   * deserialized only when present, and runType is copied only when not null, otherwise JobInfo
   * keeps its own default.
   */
  static JobInfo getJobInfo( XmlpSchedSubscription job )
    {
      JobInfo info = new JobInfo();
      info.setJobId( job.getXmlpSchedJob().getJobId().intValue() );
      info.setJobGroup( job.getXmlpSchedJob().getJobGroup() );
      info.setReportURL( job.getXmlpSchedJob().getReportUrl() );
      info.setUsername( job.getXmlpSchedJob().getOwner() );
      info.setOwner( job.getXmlpSchedJob().getOwner() );
      info.setIssuer( job.getXmlpSchedJob().getIssuer() );
      info.setUserJobName( job.getXmlpSchedJob().getUserJobName() );
      info.setUserDescription( job.getXmlpSchedJob().getUserDescription() );
      info.setScheduleDescription( job.getXmlpSchedJob().getScheduleDescription() );
      info.setDeliveryDescription( job.getXmlpSchedJob().getDeliveryDescription() );
      info.setXschurl( job.getXmlpSchedJob().getXschurl() );
      info.setLocale( job.getXmlpSchedJob().getLocale() );
      info.setStartDate( job.getXmlpSchedJob().getStartDate() );
      info.setEndDate( job.getXmlpSchedJob().getEndDate() );

      if( job.getXmlpSchedJob().getReportParameters() != null )
        info.setReportParameters( deserializeProperties( job.getXmlpSchedJob().getReportParameters() ) );

      if( job.getXmlpSchedJob().getDeliveryParameters() != null )
        info.setDeliveryParameters( deserializeProperties( job.getXmlpSchedJob().getDeliveryParameters() ) );

      if( job.getXmlpSchedJob().getScheduleParameters() != null )
        info.setScheduleParameters( deserializeProperties( job.getXmlpSchedJob().getScheduleParameters() ) );

      if( job.getXmlpSchedJob().getBurstingParameters() != null )
        info.setBurstingParameters( deserializeProperties( job.getXmlpSchedJob().getBurstingParameters() ) );

      if( job.getXmlpSchedJob().getRunType() != null )
        info.setRunType( job.getXmlpSchedJob().getRunType().charValue() );

      info.setBursting( toBoolean( job.getXmlpSchedJob().getBursting() ) );
      info.setShared(toBoolean( job.getXmlpSchedJob().getSharedOption()));

      return info;
    }

  /**
   * Lists outputs with public searching off, private searching on and no row filter.
   */
  public DataList getOutput( int[] outputId, int jobId, String username, String reportURL,
                             String status, int idx, int cnt, final String orderByColumn,
                             final boolean isAscendant ) throws ProcessingException
    {
      return getOutput(outputId, jobId, username, reportURL, status ,idx,cnt, orderByColumn,isAscendant,false,true);
    }
  
  /**
   * Builds the output selection and hands it to queryOutput. Each private criterion is ANDed onto
   * deleted = 'N': the id list, the report URL, a positive jobId, the first character of status,
   * and shared-only when searchPrivateOutput is false. For a username, an EXISTS subquery also
   * requires that user to subscribe to the output's job. searchPublicOutput ORs in every undeleted
   * output of a shared job, narrowed only by reportURL, so those rows appear regardless of id,
   * job, status or username.
   */
  public DataList getOutput( int[] outputId, int jobId, String username, String reportURL,
                             String status, int idx, int cnt, final String orderByColumn,
                             final boolean isAscendant, boolean searchPublicOutput, boolean searchPrivateOutput ) throws ProcessingException
    {
      Logger.log( "ToplinkDataHandler.getOutput() : called", 1 );
      Logger.log( "ToplinkDataHandler.getOutput() : obtaining client session.",
                  1 );
      // As in getJobs, the acquired read session is released at once and only ensures that the
      // server session exists.
      Session session = createReadClientSession();
      this.terminateSession(session);
      

      DataList list = new DataList();
      OutputInfo info = null;
      ExpressionBuilder builder = new ExpressionBuilder();

      Expression exp = builder.get("deleted").equal('N');

      if( outputId != null )
        exp = exp.and( builder.get( "outputId" ).in( outputId ) );
      if( reportURL != null )
        exp = exp.and( builder.get( "xmlpSchedJob" ).get( "reportUrl" ).equal(
            reportURL ) );
      // A jobId of zero or below means no job filter; otherwise the id is compared as a Long.
      if( jobId > 0 )
        exp = exp.and( builder.get( "xmlpSchedJob" ).get( "jobId" ).equal( new Long(jobId) ) );
      // Only status.charAt(0) is compared, so a status of "AB" filters on 'A', and an empty string
      // throws StringIndexOutOfBoundsException.
      if( status != null )
        exp = exp.and( builder.get( "status" ).equal( new Character( status.charAt( 0 ) ) ) );
      if (!searchPrivateOutput)
          exp = exp.and(builder.get("xmlpSchedJob").get("sharedOption").equal('Y'));

      if( username != null )
      {
        // The subquery is correlated on job id with the outer builder, so an output qualifies when
        // any subscription of its job has a subscriber equal to username.
        ExpressionBuilder exp3 = new ExpressionBuilder();

        ReportQuery subQuery = new ReportQuery( XmlpSchedSubscription.class, exp3 );
        subQuery.addAttribute( "subscriptionId" );
        subQuery.setSelectionCriteria( ( exp3.get( "subscriber" ).equal( username ) ).and(
            exp3.get( "xmlpSchedJob" ).get( "jobId" ).equal(
                builder.get( "xmlpSchedJob" ).get( "jobId" ) ) ) );
        exp = exp.and( builder.exists( subQuery ) );
      }
      
      if (searchPublicOutput)
      {
          Expression exp2 = builder.get("deleted").equal('N');
          exp2 = exp2.and(builder.get("xmlpSchedJob").get("sharedOption").equal('Y'));
          if( reportURL != null )
          {
              exp2 = exp2.and( builder.get( "xmlpSchedJob" ).get( "reportUrl" ).equal(
                      reportURL ) );
          }
          exp = exp.or(exp2);
      }

      Expression ord = null;
      // USER_JOB_NAME and SHARED_OPTION are read from the job table, OWNER is mapped to the job's
      // owner field, and any other validated name is a column of the output table; the default is
      // CREATED, highest first.
      if( orderByColumn == null )
      {
        ord = builder.getField( "CREATED" ).descending();
      } else
      {
        checkOrderByColumn( orderByColumn );
        if( orderByColumn.equals( "USER_JOB_NAME" ) )
          ord = builder.get( "xmlpSchedJob" ).getField( orderByColumn );
        else if( orderByColumn.equals( "OWNER" ) )
          ord = builder.get( "xmlpSchedJob" ).getField( "owner" );
        else if(orderByColumn.equals("SHARED_OPTION"))
          ord = builder.get( "xmlpSchedJob" ).getField(orderByColumn);
        else
          ord = builder.getField( orderByColumn );

        if( isAscendant )
          ord = ord.ascending();
        else
          ord = ord.descending();

      }
      return queryOutput( exp, ord, idx, cnt, null );
    }

    /**
     * Uses the same selection and ordering as the eleven-argument getOutput, and passes filter to
     * queryOutput, where it decides row by row which outputs are kept.
     */
    public DataList getOutput( int[] outputId, int jobId, String username, String reportURL,
                               String status, int idx, int cnt, final String orderByColumn,
                               final boolean isAscendant, boolean searchPublicOutput, boolean searchPrivateOutput, DataHandlerFilter filter ) throws ProcessingException
      {
        Logger.log( "ToplinkDataHandler.getOutput() : called", 1 );
        this.terminateSession(createReadClientSession());

        DataList list = new DataList();
        ExpressionBuilder builder = new ExpressionBuilder();

        Expression exp = builder.get("deleted").equal('N');

        if( outputId != null )
          exp = exp.and( builder.get( "outputId" ).in( outputId ) );
        if( reportURL != null )
          exp = exp.and( builder.get( "xmlpSchedJob" ).get( "reportUrl" ).equal(
              reportURL ) );
        if( jobId > 0 )
          exp = exp.and( builder.get( "xmlpSchedJob" ).get( "jobId" ).equal( new Long(jobId) ) );
        if( status != null )
          exp = exp.and( builder.get( "status" ).equal( new Character( status.charAt( 0 ) ) ) );
        if (!searchPrivateOutput)
            exp = exp.and(builder.get("xmlpSchedJob").get("sharedOption").equal('Y'));

        if( username != null )
        {
          ExpressionBuilder exp3 = new ExpressionBuilder();

          ReportQuery subQuery = new ReportQuery( XmlpSchedSubscription.class, exp3 );
          subQuery.addAttribute( "subscriptionId" );
          subQuery.setSelectionCriteria( ( exp3.get( "subscriber" ).equal( username ) ).and(
              exp3.get( "xmlpSchedJob" ).get( "jobId" ).equal(
                  builder.get( "xmlpSchedJob" ).get( "jobId" ) ) ) );
          exp = exp.and( builder.exists( subQuery ) );
        }
        
        if (searchPublicOutput)
        {
            Expression exp2 = builder.get("deleted").equal('N');
            exp2 = exp2.and(builder.get("xmlpSchedJob").get("sharedOption").equal('Y'));
            if( reportURL != null )
            {
                exp2 = exp2.and( builder.get( "xmlpSchedJob" ).get( "reportUrl" ).equal(
                        reportURL ) );
            }
            exp = exp.or(exp2);
        }
        
        Expression ord = null;
        if( orderByColumn == null )
        {
          ord = builder.getField( "CREATED" ).descending();
        } else
        {
          checkOrderByColumn( orderByColumn );
          if( orderByColumn.equals( "USER_JOB_NAME" ) )
            ord = builder.get( "xmlpSchedJob" ).getField( orderByColumn );
          else if( orderByColumn.equals( "OWNER" ) )
            ord = builder.get( "xmlpSchedJob" ).getField( "owner" );
          else if(orderByColumn.equals("SHARED_OPTION"))
              ord = builder.get( "xmlpSchedJob" ).getField(orderByColumn);
          else
            ord = builder.getField( orderByColumn );

          if( isAscendant )
            ord = ord.ascending();
          else
            ord = ord.descending();

        }
        return queryOutput( exp, ord, idx, cnt,filter );
      }

  /**
   * Maps an output row and its job into OutputInfo; username comes from the job owner. Status is
   * unboxed with charValue, so a null status throws; message and statusDetail are deserialized
   * only when stored.
   */
  private static OutputInfo getOutputInfo( XmlpSchedOutput output )
    {
      OutputInfo info = new OutputInfo();
      info.setOutputId( output.getOutputId().intValue() );
      info.setJobId( output.getXmlpSchedJob().getJobId().intValue() );
      info.setReportURL( output.getXmlpSchedJob().getReportUrl() );
      info.setUsername( output.getXmlpSchedJob().getOwner() );
      info.setUserJobName( output.getXmlpSchedJob().getUserJobName() );
      info.setDateCreated( output.getCreated() );
      info.setDateLastUpdated( output.getLastUpdated() );
      info.setStatus( output.getStatus().charValue() );
      info.setDocumentDataCompressed( toBoolean( output.getDocumentDataCompressed() ) );
      info.setDocumentDataContentType( output.getDocumentDataContentType() );
      info.setDocumentDataAvailable( toBoolean( output.getDocumentDataAvailable() ) );
      info.setXMLDataCompressed( toBoolean( output.getXmlDataCompressed() ) );
      info.setXMLDataContentType( output.getXmlDataContentType() );
      info.setXMLDataAvailable( toBoolean( output.getXmlDataAvailable() ) );
      if( output.getMessage() != null )
        info.setMessage( deserializeProperties( output.getMessage() ) );
      if( output.getStatusDetail() != null )
          info.setStatusDetail( deserializeProperties( output.getStatusDetail() ) );
      info.setShared(toBoolean( output.getXmlpSchedJob().getSharedOption()));
      
      return info;
    }

  /**
   * Pages a ReadAllQuery over XmlpSchedOutput rows, with the same cursor setup, timeout, reconnect
   * and paging steps as queryJobs. condition is never null here, because each caller starts from
   * deleted = 'N'. A non-null filter decides which rows are added.
   */
  private DataList queryOutput( Expression condition, Expression orderBy, int idx, int cnt, DataHandlerFilter filter ) throws ProcessingException
    {
          Session session = null;
          ScrollableCursor cursor = null;
          try
          {
            session = createReadClientSession();
            DataList list = new DataList();

            ReadAllQuery q = null;

            q = new ReadAllQuery( XmlpSchedOutput.class, condition );

            q.addOrdering( orderBy );

            // the SQL Server 2005 driver gets an explicit scroll-sensitive cursor policy
            if(SQL_SERVER_2005_DRIVER.equals(((DatabaseLogin)session.getDatasourceLogin()).getDriverClassName()))
            {
                ScrollableCursorPolicy policy = new ScrollableCursorPolicy();
                policy.setResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE);
                q.useScrollableCursor(policy);
            }
            else
                q.useScrollableCursor();
            q.setQueryTimeout(getQueryTimeout());

            Logger.log("ToplinkDataHandler.queryOutput() : calling executeQuery().", 1);
            cursor = null;
            
            try
            {
               cursor = (ScrollableCursor)session.executeQuery( q );
            }catch(RuntimeException exception)
            {
               if (exception instanceof DatabaseException|| exception instanceof ValidationException)
               {
                   DatabaseException dbex=(exception instanceof DatabaseException)?(DatabaseException)exception:null;
                             
                   if((dbex!=null && dbex.getInternalException() instanceof SQLException) || exception instanceof ValidationException)  
                   {
                    this.terminateSession(session);
                    session = null;
                    refreshServerSession();

                    session = createWriteClientSession();

                    cursor = (ScrollableCursor)session.executeQuery( q );

                   }
              }
            }
            Logger.log("ToplinkDataHandler.queryOutput() : finished calling executeQuery().", 1);

            XmlpSchedOutput job = null;

            idx--;

            if( cursor.absolute( idx ) )
            {
              List l = null;
              XmlpSchedSubscription s = null;
              while( cursor.hasNext() )
              {
                job = (XmlpSchedOutput)cursor.next();

                // Rows rejected by filter.judge are skipped and do not count toward cnt, so with a
                // cnt of 10 the loop keeps reading until 10 rows pass or the cursor ends.
                if (filter!=null)
                {
                    if (filter==null)
                        continue;
                    else
                    {
                        if (!filter.judge(job))
                            continue;
                    }
                   
                }
                list.add( getOutputInfo( job ) );

                if( list.size() == cnt )
                  break;
              }

              // The maximum data size comes from the cursor's last position, which counts rows
              // before filtering, so it can exceed the number of rows the filter would accept.
              if(cursor.last()) {
                 list.setMaxDataSize(cursor.getPosition());
              }
            }

            cursor.close();
            cursor = null;
            terminateSession(session);
            session = null;
            return list;
        } catch( Exception e )
        {
          if( e instanceof ProcessingException )
            throw (ProcessingException)e;
          throw new ProcessingException( e );
        } finally
        {
          closeAndRelease( cursor, session );
        }

    }
  

  /**
   * Returns the stored XML of one output as a stream, or null when the row is missing, its
   * XML-available flag is not Y, or the bytes are null. Compressed data is returned as a
   * ZipInputStream positioned at its first entry, which for data written by zip is the entry
   * data.out. The payload is held fully in memory, so the stream stays readable after the session
   * is released in the finally block.
   */
  public InputStream getXMLData( int outputId ) throws ProcessingException
    {
      InputStream in = null;
      Session session = null;
      try
      {
        session = createReadClientSession();
        

        XmlpSchedOutput result = null;
        // A connection-type failure leads to one reconnect and reread on a session from
        // createWriteClientSession; any other runtime exception is rethrown.
        try{
             result = (XmlpSchedOutput)session.readObject( XmlpSchedOutput.class,
                                                        new ExpressionBuilder().get( "outputId" ).equal((long) outputId));
        }catch(RuntimeException exception)
        {
           if (exception instanceof DatabaseException|| exception instanceof ValidationException)
           {
               DatabaseException dbex=(exception instanceof DatabaseException)?(DatabaseException)exception:null;
                         
               if((dbex!=null && dbex.getInternalException() instanceof SQLException) || exception instanceof ValidationException)  
               {
                   this.terminateSession(session);
                   session = null;
                   refreshServerSession();
                  
                   session = createWriteClientSession();
                   
                   result = (XmlpSchedOutput)session.readObject( XmlpSchedOutput.class,
                                                                new ExpressionBuilder().get( "outputId" ).equal((long) outputId ));
              }
              else
                throw exception;
          }
          else
            throw exception;
       }

        if( result != null && toBoolean( result.getXmlDataAvailable() )
            && result.getXmlData() != null )
        {

          in = new ByteArrayInputStream( result.getXmlData() );
          if( toBoolean( result.getXmlDataCompressed() ) )
          {
            in = new ZipInputStream( in );
            ( (ZipInputStream)in ).getNextEntry();
          }
        }


      } catch( Exception e )
      {
        in = null;
        // Every exception, including a ProcessingException from creating the session, is wrapped
        // in a new ProcessingException here.
        throw new ProcessingException( e );
      }finally{
        if(session!=null){
            this.terminateSession(session);
            session = null;
        }
      }
      return in;
    }

  public InputStream getDocumentData( int outputId ) throws ProcessingException
    {
      return getDocumentData(outputId, false);
    }
  

  
  /**
   * Works like getXMLData, but for document data. With extractHtmlFromZip set and a stored content
   * type of application/zip, the payload, after any unzipping of the stored data.out entry, is
   * replaced by what Util.extractFileFromZip returns for the entry original.html. Other content
   * types are returned unchanged.
   */
  public InputStream getDocumentData( int outputId, boolean extractHtmlFromZip ) throws ProcessingException
  {
      InputStream in = null;
    Session session = null;
      try
      {
          session = createReadClientSession();
          
        XmlpSchedOutput result = null;
        try{
            result = (XmlpSchedOutput)session.readObject( XmlpSchedOutput.class,
                                                                        new ExpressionBuilder().get( "outputId" ).equal((long) outputId));
        }catch(RuntimeException exception)
        {
           if (exception instanceof DatabaseException|| exception instanceof ValidationException)
           {
               DatabaseException dbex=(exception instanceof DatabaseException)?(DatabaseException)exception:null;
                         
               if((dbex!=null && dbex.getInternalException() instanceof SQLException) || exception instanceof ValidationException)  
               {
                 
                   this.terminateSession(session);
                   session = null;
                   refreshServerSession();
                  
                   session = createWriteClientSession();
                   
                   result = (XmlpSchedOutput)session.readObject( XmlpSchedOutput.class,
                                                                new ExpressionBuilder().get( "outputId" ).equal( (long) outputId ));
         
              }
              else
                throw exception;
        }
        else
          throw exception;
        }

      if( result != null && toBoolean( result.getDocumentDataAvailable() )
          && result.getDocumentData() != null )
      {

        in = new ByteArrayInputStream( result.getDocumentData() );
        if( toBoolean( result.getDocumentDataCompressed() ) )
        {
          in = new ZipInputStream( in );
          ( (ZipInputStream)in ).getNextEntry();
        }
        
        if (extractHtmlFromZip)
        {
            String contentType=result.getDocumentDataContentType();
            // A null content type makes equals throw, which is reported as a ProcessingException.
            if (contentType.equals("application/zip"))
            {
                in=Util.extractFileFromZip(in,"original.html"); 

                
            }
        }
      }
        


    } catch( Exception e )
    {
      in = null;
      throw new ProcessingException( e );
    }finally{
        if(session!=null){  
            this.terminateSession(session);
            session = null;
        }
    }
    return in;
    }//end getDocumentData
  
  /**
   * Marks an output deleted with the 'Y' flag instead of removing the row. Every output query
   * filters on deleted = 'N', so the output disappears from listings, while getXMLData and
   * getDocumentData, which do not check the flag, can still read it. An unknown id changes
   * nothing.
   */
  public void deleteOutput( int outputId ) throws ProcessingException
    {
      Session session = null;
      try
      {
        session = createWriteClientSession();
      

      // No reconnect is attempted here; a database failure is wrapped in ProcessingException by
      // the outer catch.
      XmlpSchedOutput result = (XmlpSchedOutput)session.readObject( XmlpSchedOutput.class,
                                                                    new ExpressionBuilder().get(
                                                                        "outputId" ).equal(
                                                                        outputId ) );

      if ( result != null )
      {
        UnitOfWork uow = session.acquireUnitOfWork();

        XmlpSchedOutput out = (XmlpSchedOutput)uow.registerObject( result );
        out.setDeleted( toCharacter(true) );

        uow.commit();
        uow.release();

      }

      this.terminateSession(session);
      session = null;
      } catch( Exception e )
      {
        if( e instanceof ProcessingException )
          throw (ProcessingException)e;
        throw new ProcessingException( e );
      }
    }//end deleteouput

  /**
   * Subscribes username to a job. If a subscription for that job and user already exists, nothing
   * changes, not even the notification settings; if the job does not exist, nothing is written.
   * Otherwise the new subscription is attached to the registered job copy and committed.
   */
  public void addSubscriber( int jobId, String username, char notificationType,
                             String notificationDestination ) throws ProcessingException
    {
      Session session = null;
      try
      {
        session = createWriteClientSession();
      ExpressionBuilder b=new ExpressionBuilder();
      Expression expr=b.get("xmlpSchedJob").get("jobId").equal(jobId);
      expr=expr.and(b.get("subscriber").equal(username));

      XmlpSchedSubscription s=(XmlpSchedSubscription)session.readObject(XmlpSchedSubscription.class,expr);

      if (s!=null){
          this.terminateSession(session);
          session = null;
          return;
      }

      XmlpSchedJob job = (XmlpSchedJob)session.readObject( XmlpSchedJob.class,
                                                           new ExpressionBuilder().get(
                                                               "jobId" ).equal( jobId ) );

      if( job != null )
      {
        UnitOfWork uow = session.acquireUnitOfWork();

        XmlpSchedJob job0 = (XmlpSchedJob)uow.registerObject( job );
        XmlpSchedSubscription sb = new XmlpSchedSubscription();
        sb.setSubscriber( username );
        sb.setNotificationType( new Character( notificationType ) );
        sb.setNotificationDestination( notificationDestination );

        job0.addXmlpSchedSubscription( sb );
        uow.commit();
        uow.release();
      }

      this.terminateSession(session);
      session = null;
      } catch( Exception e )
      {
        if( e instanceof ProcessingException )
          throw (ProcessingException)e;
        throw new ProcessingException( e );
      }


    }

  /**
   * Removes the subscription of username to jobId if one exists. Reading it through the unit of
   * work yields a registered copy that deleteObject can act on directly; when none exists, the
   * unit of work is released unused.
   */
  public void deleteSubscriber( int jobId, String username ) throws ProcessingException
    {
      Session session = null;
      try
      {
        session= createWriteClientSession();
      
      UnitOfWork uow = session.acquireUnitOfWork();

      ExpressionBuilder b=new ExpressionBuilder();
      Expression expr=b.get("xmlpSchedJob").get("jobId").equal(jobId);
      expr=expr.and(b.get("subscriber").equal(username));

      XmlpSchedSubscription s=(XmlpSchedSubscription)uow.readObject(XmlpSchedSubscription.class,expr);

      if (s!=null)
      {
        uow.deleteObject(s);
        uow.commit();
        uow.release();
      }
      else
        uow.release();

      this.terminateSession(session);
      session = null;
      } catch( Exception e )
      {
        if( e instanceof ProcessingException )
          throw (ProcessingException)e;
        throw new ProcessingException( e );
      }
    }//end deleteSubscriber

/**
 * Lists subscriptions of the given jobs, or of all jobs when jobIds is null, with no user or
 * sharing criteria, so a job with three subscribers yields three rows. Ordering follows getJobs:
 * JOB_ID descending by default, otherwise the validated column of the job table.
 */
public DataList getAllJobs( int[] jobIds,
                       final String orderByColumn, final boolean isAscendant,
                       int idx, int cnt ) throws ProcessingException
    {
      ExpressionBuilder builder = new ExpressionBuilder();
      Expression exp = null;
      
      if( jobIds != null )
      {
        exp = builder.get( "xmlpSchedJob" ).get( "jobId" ).in( jobIds );
      }

      Expression ord = null;
      if( orderByColumn == null )
      {
        ord = builder.get( "xmlpSchedJob" ).getField( "JOB_ID" ).descending();
      } else
      {
        checkOrderByColumn( orderByColumn );
        ord = builder.get( "xmlpSchedJob" ).getField( orderByColumn );
        
        if( isAscendant )
          ord = ord.ascending();
        else
          ord = ord.descending();
      }

      return queryJobs( exp, ord, idx, cnt );
    } //end getAllJobs

  /**
   * Lists undeleted outputs, optionally restricted to outputIds, with the same ordering rules as
   * getOutput and no user, sharing or row filter.
   */
  public DataList getAllOutput( int[] outputIds, final String orderByColumn,
                           final boolean isAscendant, int idx, int cnt ) throws ProcessingException
    {

      ExpressionBuilder builder = new ExpressionBuilder();

      Expression exp = builder.get("deleted").equal('N');

      if( outputIds != null )
      {
        exp = exp.and( builder.get( "outputId" ).in( outputIds ) );
      }

      Expression ord = null;
      if( orderByColumn == null )
      {
        ord = builder.getField("CREATED").descending();
      } else
      {
        checkOrderByColumn( orderByColumn );
        if( orderByColumn.equals( "USER_JOB_NAME" ) )
          ord = builder.get( "xmlpSchedJob" ).getField( orderByColumn );
        else if( orderByColumn.equals( "OWNER" ) )
          ord = builder.get( "xmlpSchedJob" ).getField( "owner" );
        else if(orderByColumn.equals("SHARED_OPTION"))
          ord = builder.get( "xmlpSchedJob" ).getField(orderByColumn);
        else
            ord = builder.getField( orderByColumn );

        if( isAscendant )
          ord = ord.ascending();
        else
          ord = ord.descending();
      }

      return queryOutput( exp, ord, idx, cnt, null );
    }

}// end ToplinkDataHandler class
