/*
 * Reads and changes resources in an Oracle XML DB repository over a JDBC connection the caller
 * supplies, by querying path_view and calling the DBMS_XDB and DBMS_LOB PL/SQL packages. Each read
 * method binds a path into a fixed or built SQL string, walks the rows and copies path, owner,
 * creation and modification timestamps, last modifier and the container flag into XDBBlobResource
 * or XDBClobResource objects. The write methods create folders (parents first), upload a stream
 * through a session temporary BLOB, set an ACL, delete and rename resources. Most methods open and
 * close their own statement, log exceptions and return null, false or an empty array instead of
 * throwing. Typed listings use builder methods that turn a type map into "path like" clauses, with
 * "~~" suffixes marking containers that the listings handle specially.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.jdbc.OracleDriver;
import oracle.sql.BLOB;

/**
 * A set of static methods only; nothing is instantiated. Its fields hold SQL text and delete
 * option codes, and being private they are not reassigned anywhere. Any state between calls lives
 * in the database session behind the Connection argument.
 */
public class XDBUtil
{
  /**
   * Option codes for deleteResource(conn, path, option). Each value maps to the DBMS_XDB constant
   * of the same name. A value outside 1 to 4 adds no option argument to the PL/SQL call.
   */
  public final static int DELETE_RESOURCE = 1;
  public final static int DELETE_RECURSIVE = 2;
  public final static int DELETE_FORCE = 3;
  public final static int DELETE_RECURSIVE_FORCE = 4;

  /**
   * Fills only the metadata (path, names, owner, dates, container flag) through getLOBResource,
   * not the content. Returns null when no resource sits at exactly this path or when the query or
   * any field copy throws.
   */
  public static XDBClobResource getClobResource(Connection conn, String path)
  {
    XDBClobResource res = new XDBClobResource();

    if (getLOBResource(conn, path, res)) {
      return res;
    }

    return null;
  }


