package oracle.apps.xdo.servlet.delivery;

/**
 * What DeliveryHandler.ftp sends: the server, the account, the remote place and the local file.
 * A null port means the FTP default.
 */
public class FTPPackage
{
  String host;
  String port;
  String username;
  String password;
  String remote_directory;
  String remoted_filename;
  String filePath;

  public void setHost(String host)
  {
    this.host = host;
  }

  public void setPort(String port)
  {
    this.port = port;
  }

  public void setUsername(String username)
  {
    this.username = username;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public void setRemote_directory(String dir)
  {
    this.remote_directory = dir;
  }

  public void setRemoted_filename(String name)
  {
    this.remoted_filename = name;
  }

  public void setFilePath(String path)
  {
    this.filePath = path;
  }
}
