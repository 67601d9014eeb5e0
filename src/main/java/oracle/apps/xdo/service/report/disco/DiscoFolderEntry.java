package oracle.apps.xdo.service.report.disco;

/**
 * One entry of a Discoverer catalog listing: its type (folder or report), name and absolute path.
 */
public class DiscoFolderEntry
{
  public static final String TYPE_FOLDER = "folder";
  public static final String TYPE_REPORT = "report";

  protected String mType;
  protected String mName;
  protected String mPath;

  public DiscoFolderEntry(String type, String name, String absPath)
  {
    mType = type;
    mName = name;
    mPath = absPath;
  }

  public String getType()
  {
    return mType;
  }

  public String getName()
  {
    return mName;
  }

  public String getPath()
  {
    return mPath;
  }
}
