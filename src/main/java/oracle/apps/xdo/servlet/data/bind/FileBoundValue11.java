/*
 * Streams an XML data set from a file inside the directory of a named file data source. setPath
 * makes the relative path start with a separator, and getXML appends it to the data source path.
 * getXML then checks, by canonical path, that the result stays inside that directory and is a
 * readable regular file before copying its bytes to the output. getValue buffers that output and
 * decodes it as UTF-8, and a missing data source name makes getXML throw.
 */
package oracle.apps.xdo.servlet.data.bind;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.FileDataSource;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.apps.xdo.servlet.util.IOUtil;

/**
 * The FileBoundValue gets values of an element from a file.
 *
 * @see oracle.apps.xdo.servlet.data.FileDataSource
 *
 **/
public class FileBoundValue11 implements ScalableBoundValue
{


  private String      m_filePath; 
  private String      m_dataSourceName; 

  public void setPath(String path)
  {
    m_filePath = path;
    
    if (m_filePath != null) {
       // A path of "data/a.xml" becomes "/data/a.xml" on Unix, so the later concatenation always
       // has a separator between directory and file.
       if (!m_filePath.startsWith("/") && !m_filePath.startsWith(File.separator)) {
       m_filePath= File.separator + m_filePath;
       }
    }
  }

  public void setDataSourceName(String dataSourceName)
  {
    m_dataSourceName = dataSourceName;
  }
  
  public void getXML(ReportRequest request,  ReportContext ctx, OutputStream out) throws DataException
  {


      DataSourceConfig config = GlobalContext.getConfigProvider().getDataSourceConfig();
 
      if(m_dataSourceName != null) {
        DataSource ds = config.getFileDataSource(m_dataSourceName);
        if(ds == null){
          throw new DataException("File data source not found: " + m_dataSourceName);
        }
        
        String dsPath = ((FileDataSource) ds).getPath();
        if(dsPath.endsWith(File.separator) || dsPath.equals("/")){
          dsPath = dsPath.substring(0, dsPath.length() - 1);
        }
        
        File f = new File(dsPath + m_filePath);
        File base = new File(dsPath.length() == 0 ? File.separator : dsPath);
        
        boolean withinBase;
        try {
          // Canonical paths resolve ".." and links, so "/../etc/x" fails this check even though
          // the joined string begins with the data source path.
          withinBase = isWithinDirectory(base, f);
        } catch (IOException ioe) {
          throw new DataException(ioe);
        }
        
        // if file does not exists or not readable
        if(!withinBase || !f.exists() || !f.canRead() || !f.isFile()){
          throw new DataException("File does not exist or is not readable: " + m_filePath);
        }  
        
        FileInputStream in = null;
        try {
          in = new FileInputStream(f);
          IOUtil.readWrite(in, out);
        } catch (IOException ioe) {
          throw new DataException(ioe);
        } finally {
          IOUtil.closeInputStream(in);
        }        

      }
      else {    
          throw new DataException("File data source not found: " + m_dataSourceName);
      }     
                
  }    
 
  private static boolean isWithinDirectory(File base, File file) throws IOException
  {
    String basePath = base.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // Without the added separator, base "/reports" would also accept "/reportsX/a.xml".
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    return filePath.startsWith(basePath);
  }

  /**
   * The type argument is not checked, and the result is always the file content as a string.
   */
  public Object getValue(ReportRequest request,  ReportContext ctx, int type) throws DataException
  {

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      getXML(request, ctx, out);
      try {
        return out.toString("UTF-8");
      } catch (UnsupportedEncodingException ex) {
        throw new DataException(ex);
      }
      
  }

}
