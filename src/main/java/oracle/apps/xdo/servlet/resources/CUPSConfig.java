/*
 * Keeps an in-memory table of CUPS print servers, keyed by name, that is loaded from and written
 * back through CUPSConfigHandler. init fills the table once. The add, update and delete calls
 * persist through the handler before they change the table, while lookups read only the table.
 * refreshPrinterList asks a CUPS server over IPP for its current printers, stores them on the
 * server record and persists that record. Subclasses supply the streams for the stored
 * configuration.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.delivery.DeliveryException;
import oracle.apps.xdo.delivery.ipp.IPPPrinter;
import oracle.apps.xdo.delivery.ipp.IPPUtil;
import oracle.apps.xdo.servlet.config.delivery.CUPSConfigHandler;
import oracle.apps.xdo.servlet.config.delivery.CUPSPrinterData;
import oracle.apps.xdo.servlet.config.delivery.CUPSServerData;
import oracle.apps.xdo.servlet.ui.admin.AdminException;

/**
 * CUPS server and printer configuration
 */
public abstract class CUPSConfig
{
  /**
   * Maps server name to CUPSServerData. It is null until init runs, and every other method except
   * reloadServerList dereferences it, so init must be called first.
   */
  private Hashtable m_servers;

  public void init()
  {
    // Repeat calls do nothing. If the handler returns a null list, the empty table created here
    // stays in place.
    if( m_servers == null )
    {
      m_servers = new Hashtable(20);
      reloadServerList();
    }
  }
  
  public abstract InputStream getInputStream()
    throws ResourceNotFoundException;

  public abstract OutputStream getOutputStream()
    throws ResourceNotFoundException;

  
  /**
   * serverName must be in the table, because the lookup result is used without a null check. The
   * port is stored as its decimal string, so 631 becomes "631".
   */
  public Properties getServerProperties( String serverName )
  {
    Properties props = new Properties();
    CUPSServerData server = (CUPSServerData)m_servers.get( serverName );
    props.setProperty( "host", server.getHost() );
    props.setProperty( "port", String.valueOf(server.getPort()) );
    
    return props;
  }

  public Properties getPrinterProperties( String serverName, String printerName )
  {
    Properties props = new Properties();
    CUPSServerData server = (CUPSServerData)m_servers.get( serverName );
    CUPSPrinterData printer = server.getPrinter( printerName );
    props.setProperty( "uri", printer.getURI() );
    props.setProperty( "model", printer.getModel() );
    props.setProperty( "location", printer.getLocation() );
    props.setProperty( "information", printer.getInformation() );
    return props;
  }

  /**
   * The record goes to the handler first, so if that throws AdminException the table is left
   * unchanged. The entry is keyed by getNewName, not getName.
   */
  public void addServer( CUPSServerData newServer )
    throws AdminException
  {
    String name = newServer.getNewName();    
    CUPSConfigHandler.addServer( newServer );
    m_servers.put( name, newServer );
  }

  /**
   * With name "A" and new name "B", the entry under "A" is removed and the record is stored under
   * "B". If the new name is null or equals "A", the entry under "A" is replaced. A handler failure
   * leaves the table as it was.
   */
  public void updateServer( CUPSServerData server )
    throws AdminException
  {
    String oldName = server.getName();
    String newName = server.getNewName();
    CUPSConfigHandler.updateServer( server );
    if( newName != null && !newName.equals(oldName))
    {
      m_servers.remove( oldName );
    }

    m_servers.put( newName != null ? newName : oldName, server );
  }

  /**
   * Removing a name that is not in the table leaves the table unchanged.
   */
  public void deleteServer( String name )
  {
    CUPSConfigHandler.deleteServer( name );
    m_servers.remove( name );
  }

  /**
   * Names come out in the table's enumeration order, which is neither sorted nor insertion order.
   */
  public String[] getServerNames()
  {
    Vector names = new Vector();

    Enumeration keys = m_servers.keys();
    while( keys.hasMoreElements())
    {
      names.addElement( keys.nextElement() );
    }

    return (String[])names.toArray(new String[0]);
  }
  
  /**
   * The result matches getPrinters in length and order, and serverName must be present.
   */
  public String[] getPrinterNames( String serverName )
  {
    CUPSServerData server = (CUPSServerData)m_servers.get( serverName );
    CUPSPrinterData[] printers = server.getPrinters();
    String[] printerNames = new String[printers.length];
    for( int i = 0; i < printers.length; i ++ )
    {
      printerNames[i] = printers[i].getName();
    }
    
    return printerNames;
  }    

  public CUPSServerData getServer( String name )
  {
    return (CUPSServerData)m_servers.get( name );
  }

  public CUPSServerData[] getServers()
  {
    Vector servers = new Vector();
    Enumeration e = m_servers.keys();
    while( e.hasMoreElements() )
    {
      servers.addElement( m_servers.get( e.nextElement()) );
    }
    return (CUPSServerData[])servers.toArray(new CUPSServerData[0]);
  }

  public CUPSPrinterData getPrinter( String serverName, String printerName )
  {
    CUPSServerData server = (CUPSServerData)m_servers.get( serverName );
    return server.getPrinter( printerName );
  }

  /**
   * Builds a fresh table sized to the handler's list and swaps it in, so the handler's list
   * replaces whatever the table held. A null list keeps the current table, and if two records
   * share a name the later one wins.
   */
  public void reloadServerList()
  {
    CUPSServerData[] newServers = CUPSConfigHandler.getServers();

    if( newServers != null )
    {
      m_servers = new Hashtable(newServers.length);
      for( int i = 0; i < newServers.length; i ++ )
      {
        CUPSServerData current = newServers[i];
        m_servers.put( current.getName(), current );
      }
    }
  }

  /** 
   * refresh cups printer list
   * @param serverName cups server name, if null, refresh all servers
   * @exception DeliveryException
   * @exception AdminException
   */
  public void refreshPrinterList( String serverName )
    throws DeliveryException, AdminException
  {
    if( serverName == null )
    {
      Enumeration keys = m_servers.keys();
      while( keys.hasMoreElements())
      {
        // Each server is refreshed by a recursive call with its name. Any exception from one
        // server is caught and discarded so the rest are still tried, which means this branch
        // never throws.
        String name = (String)keys.nextElement();
        try
        {
          refreshPrinterList( name );
        }
        catch ( Exception ie )
        {
        }
      }
    }
    else
    {
      
      CUPSServerData server = (CUPSServerData)m_servers.get( serverName );
      IPPPrinter[] prns = 
        IPPUtil.getPrintersOnCUPS( server.getHost(), server.getPort() );
    
      // Builds one CUPSPrinterData per IPP printer, in the same order. An empty reply gives an
      // empty list that replaces the old printers.
      CUPSPrinterData[] newPrinters =
        new CUPSPrinterData[prns.length];

      for( int i = 0; i < prns.length; i ++ )
      {
        IPPPrinter current = prns[i];
        CUPSPrinterData printer = 
          new CUPSPrinterData( current.getName(),
                               current.getUri(),
                               current.getModel(),
                               current.getLocation(),
                               current.getInformation() );
        newPrinters[i] = printer;
      }

      // The new list is set on the record held in the table, and then that same record is
      // persisted. If the handler succeeds, memory and the stored configuration match.
      server.setPrinterData( newPrinters );
      CUPSConfigHandler.updateServer( server );
    }

  }

}
