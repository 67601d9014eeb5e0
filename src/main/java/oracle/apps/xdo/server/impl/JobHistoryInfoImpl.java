/*
 * Adapts a scheduler OutputInfo record to the JobHistoryInfo view. Most getters pass straight
 * through to the wrapped record, and getStatus turns its one-character status into an integer
 * code. The two stream getters fetch stored XML or document bytes from the handler that
 * DataHandlerFactory supplies, keyed by the record's output id. The record is set once in the
 * constructor and every method reads it, so a null argument fails only when a getter is first
 * called.
 */
package oracle.apps.xdo.server.impl;

import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import oracle.apps.xdo.server.JobHistoryInfo;
import oracle.apps.xdo.server.ServerException;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFactory;
import oracle.apps.xdo.servlet.scheduler.OutputInfo;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;

public class JobHistoryInfoImpl implements JobHistoryInfo
{
  /**
   * Assigned only by the constructor in this class; every getter dereferences it.
   */
  OutputInfo outInfo;
  //---------------------------------------------------------------------
  public JobHistoryInfoImpl(OutputInfo outputinfo)
  {
    outInfo = outputinfo;    
  }

  //-------------------------------------------------------------------
  // JobHistoryInfo

  public int getJobId()
  {
    return outInfo.getJobId();       
  }


  public String geJobName()
  {
    return outInfo.getUserJobName();       
  }
  
  
  public String getReportName()
  {
    return outInfo.getReportName();     
  }  

  public int getOutputId()
  {
    return outInfo.getOutputId();     
  }
  
  public Date getDateCreated()
  {
    return outInfo.getDateCreated();     
  }
  
    
  public Properties getMessage()
  {
    return outInfo.getMessage();
  }
  
  
  public Properties getStatusDetail()
  {
    return outInfo.getStatusDetail();     
  }    
  
  
  public String getUsername()
  {
    return outInfo.getUsername();     
  }     
  
  
  // Maps the scheduler output status character to a job status code
  public int getStatus()
  {
    // Any character not matched below, including a blank status, ends as 0.
    int statusint = 0;
    char status = outInfo.getStatus();
    
    // 'S' and 'I' both yield 3, so callers see the same code for either; 'F' gives 5 and 'C' gives
    // 2.
    if(status == 'S')
    {  
      statusint = 3;
    }
    else if(status == 'F')
    {  
      statusint = 5;
    }
    else if(status == 'C')
    {  
      statusint = 2; 
    }
    else if(status == 'I')
    {  
      statusint = 3;
    }
    else  
     statusint = 0;    
    
    return statusint;       
  }
  
  
  public boolean isDocumentDataAvailable()
  {
    return outInfo.isDocumentDataAvailable(); 
  }

  
  public boolean isXMLDataAvailable()
  {
    return outInfo.isXMLDataAvailable();  
  }  
  
  
  public String getReportURL()
  {
    return outInfo.getReportURL();     
  }     
          
          
  public String getDocumentDataContentType()
  {
    return outInfo.getDocumentDataContentType(); 
  }      
  
   
  public String getXMLDataContentType()
  {
    return outInfo.getXMLDataContentType();         
  }       
  
  
  public InputStream getXMLData() throws ServerException
  {
    try
    {
      // The handler is fetched from the factory on each call and is asked by output id, not job
      // id.
      return DataHandlerFactory.getDataHandler().getXMLData(outInfo.getOutputId());  
    }
    catch(ProcessingException pe)
    {
      // A ProcessingException from the handler is rethrown wrapped in ServerException, so callers
      // handle only the server API's exception type.
      throw new ServerException(pe);
    }
  }      
   
   
  public InputStream getDocumentOutput() throws ServerException
  {
    try
    {
      // Same lookup and wrapping as getXMLData, but it returns the rendered document bytes.
      return DataHandlerFactory.getDataHandler().getDocumentData(outInfo.getOutputId());  
    }
    catch(ProcessingException pe)
    {
      throw new ServerException(pe);
    }
  } 
  
  
}
