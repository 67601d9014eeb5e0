package oracle.apps.xdo.delivery;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Creates delivery requests. The server configuration is the one shared static store of
 * DeliveryConfigReader; in the server, the first manager loads the server's configuration if
 * nothing has loaded one yet.
 */
public class DeliveryManager
{
  static final String[] TYPES = {
    "smtp_email", "ipp_printer", "ipp_fax", "ftp", "sftp", "webdav", "local"};

  public DeliveryManager()
  {
    DeliveryConfigReader.loadServerConfig();
  }

  public static void reloadConfig(String path) throws DeliveryException
  {
    InputStream in = null;
    try
    {
      in = new FileInputStream(path);
      DeliveryConfigReader.load(in);
    }
    catch (IOException e)
    {
      throw new DeliveryException(e);
    }
    finally
    {
      try { if (in != null) in.close(); } catch (IOException e) { }
    }
  }

  public static void reloadConfig(InputStream in) throws DeliveryException
  {
    DeliveryConfigReader.load(in);
  }

  public DeliveryRequest createRequest(String type) throws DeliveryException
  {
    for (int i = 0; i < TYPES.length; i++)
    {
      if (TYPES[i].equals(type)) return new DeliveryRequest(type);
    }
    throw new DeliveryException("Unknown delivery type: " + type);
  }

  public String[] getServerNames(String type)
  {
    return DeliveryConfigReader.getServerNames(type, false);
  }

  public String[] getDefaultServerNames()
  {
    return DeliveryConfigReader.getServerNames(null, true);
  }
}