  /**
   * Fetches the text through xdburitype(path).getClob() and buffers all of it in memory before
   * returning a stream over it. Returns null when the path yields no row or when the query fails.
   */
  public static InputStream getClobContent(Connection conn, String path)
  {

    PreparedStatement pst = null;

    try
    {

      // Stays null when the query returns no row, so the caller receives null in that case as
      // well.
      ByteArrayInputStream bin = null;
      String sql2          = "SELECT xdburitype(?).getClob() from dual";

      pst = conn.prepareStatement(sql2);
      pst.setString(1, path);
      ResultSet rs = pst.executeQuery();

      if (rs.next())
      {
        Clob clob   = rs.getClob(1);
        Reader r    = clob.getCharacterStream();
        int charRead = -1;

        StringBuffer sb = new StringBuffer();
        // Only the chunk size is fixed at 32000 characters; the loop keeps appending until the
        // reader reports end of stream, so longer texts are read in full.
        char [] cbuf                = new char[32000];
        // A read error here is logged and the method carries on with the characters read so far,
        // so a partial text can be returned rather than null.
        try
        {
           while((charRead = r.read(cbuf)) != -1)
           {
             sb.append(cbuf, 0, charRead);
           }
       } catch (Exception e) {
       		Logger.log(e, Logger.EXCEPTION);
       }
        // Re-encodes the collected characters as UTF-8, so the returned bytes are UTF-8 whatever
        // character set the database uses.
        bin = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
      }
      return bin;
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
     return null;
    }
    finally
    {
      // Closing the statement in finally runs on every path, including the early return inside the
      // catch block.
      if (pst != null)
        try
        {
          pst.close();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
    }
  }

  /**
   * Works like getClobResource but returns an XDBBlobResource. Both share getLOBResource, so they
   * match the same paths and return null under the same conditions.
   */
  public static XDBBlobResource getBlobResource(Connection conn, String path)
  {
    XDBBlobResource res = new XDBBlobResource();

    if (getLOBResource(conn, path, res)) {
      return res;
    }

    return null;
  }

  /**
   * Column order is 1 path, 2 owner, 3 creation date, 4 last modifier, 5 modification date, 6
   * container attribute. The readers index by these positions, so any change to the select list
   * must be mirrored in them. equals_path matches only the resource at exactly the bound path.
   */
  private static String SQL_READ_BLOB = "select path, "+
                                                                           "extractValue(res,'/Resource/Owner'), "+
                                                                           "extractValue(res,'/Resource/CreationDate'), "+
                                                                           "extractValue(res,'/Resource/LastModifier'), "+
                                                                           "extractValue(res,'/Resource/ModificationDate'), "+
                                                                           "extractValue(res, '/Resource/@Container') "+
                                                                           "from path_view "+
                                                                           "where equals_path(res,?) > 0";

  /**
   * Copies the first matching row into the resource passed in and returns true only when a row
   * existed and every setter ran without an exception. After a failure partway, lob may already
   * hold some fields while the result is false.
   */
  private static boolean getLOBResource(Connection conn, String path, LOBResource lob)
  {
    PreparedStatement pst = null;
    boolean success       = false;

    try
    {
      pst = conn.prepareStatement(SQL_READ_BLOB);
      pst.setString(1, path);

      ResultSet rs = pst.executeQuery();

      if (rs.next())
      {
        String absPath = rs.getString(1);
        lob.setAbsolutePath(absPath);

        // Takes everything after the last slash. For example, "/a/b/report.xdo" has its last slash
        // at index 4, giving "report.xdo". A path with no slash gives lastIndexOf -1, so the
        // substring starts at 0 and the whole path is kept.
        String filename = absPath.substring(absPath.lastIndexOf("/") + 1);
        lob.setDisplayName(filename);
        lob.setFileName(filename);

          // The flag is true only when the column text is exactly "true"; null or any other value
          // gives false.
          lob.setContainer("true".equals(rs.getString(6)));
          // A row with a null creation timestamp makes getTime throw. The catch below turns that
          // into a false result, so the resource is then reported as absent.
          lob.setCreationDate(rs.getTimestamp(3).getTime());
          lob.setLastModifier(rs.getString(4));
          lob.setModificationDate(rs.getTimestamp(5).getTime());
          lob.setOwner(rs.getString(2));

        success = true;
      }
      rs.close();
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
    }
    finally
    {
      if (pst != null)
        try
        {
          pst.close();
        }
        catch (SQLException e) {}
    }

    return success;
  }

  /**
   * Matches up to three exact paths in one round trip. Rows come back in descending path order,
   * which decides the order of the returned array.
   */
  private static String SQL_LAYOUT_TEMPLATES = "select path, "+
                                        "extractValue(res,'/Resource/Owner'), "+
                                             "extractValue(res,'/Resource/CreationDate'), "+
                                             "extractValue(res,'/Resource/LastModifier'), "+
                                             "extractValue(res,'/Resource/ModificationDate'), "+
                                             "extractValue(res, '/Resource/@Container') "+
                                        "from path_view "+
                                        "where equals_path(res,?) > 0 or equals_path(res, ?) > 0 or equals_path(res, ?) > 0 order by path DESC";
  /**
   * Returns one entry for each of the three paths that exists, in descending path order. A path
   * passed twice still yields one row, because the OR is evaluated once per resource. When nothing
   * matches, the result is an empty array. If an exception occurs partway, the entries built
   * before it are still returned.
   */
  public static XDBBlobResource [] getLayoutTemplate(Connection conn, String path1, String path2, String path3)
  {
    PreparedStatement pst = null;
    // The capacity of 3 mirrors the three bound paths; the list still grows if needed.
    ArrayList templates  = new ArrayList(3);

    try
    {
      pst = conn.prepareStatement(SQL_LAYOUT_TEMPLATES);
      pst.setString(1, path1);
      pst.setString(2, path2);
      pst.setString(3, path3);

      ResultSet rs = pst.executeQuery();

      while (rs.next())
      {
        XDBBlobResource lob = new XDBBlobResource();
        String absPath = rs.getString(1);
        lob.setAbsolutePath(absPath);

        String filename = absPath.substring(absPath.lastIndexOf("/") + 1);
        lob.setDisplayName(filename);
        lob.setFileName(filename);

          lob.setContainer("true".equals(rs.getString(6)));
          lob.setCreationDate(rs.getTimestamp(3).getTime());
          lob.setLastModifier(rs.getString(4));
          lob.setModificationDate(rs.getTimestamp(5).getTime());
          lob.setOwner(rs.getString(2));


        templates.add(lob);
     }
      rs.close();
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
    }
    finally
    {
      if (pst != null)
      {
        try
        {
          pst.close();
        }
        catch (SQLException e) {}
      }
    }
    // The raw ArrayList's toArray returns Object[] statically, so the typed zero-length array
    // makes the runtime type XDBBlobResource[] and the cast succeeds.
    return (XDBBlobResource[])templates.toArray(new XDBBlobResource[0]);
  }


  /**
   * Two-path form of SQL_LAYOUT_TEMPLATES with the same column layout and the same descending
   * order.
   */
  private static String SQL_LAYOUT_TEMPLATE_XLIFFS = "select path, "+
                                                            "extractValue(res,'/Resource/Owner'), "+
                                                             "extractValue(res,'/Resource/CreationDate'), "+
                                                             "extractValue(res,'/Resource/LastModifier'), "+
                                                             "extractValue(res,'/Resource/ModificationDate'), "+
                                                     "extractValue(res, '/Resource/@Container') "+
                                        "from path_view "+
                                        "where equals_path(res,?) > 0 or equals_path(res, ?) > 0 order by path DESC";
  /**
   * Same flow as getLayoutTemplate for two paths. It returns the resources found, newest entries
   * first by descending path, with partial results kept after an exception.
   */
  public static XDBBlobResource [] getLayoutTemplateXLIFF(Connection conn, String path1, String path2)
  {
    PreparedStatement pst = null;
    ArrayList xliffs      = new ArrayList(2);

    try
    {
      pst                 = conn.prepareStatement(SQL_LAYOUT_TEMPLATE_XLIFFS);
      pst.setString(1, path1);
      pst.setString(2, path2);

      ResultSet rs        = pst.executeQuery();

      while (rs.next())
      {
        String absPath        = rs.getString(1);
        XDBBlobResource   lob = new XDBBlobResource();
        lob.setAbsolutePath(absPath);

        String filename = absPath.substring(absPath.lastIndexOf("/") + 1);
        lob.setDisplayName(filename);
        lob.setFileName(filename);

          lob.setContainer("true".equals(rs.getString(6)));
          lob.setCreationDate(rs.getTimestamp(3).getTime());
          lob.setLastModifier(rs.getString(4));
          lob.setModificationDate(rs.getTimestamp(5).getTime());
          lob.setOwner(rs.getString(2));

        xliffs.add(lob);
     }
      rs.close();
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
    }
    finally
    {
      if (pst != null)
      {
        try
        {
          pst.close();
        }
        catch (SQLException e) {}
      }
    }
    return (XDBBlobResource[])xliffs.toArray(new XDBBlobResource[0]);

  }


  /**
   * Fetches the bytes through xdburitype(path).getBlob() and copies all of them into memory before
   * returning a stream. Returns null when there is no row, when the query fails, or when reading
   * the BLOB fails, because bin is only assigned after the copy loop finishes.
   */
  public static InputStream getBlobContent(Connection conn, String path)
  {
    PreparedStatement pst = null;

    try
    {
      ByteArrayInputStream bin = null;
      String sql2          = "SELECT xdburitype(?).getBlob() from dual";


      pst = conn.prepareStatement(sql2);
      pst.setString(1, path);
      ResultSet rs = pst.executeQuery();


      if (rs.next())
      {
        Blob blob   = rs.getBlob(1);
        InputStream r    = blob.getBinaryStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int byteRead = -1;

        // The buffer size of 32000 bytes only sets the chunk size; the loop keeps reading until
        // the stream returns -1.
        byte [] cbuf                = new byte[32000];
        try
        {
           while((byteRead = r.read(cbuf)) != -1)
           {
               out.write(cbuf, 0, byteRead);
           }
           bin = new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
          Logger.log(e, Logger.EXCEPTION);
        } finally {
           if (out != null) {
               out.close();
           }
        }
      }
      return bin;
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
     return null;
    }
    finally
    {
      if (pst != null)
        try
        {
          pst.close();
        }
        catch (SQLException e)
        {
        }

    }

  }

  /**
   * Lists the immediate subfolders of a folder, plus .xdo files that sit one level inside those
   * subfolders. under_path with depth 2 and correlation 1 lets path(1) return each row's path
   * relative to the bound folder and depth(1) return its level. A report whose relative path is
   * "F/F" is put in place of folder F. All other reports are used only for this matching and never
   * appear in the result.
   */
  public static LOBResource [] getResourcesInFolder(Connection conn, String path)
  {
    PreparedStatement pst = null;

    try
    {
      // Column order is 1 relative path, 2 absolute path, 3 owner, 4 creation date, 5 last
      // modifier, 6 modification date, 7 container attribute, 8 depth. The filter keeps only
      // containers and names ending in .xdo.
      String SQL_RESOURCES_IN_FOLDER = "select path(1), "+
                                                     "path, "+
                                                     "extractValue(res,'/Resource/Owner'), "+
                                                     "extractValue(res,'/Resource/CreationDate'), "+
                                                     "extractValue(res,'/Resource/LastModifier'), "+
                                                     "extractValue(res,'/Resource/ModificationDate'), "+
                                                     "extractValue(res, '/Resource/@Container'), "+
                                                     "depth(1) "+
                                                     "from path_view "+
                                                     "where under_path(res,2,?,1) > 0 AND "+
                                                     "(extractValue(res,'/Resource/@Container') = 'true' or path like '%.xdo') order by path";

      pst = conn.prepareStatement(SQL_RESOURCES_IN_FOLDER);
      pst.setString(1, path);

      ResultSet rs = pst.executeQuery();
      ArrayList resources = new ArrayList();

      HashMap   reports = new HashMap();
      while (rs.next())
      {
        boolean isFolder = "true".equals(rs.getString(7));
        int depth = rs.getInt(8);

        // Keeps containers at depth 1 and non-containers at depth 2. A .xdo file directly in the
        // folder (depth 1) and any folder two levels down are dropped.
        if ((isFolder && depth == 1) || (!isFolder && depth == 2)) {
          XDBBlobResource res = new XDBBlobResource();
          res.setAbsolutePath(rs.getString(2));
          res.setDisplayName(rs.getString(1));
          res.setFileName(rs.getString(1));
          res.setContainer(isFolder);

          res.setCreationDate(rs.getTimestamp(4).getTime());
          res.setLastModifier(rs.getString(5));
          res.setModificationDate(rs.getTimestamp(6).getTime());
          res.setOwner(rs.getString(3));

          if (isFolder) {
            // Folders get resource type 1 and the kept .xdo entries get type 2, so callers can
            // tell them apart after the swap below.
            res.setResourceType((short) 1);
            resources.add(res);
          } else {
            res.setResourceType((short) 2);
            // Keyed by relative path such as "X.xdo/X.xdo", which is the form the matching loop
            // below builds from a folder name.
            reports.put(res.getDisplayName(), res);
          }
        }
      }

      rs.close();
      // a folder holding a report of the same name is listed as that report
      for (int i=0; i<resources.size(); i++) {
        Resource res = (Resource)resources.get(i);
        // For a folder whose relative name is "X.xdo", this builds "X.xdo/X.xdo". That key exists
        // only when that folder directly holds a file with the same name.
        String reportPath = res.getDisplayName() + "/" + res.getDisplayName();

        if (reports.containsKey(reportPath)) {
            XDBBlobResource report = (XDBBlobResource)reports.get(reportPath);
            report.setDisplayName(res.getDisplayName());
            report.setFileName(res.getDisplayName());
            // Replacing in place keeps the folder's position in the path-sorted list. The report
            // is first given the folder's short name, so it is displayed under that name instead
            // of "X.xdo/X.xdo".
            resources.set(i, reports.get(reportPath));
        }
      }

      return (LOBResource[])resources.toArray(new LOBResource[0]);
    }
    catch (Exception e)
    {
      Logger.log(e, Logger.EXCEPTION);
      // Any exception discards everything collected so far and yields an empty array, never null.
      return (new XDBBlobResource[0]);
    }
    finally
    {
      if (pst != null)
      {
        try
        {
          pst.close();
        }
        catch (SQLException e) {}
      }
    }
  }

  /**
   * Depth 1 with correlation 1 selects the direct children of the bound path only. The column
   * layout matches getResourcesInFolder without the depth column: 1 relative path, 2 absolute
   * path, 3 owner, 4 creation date, 5 last modifier, 6 modification date, 7 container attribute.
   */
  private static String SQL_ALL_OBJECTS_UNDER_PATH
                                   = "select path(1), "+
                                   "path, "+
                                   "extractValue(res,'/Resource/Owner'), "+
                                   "extractValue(res,'/Resource/CreationDate'), "+
                                   "extractValue(res,'/Resource/LastModifier'), "+
                                   "extractValue(res,'/Resource/ModificationDate'), "+
                                   "extractValue(res,'/Resource/@Container') "+
                                   "from path_view "+
                                   "where under_path(res,1, ?, 1) > 0 ORDER BY path";

  /**
   * Returns every direct child, folders and files alike, named by its path relative to the bound
   * folder. An empty array stands for both "no children" and "query failed".
   */
  public static LOBResource[] getAllObjectsUnderPath(Connection conn, String path)
  {
    PreparedStatement pst = null;

    try
    {
      pst                 = conn.prepareStatement(SQL_ALL_OBJECTS_UNDER_PATH);
      pst.setString(1, path);

      ResultSet rs        = pst.executeQuery();
      Vector v            = new Vector();

      while (rs.next())
      {
        XDBBlobResource res = new XDBBlobResource();
        res.setAbsolutePath(rs.getString(2));
        res.setDisplayName(rs.getString(1));
        res.setFileName(rs.getString(1));

        res.setCreationDate(rs.getTimestamp(4).getTime());
        res.setLastModifier(rs.getString(5));
        res.setModificationDate(rs.getTimestamp(6).getTime());

          res.setContainer("true".equals(rs.getString(7)));
          res.setOwner(rs.getString(3));
        v.addElement(res);
      }
      rs.close();

      return (LOBResource[])v.toArray(new LOBResource[v.size()]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return new LOBResource[0];
    }
    finally
    {
      if (pst != null)
      {
        try
        {
          pst.close();
        }
        catch (SQLException e) {}
      }
    }
  }

  /**
   * Ends at "where", so each builder appends its condition starting with a space and then the
   * order clause.
   */
  private static String SQL_ALL_OBJECTS_UNDER_PATH_DYNA_BASE
                                   = "select path(1), "+
                                   "path, "+
                                   "extractValue(res,'/Resource/Owner'), "+
                                   "extractValue(res,'/Resource/CreationDate'), "+
                                   "extractValue(res,'/Resource/LastModifier'), "+
                                   "extractValue(res,'/Resource/ModificationDate'), "+
                                   "extractValue(res,'/Resource/@Container') "+
                                   "from path_view "+
                                   "where";

  /**
   * Filters the listing by the given resource types through getAllObjectsUnderPathDynaQuery. level
   * is used only when the type map selects containers; otherwise the search stays at depth 1. When
   * the builder returns an empty string, nothing is searched and an empty array comes back without
   * a database call.
   */
  public static LOBResource[] getAllObjectsUnderPath(Connection conn, String path, short [] types, int level)
  {
    PreparedStatement pst = null;

    try
    {

      String  sql         = getAllObjectsUnderPathDynaQuery(types, level);
      if (sql == null || "".equals(sql)) {
        return new LOBResource[0];
      }

      // Only the SQL text is logged; the path is bound as a parameter, so it does not appear in
      // the logged statement.
      if (Logger.isDebugMode()) {
        Logger.log("Sql: "+sql, Logger.STATEMENT);
      }
      pst                 = conn.prepareStatement(sql);
      // Every shape the builder produces has exactly one placeholder, the under_path folder, so
      // one binding is enough.
      pst.setString(1,        path);

      ResultSet rs        = pst.executeQuery();
      Vector v            = new Vector();

      while (rs.next())
      {
        XDBBlobResource res = new XDBBlobResource();
        res.setAbsolutePath(rs.getString(2));
        res.setDisplayName(rs.getString(1));
        res.setFileName(rs.getString(1));

        res.setCreationDate(rs.getTimestamp(4).getTime());
        res.setLastModifier(rs.getString(5));
        res.setModificationDate(rs.getTimestamp(6).getTime());

          res.setContainer("true".equals(rs.getString(7)));
          res.setOwner(rs.getString(3));
        v.addElement(res);
      }
      rs.close();

      return (LOBResource[])v.toArray(new LOBResource[v.size()]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return new LOBResource[0];
    }
    finally
    {
      if (pst != null)
      {
        try
        {
          pst.close();
        }
        catch (SQLException e) {}
      }
    }
  }

  static String getAllObjectsUnderPathDynaQuery(short[] types, int level) {

      Map<String, Short> typeMap = ResourceServiceUtil.getTypeMap(types);
      // An empty map, or a map whose only entry has value 0, means nothing is to be selected. The
      // empty return tells the caller to skip the query.
      if (typeMap.isEmpty() || (typeMap.size()==1 && typeMap.containsValue(Short.valueOf((short)0)))) {
          return "";
      }

      boolean hasFolder = false;
      StringBuffer buf = new StringBuffer(SQL_ALL_OBJECTS_UNDER_PATH_DYNA_BASE);
      if (typeMap.containsValue((short) 1)) {
          String folderExtension = ResourceTypes.getExtension((short) 1);
          // This mutates the map that getTypeMap returned, so the container key cannot also become
          // a "path like" clause below.
          typeMap.remove(folderExtension);
          hasFolder = true;
      }

      StringBuffer extensionClause = new StringBuffer();
      Set<Map.Entry<String, Short>> entrySet = typeMap.entrySet();
      for(Map.Entry<String, Short> entry : entrySet) {

          if (extensionClause.length() == 0) {
              extensionClause.append(" path like '%").append(entry.getKey()).append("'");
          } else {
              extensionClause.append(" or path like '%").append(entry.getKey()).append("'");
          }
      }

      // There are four outcomes. With containers and extensions, the query matches either at the
      // given depth. With containers only, it matches just those. With extensions only, it matches
      // just those at depth 1. With neither, it returns the empty string.
      if (hasFolder) {
          if (extensionClause.length() > 0) {
              buf.append(" under_path(res,").append(level).append(", ?, 1) > 0");
              buf.append(" AND (extractValue(res,'/Resource/@Container') = 'true' or (");
              buf.append(extensionClause).append("))");
          } else {
              buf.append(" under_path(res,").append(level).append(", ?, 1) > 0");
              buf.append(" AND (extractValue(res,'/Resource/@Container') = 'true')");
          }
      } else {
          if (extensionClause.length() > 0) {
              // Without containers, the depth is fixed at 1 and the level argument is ignored, so
              // only direct children are matched.
              buf.append(" under_path(res,1, ?, 1) > 0");
              buf.append(" AND (").append(extensionClause).append(")");
          } else {
              return "";
          }
      }
      buf.append(" order by path");
      return buf.toString();

  }

  /**
   * Merges two queries: containers down to level, when the type map includes the key from
   * ResourceTypes.getExtension((short) 1), and typed objects found inside "~~" containers. Without
   * that key, level is forced to 1 before the object query. When both lists have entries, the
   * result is sorted by absolute path; otherwise the one non-empty list is returned in its own
   * query order. Any exception yields an empty array.
   */
  public static LOBResource[] getAllObjectsUnderContainerPath(Connection conn, String path, short [] types, int level)
  {
      try {

          Map<String, Short> typeMap = ResourceServiceUtil.getTypeMap(types);
          String folderExt = ResourceTypes.getExtension((short) 1);

          // An immutable empty list; it is only ever replaced, never added to.
          Collection<LOBResource> folderResources = Collections.emptyList();

          if (typeMap.containsKey(folderExt)) {

              // Removing the container key first keeps it out of the object query's extension
              // clauses.
              typeMap.remove(folderExt);
              folderResources = getAllFoldersUnderContainerPath(conn, path, level);

          } else {
              // only searching children
              level = 1;
          }
          // This overload receives the reduced map and a level that its builder raises by one
          // before querying.
          Collection<LOBResource> resources = getAllObjectsUnderContainerPath(conn, path, typeMap, level);

          if (folderResources!=null && folderResources.size()>0 && resources != null && resources.size()>0) {

              // toArray fills indices 0 to n-1 with the folders and, because the array is larger,
              // sets index n to null; the loop then overwrites from index n on. For example, 2
              // folders and 3 objects give an array of length 5 with objects at indices 2 to 4.
              LOBResource [] result = folderResources.toArray(new LOBResource[folderResources.size()+resources.size()]);
              int i=folderResources.size();

              for(LOBResource r: resources) {
                  result[i] = r;
                  i++;
              }

              // The two lists are each ordered by path from their own queries; this sort
              // interleaves them into one absolute-path order.
              Arrays.sort(result, ResourceComparator.ABSOLUTE_PATH);
              return result;
          }
          if (folderResources.size()>0) {
              return folderResources.toArray(new LOBResource[folderResources.size()]);
          }

          if (resources.size()>0) {
              return resources.toArray(new LOBResource[resources.size()]);
          }

          return new LOBResource[0];

      } catch (Exception e) {
          Logger.log(e, Logger.EXCEPTION);
          return new LOBResource[0];
      }
  }

  /**
   * Runs the container query built for level. A level of 0 or less yields the empty string and so
   * an empty list with no database call. SQLException propagates to
   * getAllObjectsUnderContainerPath, which catches it; the statement is closed in finally either
   * way.
   */
  private static Collection<LOBResource> getAllFoldersUnderContainerPath(Connection conn, String path, int level) throws SQLException {

      String sql         = getAllFolderUnderContainerPathDynaQuery(level);
      if (sql != null && !"".equals(sql)) {

          if (Logger.isDebugMode()) {
              Logger.log("Sql: "+sql, Logger.STATEMENT);
          }

          PreparedStatement pst = null;

          try {

              pst                 = conn.prepareStatement(sql);
              pst.setString(1, path);
              return getResources(pst);

          } finally {
              if (pst != null)
                  pst.close();
          }
      }

      return Collections.emptyList();

  }

  /**
   * Runs the object query built from the type map. When the builder returns an empty string, no
   * query runs and an empty list is returned; otherwise it uses the same close-in-finally pattern
   * as the folder query.
   */
  private static Collection<LOBResource> getAllObjectsUnderContainerPath(Connection conn, String path, Map<String, Short> typeMap, int level) throws SQLException {

      String sql         = getAllObjectsUnderContainerPathDynaQuery(typeMap, level);
      if (sql != null && !"".equals(sql)) {

          if (Logger.isDebugMode()) {
              Logger.log("Sql: "+sql, Logger.STATEMENT);
          }

          PreparedStatement pst = null;

          try {
              pst                 = conn.prepareStatement(sql);
              pst.setString(1, path);

              return getResources(pst);


          } finally {
              if (pst != null)
                  pst.close();
          }
      }
      return Collections.emptyList();

  }

  /**
   * Maps rows of the seven-column layout (relative path, absolute path, owner, created, modifier,
   * modified, container attribute) into XDBBlobResource entries. The result set is closed here;
   * the statement stays open for the caller to close. The assert only runs when assertions are
   * enabled.
   */
  private static Collection<LOBResource> getResources(PreparedStatement pst) throws SQLException {
      assert pst != null;

      ResultSet rs = null;
      Collection<LOBResource> collection = Collections.emptyList();
      try {
          rs = pst.executeQuery();
          // The list is replaced only after executeQuery succeeds, so an exception from the query
          // leaves nothing half-built to return.
          collection = new ArrayList<LOBResource>();

          while (rs.next())
          {
              XDBBlobResource res = new XDBBlobResource();
              res.setAbsolutePath(rs.getString(2));
              res.setDisplayName(rs.getString(1));
              res.setFileName(rs.getString(1));

              res.setCreationDate(rs.getTimestamp(4).getTime());
              res.setLastModifier(rs.getString(5));
              res.setModificationDate(rs.getTimestamp(6).getTime());

              res.setContainer("true".equals(rs.getString(7)));
              res.setOwner(rs.getString(3));
              collection.add(res);
          }

      } finally {
          if (rs != null) {
              rs.close();
          }
      }
      return collection;
  }

  /**
   * Same select list and trailing "where" as SQL_ALL_OBJECTS_UNDER_PATH_DYNA_BASE;
   * getAllFolderUnderContainerPathDynaQuery appends its own condition.
   */
  private static String SQL_ALL_FOLDER_UNDER_CONTAINER_PATH_DYNA_BASE
                                         = "select path(1), "+
                                         "path, "+
                                         "extractValue(res,'/Resource/Owner'), "+
                                         "extractValue(res,'/Resource/CreationDate'), "+
                                         "extractValue(res,'/Resource/LastModifier'), "+
                                         "extractValue(res,'/Resource/ModificationDate'), "+
                                         "extractValue(res,'/Resource/@Container') "+
                                         "from path_view "+
                                         "where";

  /**
   * Selects direct non-container children. There are only six columns because the container
   * attribute is fixed to 'false' by the filter.
   */
  private static final String SQL_NO_CONTAINDER_RESOURCES_IN_FOLDER = "select path(1), "+
                                                                     "path, "+
                                                                     "extractValue(res,'/Resource/Owner'), "+
                                                                     "extractValue(res,'/Resource/CreationDate'), "+
                                                                     "extractValue(res,'/Resource/LastModifier'), "+
                                                                     "extractValue(res,'/Resource/ModificationDate') "+
                                                                     "from path_view "+
                                                                     "where under_path(res,1, ?, 1) > 0 AND "+
                                                                     "extractValue(res,'/Resource/@Container') = 'false' order by path";

  static String getAllFolderUnderContainerPathDynaQuery(int level)  {
          if (level <= 0) {
              return "";
          }

          StringBuffer folderBuf     = new StringBuffer(SQL_ALL_FOLDER_UNDER_CONTAINER_PATH_DYNA_BASE);
          String underPathClause     = "under_path(res, "+ level +", ?, 1) > 0";

          folderBuf.append(" (").append(underPathClause);
          folderBuf.append(" AND (extractValue(res,'/Resource/@Container') = 'true')");
          folderBuf.append(" AND path NOT LIKE '%").append("~~").append("'");
          folderBuf.append(")");

          folderBuf.append(" order by path");

          return folderBuf.toString();
      }


  /**
   * Builds the query for entries inside containers named with a type key followed by "~~". It
   * returns the empty string under the same empty-map rule as getAllObjectsUnderPathDynaQuery, or
   * when only the container key was present.
   */
  private static String getAllObjectsUnderContainerPathDynaQuery(Map<String, Short> typeMap, int level) {

      if (typeMap.isEmpty() || (typeMap.size()==1 && typeMap.containsValue(Short.valueOf((short)0)))) {
          return "";
      }

      String folderExt           = ResourceTypes.getExtension((short) 1);

      // Callers may pass a map that still holds the container key; removing it here keeps folders
      // out of the extension clauses.
      if (typeMap.containsKey(folderExt)) {
          typeMap.remove(folderExt);
      }

      StringBuffer extensionClause = new StringBuffer();
      Set<Map.Entry<String, Short>> entrySet = typeMap.entrySet();
      for(Map.Entry<String, Short> entry : entrySet) {

          if (extensionClause.length() != 0) {
              extensionClause.append(" or ");
          }
          // ~~/ matches any path inside the container, at any level
          extensionClause.append(" path like '%").append(entry.getKey()).append("~~").append("/%'");
      }

      StringBuffer buf = null;

      if (extensionClause.length() > 0) {

          buf = new StringBuffer(SQL_ALL_OBJECTS_UNDER_PATH_DYNA_BASE);

          // Searches one level deeper than requested, because the matched entries sit below their
          // "~~" container. The guard keeps Integer.MAX_VALUE from wrapping to Integer.MIN_VALUE
          // when one is added.
          if (level<Integer.MAX_VALUE) {
              level = level + 1;
          }
          buf.append(" under_path(res,").append(level).append(", ?, 1) > 0");
          buf.append(" AND (");
          buf.append(extensionClause).append(")");
          buf.append(" order by path");

          return buf.toString();
      } else {

          return "";
      }

  }

  /**
   * Returns only the files directly in the folder; every entry is marked as a non-container
   * because the query already filters on that. An empty array means either no files or a failed
   * query.
   */
  public static LOBResource[] getNoContainerResourcesInFolder(Connection conn, String path)
  {
    PreparedStatement pst = null;

    try
    {
      pst = conn.prepareStatement(SQL_NO_CONTAINDER_RESOURCES_IN_FOLDER);
      pst.setString(1, path);

      ResultSet rs = pst.executeQuery();
      Vector v = new Vector();

      while (rs.next())
      {
        XDBBlobResource res = new XDBBlobResource();
        res.setAbsolutePath(rs.getString(2));
        res.setDisplayName(rs.getString(1));
        res.setFileName(rs.getString(1));
        res.setContainer(false);

        res.setCreationDate(rs.getTimestamp(4).getTime());
        res.setLastModifier(rs.getString(5));
        res.setModificationDate(rs.getTimestamp(6).getTime());
        res.setOwner(rs.getString(3));
        v.addElement(res);
      }

      rs.close();

      return (LOBResource[])v.toArray(new LOBResource[0]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return new LOBResource[0];
    }
    finally
    {
      if (pst != null)
      {
        try
        {
          pst.close();
        }
        catch (SQLException e) {}
      }
    }
  }

  /**
   * Same query as in getResourcesInFolder, with the same eight-column layout and the same depth
   * rules applied by the reader.
   */
  private static String SQL_FOLDERS_IN_FOLDER = "select path(1), "+
                                    "path, "+
                                    "extractValue(res,'/Resource/Owner'), "+
                                    "extractValue(res,'/Resource/CreationDate'), "+
                                    "extractValue(res,'/Resource/LastModifier'), "+
                                    "extractValue(res,'/Resource/ModificationDate'), "+
                                    "extractValue(res, '/Resource/@Container'), "+
                                    "depth(1) from path_view "+
                                    "where under_path(res,2,?,1) > 0 AND "+
                                           "(extractValue(res,'/Resource/@Container') = 'true' or path like '%.xdo') order by path";

  /**
   * Lists immediate subfolders, leaving out any folder F that directly holds a report whose
   * relative path is "F/F". In getResourcesInFolder those folders are shown as reports, so this
   * listing and that one do not show the same item twice.
   */
  public static LOBResource[] getFoldersInFolder(Connection conn, String path)
  {
    PreparedStatement pst = null;

    try
    {
      pst = conn.prepareStatement(SQL_FOLDERS_IN_FOLDER);
      pst.setString(1, path);

      ResultSet rs        = pst.executeQuery();
      ArrayList folders   = new ArrayList();
      HashMap reports = new HashMap();

      while (rs.next())
      {
        boolean isFolder = "true".equals(rs.getString(7));
        int depth = rs.getInt(8);

        // The inverse of the keep rule in getResourcesInFolder: only depth-1 containers and
        // depth-2 non-containers pass.
        if ((isFolder && depth != 1) || (!isFolder && depth != 2)) {
          continue;
        }

        XDBBlobResource res = new XDBBlobResource();
        res.setAbsolutePath(rs.getString(2));
        res.setDisplayName(rs.getString(1));
        res.setFileName(rs.getString(1));
        res.setContainer(isFolder);

        res.setCreationDate(rs.getTimestamp(4).getTime());
        res.setLastModifier(rs.getString(5));
        res.setModificationDate(rs.getTimestamp(6).getTime());
        res.setOwner(rs.getString(3));

        if (isFolder) {
          folders.add(res);
        } else {
          reports.put(res.getDisplayName(), res);
        }
      }

      rs.close();

      // drop folders that hold a report of the same name
      for (int i=0; i<folders.size(); i++) {
        Resource res = (Resource)folders.get(i);
        String reportPath = res.getDisplayName() + "/" + res.getDisplayName();

        if (reports.containsKey(reportPath)) {
          // After remove(i) the next folder shifts into index i, so stepping i back makes the loop
          // check it. For example, removing B from [A, B, C] at i = 1 moves C to index 1; i goes
          // to 0 and the loop increments it back to 1.
          folders.remove(i);
          i--;
        }
      }

      return (LOBResource[])folders.toArray(new LOBResource[0]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return new LOBResource[0];
    }
    finally
    {
      if (pst != null)
      {
        try
        {
          pst.close();
        }
        catch (SQLException sqlexc)
        {
        }
      }
    }
  }

  /**
   * under_path without a depth argument matches every descendant at any depth. The column layout
   * is the six-column form used by SQL_READ_BLOB.
   */
  private static String SQL_DESCEDENTS_UNDER_PATH = "select path, "+
                                                    "extractValue(res,'/Resource/Owner'), "+
                                        "extractValue(res,'/Resource/CreationDate'), "+
                                        "extractValue(res,'/Resource/LastModifier'), "+
                                        "extractValue(res,'/Resource/ModificationDate'), "+
                                        "extractValue(res, '/Resource/@Container') "+
                                        "from path_view "+
                                        "where under_path(res, ?) > 0 order by path";

  /**
   * Returns all descendants, files and folders, with absolute path and metadata only; display and
   * file names are not set. On failure it returns null rather than an empty array.
   */
  public static Resource[] getDescedentsUnderPath(Connection conn, String path) {

      PreparedStatement pst = null;

      try
  {
          XDBBlobResource res;
          pst = conn.prepareStatement(SQL_DESCEDENTS_UNDER_PATH);
      pst.setString(1, path);

      ResultSet rs = pst.executeQuery();
      Vector v = new Vector();

      while (rs.next())
      {
        res = new XDBBlobResource();
        res.setAbsolutePath(rs.getString(1));
              res.setContainer("true".equals(rs.getString(6)));
              res.setCreationDate(rs.getTimestamp(3).getTime());
        res.setLastModifier(rs.getString(4));
        res.setModificationDate(rs.getTimestamp(5).getTime());
              res.setOwner(rs.getString(2));

        v.addElement(res);
      }

      rs.close();
      return (Resource[])v.toArray(new Resource[0]);

      }
      catch (Exception e)
      {
    	  Logger.log(e, Logger.EXCEPTION);
          return null;

      }
      finally
      {
          if (pst != null)
          {
              try
              {
      pst.close();
              }
              catch (SQLException e) {}
          }

      }

  }

  /**
   * Here column 1 is the absolute path and column 2 the relative name, the reverse of the
   * path(1)-first queries. The readers of this query follow that order.
   */
  private static String SQL_XDOFILES_IN_FOLDER = "select path, "+
                                                     "path(1), "+
                                                     "extractValue(res,'/Resource/Owner'), "+
                                                     "extractValue(res,'/Resource/CreationDate'), "+
                                                     "extractValue(res,'/Resource/LastModifier'), "+
                                                     "extractValue(res,'/Resource/ModificationDate'), "+
                                                     "extractValue(res, '/Resource/@Container') "+
                                                     "FROM path_view "+
                                                     "where under_path(res,1, ?, 1) > 0 AND "+
                                                     "extractValue(res,'/Resource/@Container') = 'false' "+
                                                     "and path like '%.xdo' order by path";
  /**
   * Lists .xdo files directly in the folder as XDBClobResource entries with resource type 2.
   * Returns null on failure, unlike the folder listings, which return an empty array.
   */
  public static LOBResource[] getXDOFilesInFolder(Connection conn, String path)
  {
    PreparedStatement pst = null;
    ResultSet rs = null;

    try
    {
      pst = conn.prepareStatement(SQL_XDOFILES_IN_FOLDER);
      pst.setString(1, path);

      rs = pst.executeQuery();
      Vector v           = new Vector();

      while (rs.next())
      {
        XDBClobResource res = new XDBClobResource();
        String absPath = rs.getString(1);
        res.setAbsolutePath(absPath);
        res.setDisplayName(rs.getString(2));
        res.setFileName(rs.getString(2));
        res.setContainer(false);

        res.setCreationDate(rs.getTimestamp(4).getTime());
        res.setLastModifier(rs.getString(5));
        res.setModificationDate(rs.getTimestamp(6).getTime());
        res.setOwner(rs.getString(3));
        res.setResourceType((short) 2);

        v.addElement(res);
      }

      // The result set is closed here and again in finally; a second close on a closed JDBC result
      // set has no effect, and the finally block still covers the exception path.
      rs.close();
      return (LOBResource[])v.toArray(new LOBResource[v.size()]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return null;
    }
    finally
    {
      if (rs != null) {
          try
          {
              rs.close();
          }
          catch (SQLException e) {}
      }
      if (pst != null)
      {
          try
          {
              pst.close();
          }
          catch (SQLException e) {}
      }
    }
  }


  /**
   * Selects direct non-container children whose names end in one of six extensions, with absolute
   * path first and relative name second.
   */
  private static String SQL_LAYOUT_TEMPLATE_IN_FOLDER = "select path, "+
                                                     "path(1), "+
                                                     "extractValue(res,'/Resource/Owner'), "+
                                                     "extractValue(res,'/Resource/CreationDate'), "+
                                                     "extractValue(res,'/Resource/LastModifier'), "+
                                                     "extractValue(res,'/Resource/ModificationDate'), "+
                                                     "extractValue(res, '/Resource/@Container') "+
                                                     "FROM path_view "+
                                                     "where under_path(res,1, ?, 1) > 0 AND "+
                                                     "extractValue(res,'/Resource/@Container') = 'false' "+
                                                     "and ((path like '%.rtf') OR (path like '%.pdf') OR (path like '%.xsl') OR "+
                                                     "(path like '%.xls') OR (path like '%.xpa') OR (path like '%.xpt')) order by path";

  /**
   * Same flow as getXDOFilesInFolder, but entries are XDBBlobResource with resource type 3.
   * Returns null on failure.
   */
  public static LOBResource[] getLayoutTemplatesInFolder(Connection conn, String path)
  {
    PreparedStatement pst = null;
    ResultSet rs = null;

    try
    {
      pst = conn.prepareStatement(SQL_LAYOUT_TEMPLATE_IN_FOLDER);
      pst.setString(1, path);

      rs = pst.executeQuery();
      Vector v           = new Vector();

      while (rs.next())
      {
        XDBBlobResource res = new XDBBlobResource();
        String absPath = rs.getString(1);
        res.setAbsolutePath(absPath);
        res.setDisplayName(rs.getString(2));
        res.setFileName(rs.getString(2));
        res.setContainer(false);

        res.setCreationDate(rs.getTimestamp(4).getTime());
        res.setLastModifier(rs.getString(5));
        res.setModificationDate(rs.getTimestamp(6).getTime());
        res.setOwner(rs.getString(3));
        res.setResourceType((short) 3);

        v.addElement(res);
      }

      rs.close();
      return (LOBResource[])v.toArray(new LOBResource[0]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return null;
    }
    finally
    {
      if (rs != null) {
          try
          {
              rs.close();
          }
          catch (SQLException e) {}
      }
      if (pst != null)
      {
          try
          {
              pst.close();
          }
          catch (SQLException e) {}
      }
    }
  }

  /**
   * Direct non-container children ending in .xlf, with absolute path in column 1 and relative name
   * in column 2.
   */
  private static String SQL_XLIFFS_IN_FOLDER = "select path, "+
                                 "path(1), "+
                                 "extractValue(res,'/Resource/Owner'), "+
                                 "extractValue(res,'/Resource/CreationDate'), "+
                                 "extractValue(res,'/Resource/LastModifier'), "+
                                 "extractValue(res,'/Resource/ModificationDate'), "+
                                 "extractValue(res, '/Resource/@Container') "+
                                 "FROM path_view "+
                                 "where under_path(res,1, ?, 1) > 0 AND "+
                                 "extractValue(res,'/Resource/@Container') = 'false' "+
                                 "and (path like '%.xlf') order by path";

  /**
   * Same flow as getLayoutTemplatesInFolder without setting a resource type. Returns null on
   * failure.
   */
  public static LOBResource[] getXliffsInFolder(Connection conn, String path)
  {
    PreparedStatement pst = null;
    ResultSet rs = null;

    try
    {
      pst = conn.prepareStatement(SQL_XLIFFS_IN_FOLDER);
      pst.setString(1, path);

      rs = pst.executeQuery();
      Vector v           = new Vector();

      while (rs.next())
      {
        XDBBlobResource res = new XDBBlobResource();
        String absPath = rs.getString(1);
        res.setAbsolutePath(absPath);
        res.setDisplayName(rs.getString(2));
        res.setFileName(rs.getString(2));
        res.setContainer(false);

        res.setCreationDate(rs.getTimestamp(4).getTime());
        res.setLastModifier(rs.getString(5));
        res.setModificationDate(rs.getTimestamp(6).getTime());
        res.setOwner(rs.getString(3));
        v.addElement(res);
      }

      rs.close();
      return (LOBResource[])v.toArray(new LOBResource[0]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return null;
    }
    finally
    {
      if (rs != null) {
          try
          {
              rs.close();
          }
          catch (SQLException e) {}
      }
      if (pst != null)
      {
          try
          {
              pst.close();
          }
          catch (SQLException e) {}
      }
    }
  }

  /**
   * Matches .xdo files at any depth below the path, in path order, with the six-column layout that
   * starts with the absolute path.
   */
  private static String SQL_XDOFILES_UNDER_PATH = "select path, "+
                                                     "extractValue(res,'/Resource/Owner'), "+
                                                     "extractValue(res,'/Resource/CreationDate'), "+
                                                     "extractValue(res,'/Resource/LastModifier'), "+
                                                     "extractValue(res,'/Resource/ModificationDate'), "+
                                                     "extractValue(res, '/Resource/@Container') "+
                                                     "FROM path_view "+
                                                     "where under_path(res, ?) > 0 AND "+
                                                     "extractValue(res,'/Resource/@Container') = 'false' "+
                                                     "and path like '%.xdo' order by path";
  /**
   * Returns at most num .xdo files from the whole subtree, named by the part after the last slash.
   * The limit is checked after each add, so num of 0 or less still returns one entry when any
   * exists; num 3 returns up to three. Returns null on failure.
   */
  public static XDBClobResource[] getXDOFilesUnderPath(Connection conn, String path, int num)
  {
    PreparedStatement pst = null;
    ResultSet rs = null;

    try
    {
      pst = conn.prepareStatement(SQL_XDOFILES_UNDER_PATH);
      pst.setString(1, path);

      rs = pst.executeQuery();
      Vector v           = new Vector();
      int counter = 0;

      while (rs.next())
      {
        XDBClobResource res = new XDBClobResource();
        String absPath = rs.getString(1);
        res.setAbsolutePath(absPath);

        String filename = absPath.substring(absPath.lastIndexOf("/") + 1);

        res.setDisplayName(filename);
        res.setFileName(filename);
          res.setContainer("true".equals(rs.getString(6)));

          res.setCreationDate(rs.getTimestamp(3).getTime());
        res.setLastModifier(rs.getString(4));
          res.setModificationDate(rs.getTimestamp(5).getTime());
          res.setOwner(rs.getString(2));

        v.addElement(res);
        counter++;

        if (counter >= num) {
        break;
        }
      }

      rs.close();
      return (XDBClobResource[])v.toArray(new XDBClobResource[0]);
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return null;
    }
    finally
    {
      if (rs != null) {
          try
          {
              rs.close();
          }
          catch (SQLException e) {}
      }
      if (pst != null)
      {
          try
          {
              pst.close();
          }
          catch (SQLException e) {}
      }
    }
  }

  /**
   * Every container at any depth below the path, in path order.
   */
  private static String SQL_DESCEDENT_FOLDERS_UNDER_PATH = "select path, "+
                                                    "extractValue(res,'/Resource/Owner'), "+
                                                    "extractValue(res,'/Resource/CreationDate'), "+
                                                    "extractValue(res,'/Resource/LastModifier'), "+
                                                    "extractValue(res,'/Resource/ModificationDate'), "+
                                                    "extractValue(res, '/Resource/@Container') "+
                                                    "FROM path_view "+
                                                    "where under_path(res, ?) > 0 AND "+
                                                    "extractValue(res,'/Resource/@Container') = 'true' "+
                                                    "order by path";

  /**
   * Deliberately incomplete: it ends inside an open parenthesis after "AND ", and
   * getContainerAlongPathQuery appends the path alternatives and closes both parentheses. The
   * depth 2147483647 equals Integer.MAX_VALUE, so any depth under the bound root is searched.
   */
  private static final String SQL_GET_CONTAINER_ALONG_PATH = "select path(1), "+
      "path, "+
      "extractValue(res,'/Resource/Owner'), "+
      "extractValue(res,'/Resource/CreationDate'), "+
      "extractValue(res,'/Resource/LastModifier'), "+
      "extractValue(res,'/Resource/ModificationDate'), "+
      "extractValue(res, '/Resource/@Container') "+
      "from path_view "+
      "where under_path(res, 2147483647, ?, 1) > 0 and (extractValue(res,'/Resource/@Container') = 'true' AND ";

  /**
   * Returns every descendant container with its name taken after the last slash. Returns null on
   * failure.
   */
  public static Resource[] getDescedentFoldersUnderPath(Connection conn, String path)
  {
      PreparedStatement pst = null;

      try
  {
      pst = conn.prepareStatement(SQL_DESCEDENT_FOLDERS_UNDER_PATH);
      pst.setString(1, path);

      ResultSet rs      = pst.executeQuery();
      Vector    v       = new Vector();

      while (rs.next())
      {
          XDBBlobResource res = new XDBBlobResource();

          String absPath = rs.getString(1);
          res.setAbsolutePath(absPath);
          String filename = absPath.substring(absPath.lastIndexOf("/") + 1);
          res.setDisplayName(filename);
          res.setFileName(filename);

          res.setContainer("true".equals(rs.getString(6)));
          res.setCreationDate(rs.getTimestamp(3).getTime());
          res.setLastModifier(rs.getString(4));
          res.setModificationDate(rs.getTimestamp(5).getTime());

          res.setOwner(rs.getString(2));

          v.addElement(res);
      }

      rs.close();
      return (Resource[])v.toArray(new Resource[0]);
      }
      catch (Exception e)
      {
    	  Logger.log(e, Logger.EXCEPTION);
          return null;

      }
      finally
      {
          if (pst != null)
          {
              try
              {
                  pst.close();
              }
              catch (SQLException e) {}
          }

      }

  }

  //check to see if resource exists or not
  public static boolean resourceExists(Connection conn, String resourcePath)
  {

      // An empty or null path is answered false without a database call.
      if (resourcePath == null || resourcePath.length() == 0) {
          return false;
      }

      CallableStatement cst = null;
      try
      {
          // equals_path = 1 matches only the exact path; any row means the resource exists.
          String query = "select path from path_view where equals_path(res, ?) = 1";

          cst =  conn.prepareCall(query);
          cst.setString(1, resourcePath);
          ResultSet rs = cst.executeQuery();

          if (rs.next())
          {
              return true;
          }
          else {
              return false;
          }
      }
      catch (Exception e)
      {
    	  // A database error is reported the same as "not found", so callers such as createFolders
    	  // and updateResourceName cannot tell the two apart.
    	  Logger.log(e, Logger.EXCEPTION);
          return false;
      }
      finally
      {
          // Closing the statement also closes its open result set under JDBC rules, which is why
          // rs is not closed separately.
          if ( cst != null ) {
          try
          {
              cst.close();
          }
          catch (SQLException e) {}
          }
      }
  }


  /**
   * Creates one folder through DBMS_XDB.CREATEFOLDER. The PL/SQL boolean result is stored in a
   * local and dropped, so success means only that no exception was thrown. No commit is issued
   * here.
   */
  public static boolean createFolder(Connection conn, String folderPath) {

      CallableStatement cst = null;
      try
      {
          cst =
          conn.prepareCall("declare retb boolean := false; begin retb := "+
          " DBMS_XDB.CREATEFOLDER(?); end;");
          cst.setString(1, folderPath);
          cst.executeUpdate();

      }
      catch (Exception e)
      {
    	  Logger.log(e, Logger.EXCEPTION);
          return false;
      }
      finally
      {
          if (cst != null)
          {
              try
              {
                  cst.close();
              }
              catch (SQLException e) {}
          }
      }
      return true;
  }

  /**
   * Creates a folder and any missing ancestors, working from the top down through recursion. For
   * "/a/b/c" with only "/a" present, it checks "/a/b/c", then "/a/b", finds "/a", creates "/a/b"
   * and then "/a/b/c". Each level costs up to two existence queries. It returns false on an empty
   * path or when any creation fails.
   */
  public static boolean createFolders(Connection conn, String folderPath) {

      if (folderPath == null || folderPath.length()==0) {
          return false;
      }
      if (folderPath.equals("/")) { // the root always exists
          return true;
      }

      if (! resourceExists(conn, folderPath)) {
          // A slash at index 0, as in "/a", or no slash at all, both make the parent the root "/".
          int lastSlash = folderPath.lastIndexOf("/");
          String parentFolder = "/";
          if (lastSlash > 0) {
              parentFolder = folderPath.substring(0, lastSlash);
          }
          if (resourceExists(conn, parentFolder)) {
              return createFolder(conn, folderPath);
          } else {
              // If the parent creation fails, the target is not attempted, so a false result can
              // leave the upper levels already created.
              if (createFolders(conn, parentFolder)) {
                  return createFolder(conn, folderPath);
              } else {
                  return false;
              }
          }
      } else {
          return true;
      }
  }

  /**
   * Uploads the stream as a new resource at resourcePath through DBMS_XDB.CreateResource, using a
   * session temporary BLOB built by createTempBlob. The stream is read to its end but not closed
   * here, so the caller keeps ownership of it. Returns false when the BLOB cannot be built or the
   * call throws. No commit is issued.
   */
  public static boolean createResource(Connection conn, String resourcePath, InputStream resource)
  {
      CallableStatement cst = null;
      BLOB blob = null;

    try
    {
      String SQL_CREATE_RESOURCE =
        "declare retb boolean := false; begin retb := "+
        " DBMS_XDB.CreateResource(?, ?); end;";

      cst = conn.prepareCall(SQL_CREATE_RESOURCE);
      cst.setString(1, resourcePath);

      blob = createTempBlob(conn, resource);
      if (blob == null) {
          return false;
      }
      
      cst.setBlob(2, blob);

      cst.executeUpdate();
    }
    catch (Exception e)
    {
    	Logger.log(e, Logger.EXCEPTION);
      return false;
    }
    finally
    {
      // The temporary is created with session duration, so without this free it would hold
      // temporary storage until the session ends.
      if (blob != null) {
          try {
              blob.freeTemporary();
          } catch (SQLException e) {}

      }

      if (cst != null)
        try
        {
          cst.close();
        }
        catch (SQLException e) {}

    }

    return true;
  }

  /**
   * Another way to fill a session temporary BLOB: oracle.sql.BLOB.createTemporary, opened
   * read-write, with the stream copied in 102400-byte chunks. On success the caller owns the
   * temporary and must free it. On failure it is freed and null is returned. The input stream is
   * closed in finally whenever it is non-null.
   */
  private static BLOB getBLOB(Connection conn, InputStream resource) throws Exception {

      BLOB tempBlob = null;

      try {

        tempBlob = BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);
        tempBlob.open(BLOB.MODE_READWRITE);

        OutputStream tempClobStream = tempBlob.getBinaryOutputStream();

        InputStream  in        = new BufferedInputStream(resource);
        byte [] buf            = new byte[1024*100];
        int len                = -1;

        while ((len = in.read(buf)) != -1)
        {
            tempClobStream.write(buf, 0, len);
        }
        in.close();
        tempClobStream.flush();
        tempClobStream.close();

        tempBlob.close();

      } catch (Exception e) {
          Logger.log(e, Logger.EXCEPTION);
          tempBlob.freeTemporary();
          tempBlob = null;
          return tempBlob;
      } finally {
          if (resource != null)
              resource.close();
      }
      return tempBlob;

  }

  /**
   * Obtains a session temporary BLOB from DBMS_LOB.createtemporary as an OUT parameter and copies
   * the stream into it in 102400-byte (1024 × 100) chunks. The call statement is closed in
   * finally, while the BLOB stays usable for the session. The caller must free it. On a copy
   * failure it is freed here and null is returned.
   */
  private static BLOB createTempBlob(Connection conn, InputStream resource) throws SQLException {

      CallableStatement    cstmt = null;
      BLOB                 blob  = null;


      try {

          cstmt = conn.prepareCall ("{call DBMS_LOB.createtemporary(?, true, DBMS_LOB.SESSION)}");


          // The OUT registration must come before execute; getObject(1) then returns the driver's
          // BLOB for the new temporary.
          cstmt.registerOutParameter (1, Types.BLOB);
          cstmt.execute ();

          blob  = (BLOB) cstmt.getObject (1);

          OutputStream tempBlobStream = blob.getBinaryOutputStream();

          if (resource != null)  {
              byte [] buf            = new byte[1024*100];
              int len                = -1;

              while ((len = resource.read(buf)) != -1)  {
                  tempBlobStream.write(buf, 0, len);
              }
          } else {
              tempBlobStream.write("".getBytes());
          }
          tempBlobStream.flush();
          tempBlobStream.close();


      } catch (Exception e) {
          Logger.log(e, Logger.EXCEPTION);
          blob.freeTemporary();
          blob = null;
          return blob;
      } finally   {
          if (cstmt != null)
              cstmt.close();
      }

      return blob;
  }

  /**
   * Attaches the ACL at the fixed repository path to the resource. The COMMIT inside the block
   * also commits any other pending work on the connection. Errors go to the standard error stream
   * rather than the Logger, and with a void return the caller cannot detect failure.
   */
  public static void grantAllPrivilegsToOwner(Connection conn, String resourcePath)
  {
      // grant all privileges to the owner on the resource and commit
      PreparedStatement stmt = null;
      try
      {
          String grantCommand = "BEGIN DBMS_XDB.setAcl(?, '/sys/acls/all_owner_acl.xml'); COMMIT; END;";
          stmt = conn.prepareStatement(grantCommand);
          stmt.setString(1, resourcePath);
          stmt.execute();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
      finally
      {
          if (stmt != null) {
              try
              {
                  stmt.close();
              }
              catch (SQLException e) {}
          }
      }
  }

  /**
   * Defaults to a recursive delete, so a folder is removed together with its contents.
   */
  public static boolean deleteResource(Connection conn, String resourcePath) {

     return deleteResource(conn, resourcePath, DELETE_RECURSIVE);
  }

  /**
   * Builds a DBMS_XDB.DeleteResource block with the option chosen from the DELETE_ constants; any
   * other value leaves the procedure's default option. The block commits, so the delete and any
   * earlier pending work on the connection become permanent. Returns false on any exception.
   */
  public static boolean deleteResource(Connection conn, String resourcePath, int option)
  {

      StringBuffer sb = new StringBuffer(300);

      sb.append("BEGIN DBMS_XDB.DeleteResource(?");

      if (option == DELETE_FORCE) {
          sb.append(", DBMS_XDB.DELETE_FORCE");
      } else if (option == DELETE_RECURSIVE) {
          sb.append(", DBMS_XDB.DELETE_RECURSIVE");

      } else if (option == DELETE_RECURSIVE_FORCE) {
          sb.append(", DBMS_XDB.DELETE_RECURSIVE_FORCE");
      } else if (option == DELETE_RESOURCE) {
          sb.append(", DBMS_XDB.DELETE_RESOURCE");
      }
      sb.append("); commit; END;");

      PreparedStatement stmt    = null;

      try
      {
          stmt =  conn.prepareStatement(sb.toString());
          stmt.setString(1, resourcePath);
          stmt.executeUpdate();
      }
      catch (Exception e)
      {
    	  Logger.log(e, Logger.EXCEPTION);
          return false;
      }
      finally
      {
          if (stmt != null) {
              try
              {
                  stmt.close();
              }
              catch (SQLException e) {}
          }
      }
      return true;
  }

  /**
   * Renames a resource within its parent folder by updating PATH in path_view. For "/a/b/old.rtf"
   * and "new.rtf", the new path is "/a/b/new.rtf", which is returned on success. Returns null for
   * empty arguments and the old path when the update throws. Throws IOException if the target
   * already exists. No commit is issued, so the caller's transaction decides.
   */
  public static String updateResourceName(Connection conn, String resourcePath, String newName) throws IOException {

      if (resourcePath == null || resourcePath.length() == 0) {
          return null;
      }

      if (newName == null || newName.length() == 0) {
          return null;
      }

      int lastSlash = resourcePath.lastIndexOf("/");
      String newPath = null;

      if (lastSlash >= 0) {
          // A slash at index 0 gives an empty prefix, so "/x" renamed to "y" becomes "/y".
          newPath = resourcePath.substring(0,lastSlash) + "/" + newName;
      } else {
          Logger.log("Can not change resource name:"+resourcePath, Logger.ERROR);
      }

      // The existence check runs before the update, so an existing target is reported as
      // IOException rather than being overwritten.
      if (resourceExists(conn, newPath)) {
          throw new IOException("A file with the same name already exists");
      }

      PreparedStatement pstmt = null;

      try {

          String sql = "UPDATE PATH_VIEW SET PATH = ? WHERE EQUALS_PATH(RES, ?) = 1";
          pstmt = conn.prepareStatement(sql);

          pstmt.setString(1, newPath);
          pstmt.setString(2, resourcePath);
          pstmt.executeUpdate();
      }
      catch (Exception e)
      {
          Logger.log(e, Logger.EXCEPTION);
          return resourcePath;
      }
      finally
      {
          if (pstmt != null) {
              try
              {
                  pstmt.close();
              }
              catch (SQLException e) {}
          }

      }
      return newPath;
  }


  /**
   * Finds containers, anywhere under rootPath, whose path is one of the levels of rootPath +
   * absPath with "~~" appended. For root "/r" and absPath "/a/b.xdo", it looks for "/r/a/b.xdo~~"
   * and "/r/a~~". A null or empty root or a null absPath gives an empty array with no query.
   */
  public static LOBResource[] hasContainerAlongPath(Connection conn, String rootPath, String absPath) {

      if (rootPath != null && rootPath.length() != 0 && absPath != null) {

          String sql = getContainerAlongPathQuery(rootPath, absPath);
          if ("".equals(sql)) {
              return new LOBResource [0];
          }
          PreparedStatement    pstmt = null;
          ResultSet            rs    = null;

          try {

              pstmt = conn.prepareStatement(sql);
              // The only placeholder is the under_path root; the path levels are embedded as
              // literals by the builder.
              pstmt.setString(1, rootPath);

              rs                 = pstmt.executeQuery();
              List<LOBResource>  list = new ArrayList<LOBResource>();

              while (rs.next()) {

                  XDBBlobResource res = new XDBBlobResource();

                  res.setAbsolutePath(rs.getString(2));
                  res.setDisplayName(rs.getString(1));
                  res.setFileName(rs.getString(1));

                  res.setCreationDate(rs.getTimestamp(4).getTime());
                  res.setLastModifier(rs.getString(5));
                  res.setModificationDate(rs.getTimestamp(6).getTime());

                  res.setContainer("true".equals(rs.getString(7)));
                  res.setOwner(rs.getString(3));

                  list.add(res);
              }
              return list.toArray(new LOBResource [list.size()]);
          }
          catch (Exception e)
          {
              Logger.log(e, Logger.EXCEPTION);
              return new LOBResource [0];
          }
          finally
          {
              if (pstmt != null) {
                  try
                  {
                      pstmt.close();
                  }
                  catch (SQLException e) {
                      Logger.log(e, Logger.EXCEPTION);
                  }
              }
              if (rs != null) {
                  try
                  {
                      rs.close();
                  }
                  catch (SQLException e) {
                      Logger.log(e, Logger.EXCEPTION);
                  }
              }
          }
      }

      return new LOBResource [0];

  }

    /**
     * Completes SQL_GET_CONTAINER_ALONG_PATH with one "path = 'level~~'" alternative per level,
     * joined with or, and closes the two open parentheses.
     */
    private static String getContainerAlongPathQuery(String rootPath, String absPath) {

        List<String> list = getEachLevel(rootPath, absPath);

        if (list.size() > 0) {
            StringBuilder builder = new StringBuilder(SQL_GET_CONTAINER_ALONG_PATH);

            builder.append(" ( ");
            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    builder.append(" or ");
                }
                // The levels are written into the SQL text rather than bound, so each single quote
                // is doubled to keep it inside the literal; "a'b" becomes "a''b".
                builder.append(" path = '").append(list.get(i).replace("'", "''")).append("~~").append("'");
            }
            builder.append(" )) ");
            return builder.toString();
        }
        return "";
    }

    /**
     * Returns the joined path and each shorter prefix, cutting at the last slash each time and
     * stopping before rootPath. For "/r" and "/a/b.xdo" it gives ["/r/a/b.xdo", "/r/a"]. The list
     * always starts with the joined path, so it is never empty. If rootPath never matches exactly,
     * the loop still stops when the only slash left is at index 0.
     */
    private static List<String> getEachLevel(String rootPath, String absPath) {

        assert rootPath != null;
        assert absPath != null;

        List<String> list = new ArrayList<String>();
        String realPath = rootPath + absPath;
        list.add(realPath);
        String path = realPath;

        int separatorPosition = 0;
        while ((separatorPosition = path.lastIndexOf("/")) > 0) {
            path = path.substring(0, separatorPosition);

            if (path.equals(rootPath)) {
                break;
            }
            list.add(path);
        }
        return list;
    }



  /**
   * A manual command-line check: it connects with the thin driver, recursively deletes one fixed
   * repository file and, if that succeeds, uploads it again from a local file. Only SQLException
   * is caught; a missing local file escapes as FileNotFoundException. The connection is closed in
   * finally.
   */
  public static void main(String[] args) throws FileNotFoundException
  {

    Connection   conn    = null;
    System.out.println("Connecting...");

    try
    {
      // Registering the driver instance with DriverManager lets the following getConnection call
      // resolve the jdbc:oracle:thin URL.
      DriverManager.registerDriver(new OracleDriver());
      conn      = DriverManager.getConnection("jdbc:oracle:thin:@db-host.example:1521:xdo", "<username>", "<password>");

      boolean b = deleteResource(conn, "/public/xdo-online/templates/PayablesManager/Portal1.rtf");
      System.err.println(b);
      if (b == true) {

        File f = new File("D:\\dev\\projects\\XDOServlet\\xdbfiles\\public\\xdo-online\\templates\\PayablesManager\\Portal1.rtf");
        createResource(conn, "/public/xdo-online/templates/PayablesManager/Portal1.rtf", new FileInputStream(f));
      }
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (conn != null)
      {
        try
        {
          conn.close();
        }
        catch (SQLException e) {}
      }
    }
  }
}
