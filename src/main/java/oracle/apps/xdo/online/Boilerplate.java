package oracle.apps.xdo.online;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.resources.ConfigProvider;
import oracle.apps.xdo.servlet.resources.FileConfigProvider;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/**
 * Boilerplate servlets. 
 */
public class Boilerplate extends HttpServlet
{
  private static final long serialVersionUID = 1L;
  
  /** 
   * diractory for system boilerplate repository, relative to the admin folder.
   */
  static final public String SYSTEM_BOILERPLATE_DIR = "/Boilerplate/";
  /** 
   * diractory for user boilerplate repository, relative to the home folder.
   * "USER" part will be replaced by the authenticated user name before use. 
   */
  static final public String USER_BOILERPLATE_DIR =  "/~USER/Boilerplate/";
  //------------------------------------------------------------------------------
  //HTTP request parametres

  /** 
   * Request parameter name for authenticated user name
   */
  static final public String PARAM_USERNMAE = "un";
  /** 
   * Request parameter name for boilerplate path in the repostory. 
   */
  static final public String PARAM_BOILERPLATE_PATH = "bp";
  /** 
   * Request parameter name for boilerplate operation.
   * @see OPERATION_GET_BOILERPLATE_LIST and OPERATION_DOWNLOAD_BOILERPLATE 
   */
  static final public String PARAM_OPERATION = "op";
  
  //------------------------------------------------------------------------------
  static final public String EMPTY_JSON_OBJECT = "{}";
 
  //------------------------------------------------------------------------------
  //HTTP request parameter values 
  
  /**
   * This is a value of op parameter to get a list of all boilerplates. 
   */
  static final public String OPERATION_GET_BOILERPLATE_LIST = "getbps";
  /** 
   * This is a value of op parameter to download actual boilerplate file.
   * The file will be selected based on the repository path specified in the bp parameter.
   * @see PARAM_BOILERPLATE_PATH
   */
  static final public String OPERATION_DOWNLOAD_BOILERPLATE = "dlbp"; 
  
  //------------------------------------------------------------------------------
  //Boilerplate access 
  
  /** 
   * diractory for icon file for boilerplates. 
   * Filename part is .XPT replaced by .gif, like icon file name of header and footer is
   * Header_and_Footer.gif. 
   */
  static final public String ICON_DIR = "resource/designer/boilerplate/";
  
  static final String ENCODING = "UTF-8";
  
  /**
   * Execute doPost method. http GET method. 
   * @param req request object
   * @param res response object
   * @throws ServletException when ServletException happens 
   * @throws IOException when IOException happens
   * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doGet(HttpServletRequest req, HttpServletResponse res) throws
      ServletException, IOException
  {
    doPost(req, res);
  }
  
  /**
   * Execute doPost method. http POST method. Main logic. 
   * Should be called as this follows. The list is returned as text/plain,
   * a boilerplate file as text/xml. 
   * <ul>
   * <li>[servlet path]?op=getbps</li>
   * <li>[servlet path]?op=dlbp&bp=path in Boilerplate repository</li>
   * </ul>
   * @param req request object
   * @param res response object
   * @throws ServletException when ServletException happens 
   * @throws IOException when IOException happens
   * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doPost(HttpServletRequest req, HttpServletResponse res) throws
      ServletException, IOException
  {
    String operation = req.getParameter(PARAM_OPERATION);
    if (operation == null || OPERATION_GET_BOILERPLATE_LIST.equals(operation)) {
      res.setContentType("text/plain;charset=" + ENCODING);
      Writer writer = res.getWriter();
      writer.write(getBoilerplateList(req));
      writer.flush();
    } else if (OPERATION_DOWNLOAD_BOILERPLATE.equals(operation)) {
      String path = req.getParameter(PARAM_BOILERPLATE_PATH);
      if (path != null && path.length() > 0) {
        res.setContentType("text/xml;charset=" + ENCODING);
        OutputStream out = res.getOutputStream();
        out.write(getBoilerplate(path));
        out.flush();
      }
    }
  }
  
  /**
   * User's boilerplate repository folder definition function. returns path relative to Users folder. 
   * Should be modified if user's folder structure is changed.   
   * @return "/~user/Boilerplate/" with substituted user information for user
   *         or null for none user 
   */
  static String getUserBoilerplateDir()
  {
    String username = ((XDOPrincipal)GlobalUser.get()).getName();
    if(username != null) {
      return  USER_BOILERPLATE_DIR.replace("USER", username);
    } 
    return null;
  }
 
