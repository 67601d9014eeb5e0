/*
 * A report context that keeps its parameters in the inherited mParamMap, always reports PDF as its
 * output type and holds an optional resource handler. Map access in getParameter and putParameter
 * is wrapped so that any runtime failure becomes an XDOEngineException.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOEngineException;
import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.api.XDOReportContext;
import oracle.apps.xdo.template.online.model.api.XDOReportResourceHandler;

public class XDOReportContextImpl  extends XDOAbstractContext
{
  protected static Logger sLog = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");
  private XDOReportResourceHandler  mXDOReportResource  = null;


  public XDOReportContextImpl(String name,
                              Map<XDOReportContext.ParamKey, String> paraMap,
                              int srcType)
  {
    super(name,paraMap,srcType);

    // Set after the superclass constructor, so the dimension separator is always "-" whatever
    // paraMap held. XDOModelStateManager.getDimensionSeparator therefore gets "-".
    mParamMap.put(XDOReportContext.DIMENSION_SEPARATOR, "-");
  }

  public int getReportSourceType()
  {
    return mSrcType;
  }
  
  public XDOReportContext.OutputType getOutputType()
  {
    return XDOReportContext.PDF;
  }

  public String getParameter(XDOReportContext.ParamKey key) throws XDOEngineException
  {
    String value = null;
    try {
          // A key with no entry gives null rather than an exception.
          value = mParamMap.get(key);
    } catch(Exception e) {
        String err = "Get param with key " + key + " failed!";
        throw new XDOEngineException(err, e);
    }

    return value;
  }
  
  public String putParameter(XDOReportContext.ParamKey key, String val) throws XDOEngineException
  {
    String value = null;
    try {
        // Returns the value previously stored under the key, or null if there was none.
        value = mParamMap.put(key, val);
    } catch(Exception e) {
        String err = "Put param with key " + key + " failed!";
        throw new XDOEngineException(err, e);
    }

    return value;
  }
  

   public  XDOReportResourceHandler getXDOReportResourceHandler()
   {
      // A missing handler only logs a warning, and null is still returned to the caller.
      if(mXDOReportResource == null)
      {
         sLog.warning("IputStream needs to be set before!");        
      }      
      
      return mXDOReportResource;
    
   }
  
   public void setXDOReportResourceHandler(XDOReportResourceHandler input)
   {
      this.mXDOReportResource = input;
   }




}
