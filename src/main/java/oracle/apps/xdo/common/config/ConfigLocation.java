package oracle.apps.xdo.common.config;

import java.io.File;

/**
 * Where the engine finds its installation-wide xdo.cfg and its font folder.
 * Both are set by system properties: xdo.cfg.path (the xdo.cfg file, index 0)
 * and xdo.font.dir (default: xdo/fonts under java.io.tmpdir).
 */
public class ConfigLocation
{
  /**
   * @return the path of the xdo.cfg at the given index, or null when none is set
   */
  public static String getPath(int idx)
  {
    return idx == 0 ? System.getProperty("xdo.cfg.path") : null;
  }

  /**
   * @return the font folder, ending with a separator; it is created when missing
   */
  public static String getXDOFontDir()
  {
    String dir = System.getProperty("xdo.font.dir");
    File f = dir != null ? new File(dir)
                         : new File(System.getProperty("java.io.tmpdir"), "xdo" + File.separator + "fonts");
    f.mkdirs();
    String path = f.getAbsolutePath();
    return path.endsWith(File.separator) ? path : path + File.separator;
  }
}