  /**
   * Returns boilerplate list for the current user
   * @param req request object
   * @return boilerplate list as JSON format.  
   */
  static String getBoilerplateList(HttpServletRequest req)
  {
    StringBuffer buf = new StringBuffer();
    ConfigProvider cp = GlobalContext.getConfigProvider(); 
    if (cp instanceof FileConfigProvider) {
      String iconDir = req.getSession().getServletContext().getRealPath(ICON_DIR); 
      String name = null;
      String iconFilename = null;
      File iconFile = null;
      buf.append("{ \"system\": [");
      List bps = getBoilerplateFiles(GlobalContext.getAdminFolder()+SYSTEM_BOILERPLATE_DIR);
      int size = bps.size();
      for (int i = 0; i < size; i++) {
        name = getBoilerplateName((String)bps.get(i));
        iconFilename = getIconFileName((String)bps.get(i));
        iconFile = new File(iconDir + File.separator + iconFilename);
        buf.append("{ \"name\": \"");
        buf.append(escapeJson(name));
        buf.append("\", \"icon\": \""); 
        if (iconFile.exists() && iconFile.canRead()) {
          buf.append(escapeJson(ICON_DIR + iconFilename));
        } else {
          buf.append(ICON_DIR + "system.gif");
        }
        buf.append("\", \"value\": \"");
        buf.append("Admin").append(SYSTEM_BOILERPLATE_DIR).append(escapeJson((String)bps.get(i)));
        buf.append("\"}");
        if (i != size - 1) {
          buf.append(",");
        }
      }
      buf.append("]");
      buf.append(", \"user\": [");
      String userDir = getUserBoilerplateDir();
      if(userDir != null ) {
        bps = getBoilerplateFiles(GlobalContext.getHomeFolder()+userDir);
        size = bps.size();
        for (int i = 0; i < size; i++) {
          name = getBoilerplateName((String)bps.get(i));
          iconFilename = getIconFileName((String)bps.get(i));
          iconFile = new File(iconDir + File.separator + iconFilename);
          buf.append("{ \"name\": \"");
          buf.append(escapeJson(name));
          buf.append("\", \"icon\": \""); 
          if (iconFile.exists() && iconFile.canRead()) {
            buf.append(escapeJson(ICON_DIR + iconFilename));
          } else {
            buf.append(ICON_DIR + "user.gif");
          }
          buf.append("\", \"value\": \""); 
          buf.append("Users")
              .append(escapeJson(userDir))
              .append(escapeJson((String)bps.get(i)));
          buf.append("\"}");
          if (i != size - 1) {
            buf.append(",");
          }
        }
      }
      buf.append("]");
      buf.append("}");
    } else {
      //not supported if cp is not file type. 
      buf.append(EMPTY_JSON_OBJECT);
    }
    return buf.toString();
  }

  /**
   * Returns boilerplate file content. Path format is same as what is passed as a parameter of the same name. 
   * 
   * Implemented for FileSystem. If cp is not FileSystem, returns empty byte array.
   * @param path path to the boilerplate file from the top folder of the repository.
   * @return byte array of the boilerplate file. 
   */
  static byte[] getBoilerplate(String path)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ConfigProvider cp = GlobalContext.getConfigProvider(); 
    if (cp instanceof FileConfigProvider) {
      String localPath = null;
      String baseFolder = null;
      if (path.startsWith("Admin")) {
        baseFolder = GlobalContext.getAdminFolder() + SYSTEM_BOILERPLATE_DIR;
        localPath = GlobalContext.getAdminFolder() + path.replaceAll("^Admin", "");
      } else if (path.startsWith("Users") && getUserBoilerplateDir() != null) {
        baseFolder = GlobalContext.getHomeFolder() + getUserBoilerplateDir();
        localPath = GlobalContext.getHomeFolder() + path.replaceAll("^Users", "");
      }
      if (localPath != null) {
        File file = new File(localPath);
        if (isInsideFolder(new File(baseFolder), file) && file.exists() && file.canRead()) {
          InputStream in = null;
          try {
            in = new BufferedInputStream(new FileInputStream(file));
            int i = 0;
            while ((i = in.read()) != -1) {
              out.write(i);
            }
            in.close();
            in = null;
          } catch (Exception e) {
            e.printStackTrace();
            out.reset();
          } finally {
            if (in != null) {
              try {
                in.close();
              } catch (Exception e) {}
              in = null;
            }
          }
        }
      }
    }
    return out.toByteArray();
  }

  private static String escapeJson(String s)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else if (c < 0x20) {
        sb.append(String.format("\\u%04x", new Object[] { Integer.valueOf(c) }));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Checks whether the file lies within the given folder.
   * @param folder base folder
   * @param file file to be checked
   * @return true if the canonical path of the file is below the folder
   */
  private static boolean isInsideFolder(File folder, File file)
  {
    try {
      String base = folder.getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base += File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * returns boilerplate name from the passed file name. This replaces ".xpt" extension part
   * to empty strings and replaces "_" to " ".
   * @param fileName file name to be parsed to make the name.
   * @return name of the boilerplate 
   */
  private static String getBoilerplateName(String fileName)
  {
    String result = fileName;
    result = result.replaceAll(".xpt$", "");
    result = result.replaceAll("_", " ");
    return result;
  }
  /**
   * returns boilerplate icon file name from the passed file name. This replaces ".xpt" extension part
   * with ".gif".
   * @param fileName file name to be parsed to make the icon file name.
   * @return icon file name of the boilerplate 
   */
  private static String getIconFileName(String fileName)
  {
    String result = fileName;
    result = result.replaceAll(".xpt$", ".gif");
    return result;
  }

  /**
   * Returns a list of the boilerplate file names from the boilerplate repository.
   * Empty.xpt and Header_and_Footer.xpt come first, the rest is sorted.
   * @param folderName path to the repository. Should be a directory name in the file system.
   * @return file name list. If there is no files in the directory specified by the folderName, returns empty list. 
   */
  static List getBoilerplateFiles(String folderName)
  {
    File folder = new File(folderName);
    ArrayList boilerplates = new ArrayList(); 
    String emptyBoilerplate = null;
    String handfBoilerplate = null;
    if (folder.exists() && folder.isDirectory()) {
      File[] files = folder.listFiles();
      for (int i = 0; i < files.length; i++) {
        if(files[i].getName().endsWith(".xpt")) {
           if(files[i].getName().equals("Empty.xpt")) {
             emptyBoilerplate = files[i].getName(); 
           } else if(files[i].getName().equals("Header_and_Footer.xpt")) {
             handfBoilerplate = files[i].getName(); 
           } else {
             boilerplates.add(files[i].getName());
          } 
        }
      }
      Collections.sort(boilerplates);
      if (handfBoilerplate != null) {
        boilerplates.add(0, handfBoilerplate);
      }
      if (emptyBoilerplate != null) {
        boilerplates.add(0, emptyBoilerplate);
      }
    }
    return boilerplates;
  }

}
