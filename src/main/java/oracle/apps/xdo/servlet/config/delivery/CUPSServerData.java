/*
 * Describes one CUPS server (name, host and port) along with the printers found on it. selectValue
 * gives these values and admin-page links to the UI. Each link joins a context path, held in a
 * static field shared by every instance, with the URL-encoded server name. Servers are ordered by
 * name, and getPrinter finds a printer by sorting the printer array and binary searching it with a
 * name-only CUPSPrinterData key.
 */
package oracle.apps.xdo.servlet.config.delivery;

import java.util.Arrays;

import oracle.apps.xdo.servlet.ui.UIUtils;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.ArrayDataSet;
import oracle.cabo.ui.data.DataObject;

/**
 *
 * This is CUPS server obj  class.
 *
 *
 */

public class CUPSServerData
  implements DataObject,Comparable
{


  protected String m_name; // CUPS server name
  /**
   * Kept apart from m_name; neither compareTo nor selectValue reads it.
   */
  protected String m_newName;
  protected String m_host;
  protected int m_port;
  protected CUPSPrinterData[] m_printerData;
  /**
   * Static, so setContextPath changes the links of every instance; until it is set, each generated
   * URL begins with the text "null".
   */
  protected static String m_contextPath;

  public CUPSServerData()
  {

  }

  public CUPSServerData(String name, String host, int port)
  {
    m_name = name;
    m_host = host;
    m_port = port;

  }


  public void setPrinterData(CUPSPrinterData[] data)
  {
    m_printerData = data;
  }


  public void setName(String name)
  {
    m_name = name;
  }


  public String getName()
  {
    return m_name;
  }


  public void setHost(String host)
  {
    m_host = host;
  }


  public String getHost()
  {
    return m_host;
  }


  public void setPort(int port)
  {
    m_port = port;
  }


  public int getPort()
  {
    return m_port;
  }


  public void setNewName(String name)
  {
    m_newName= name;
  }


  public String getNewName()
  {
    return m_newName;
  }


  /**
   * Sorts m_printerData in place first, because Arrays.binarySearch needs sorted input; after this
   * call, the array that getPrinters returns is also in name order.
   */
  public CUPSPrinterData getPrinter(String printerName)
  {
       //binary search
      Arrays.sort(m_printerData);
      int index = Arrays.binarySearch(m_printerData, new CUPSPrinterData(printerName));

      return m_printerData[index];
  }


  public CUPSPrinterData[] getPrinters()
  {
    return m_printerData;
  }


  public int compareTo(Object o)
  {
      if (this == o)
        return 0;
      if (o instanceof CUPSServerData)
        return m_name.compareTo(((CUPSServerData)o).getName());

      return 1;
  }


  public static void setContextPath(String contextPath)
  {
    m_contextPath = contextPath;
  }


  public static String getContextPath()
  {
    return m_contextPath;
  }


  public Object selectValue(
     RenderingContext renderingContext,
     Object key)
  {

    if("name".equals(key))
    {
      return m_name;
    }
    else if("host".equals(key))
    {
      return m_host;
    }
    else if("port".equals(key))
    {
      // The port is returned as text, e.g. 631 becomes "631".
      return String.valueOf(m_port);
    }
    else if("printerData".equals(key))
    {
      // The printer array is wrapped in an ArrayDataSet so the UI can iterate it; with no printers
      // set, the key returns null.
      return m_printerData == null ? null : new ArrayDataSet(m_printerData);
    }
    else if("refreshURL".equals(key))
    {
      // e.g. context path "/app" gives
      // "/app/servlet/adm/delivery/cupsserverhome?refreshServer=Y&name=" followed by the encoded
      // server name.
      return new StringBuilder().append(m_contextPath).append("/servlet/adm/delivery/cupsserverhome").append("?refreshServer=Y&name=").append(UIUtils.encodeValue(m_name)).toString();
    }
    else if("deleteURL".equals(key))
    {
      return new StringBuilder().append(m_contextPath).append("/servlet/adm/delivery/cupsserverhome").append("?deleteServer=Y&name=").append(UIUtils.encodeValue(m_name)).toString();
    }
    else if("updateURL".equals(key))
    {
      return m_contextPath + "/servlet/adm/delivery/updatecupsserver?mode=UPDATE&name=" + UIUtils.encodeValue(m_name);
    }
    return null;
  }


}
