package oracle.apps.xdo.servlet.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * An interface which defines the contract that is neeeded to access a resource
 * structure Provider, e.g. File Provider or OC4J Provider.
 * 
 * 
 * @see Resource
 * @see ResourceService
 * 
 */
public interface ResourceProvider {
    /**
     * The prefix for the home folder.
     */
    public static String HOME_PREFIX = "/~";;

    /**
     * The t prefix for the home folder.
     */
    public static String HOME_PREFIX_T = "~";

    /**
     * The hidden file prefix.
     */
    public static String HIDDEN_FILE_PREFIX = "user~";

    /**
     * Creates the folder if not exists; consider the resource cache.
     * 
     * @param path The folder path
     * @exception SecurityException SecurityException
     * @exception IOException IOException
     */
    public void createFolder(String path) throws SecurityException, IOException;

    /**
     * Creates a report resource in the given path; consider the resource cache.
     * 
     * @param reportResourcePath The resource path
     * @param xdoStream The inputstream which has the resource
     * @exception IOException IOException
     * @exception SecurityException SecurityException
     * @return the success state.
     */
    public boolean createReport(String reportResourcePath, InputStream xdoStream) throws IOException,
                                                                                        SecurityException;

    /**
     * Copies the folder which specified in newFolderPath from the given original
     * folder path, consider the resource cache.
     * 
     * @param originalPath Original folder path
     * @param newFolderPath New folder path(contains newly created folder)
     * @throws IOException IOException
     * @exception SecurityException SecurityException
     */
    public void copy(String originalPath, String newFolderPath) throws IOException,
                                                                       SecurityException;

    /**
     * Copies the folder which specified in newFolderPath from the given original
     * folder path, consider the resource cache.
     * 
     * @param originalPath Original folder path
     * @param newFolderPath New folder path(not contains newly created folder)
     * @param newName The Name of the copied folder
     * @throws IOException IOException
     * @exception SecurityException SecurityException
     */
    public void copy(String originalPath,
                     String newFolderPath,
                     String newName) throws IOException,
                                            SecurityException;

    /**
     * Deletes the given resource; consider the resource cache.
     * 
     * @param reportResourcePath The resource path
     * @throws IOException IOException
     * @exception SecurityException SecurityException
     */
    public void deleteReport(String reportResourcePath) throws IOException, SecurityException;

    /**
     * Deletes the given resource; consider the resource cache.
     * 
     * @param resourcePath The resource path
     * @throws IOException IOException
     * @exception SecurityException SecurityException
     */
    public void deleteResource(String resourcePath) throws IOException, SecurityException;

    /**
     * Fetches the current existing absolute paths for all folders which are accessible.
     * 
     * @return Array of the current existing absolute paths for all folders which are accessible
     */
    public String[] getAllFolderPathes();

    /**
     * Fetches all report resources, i.e. XDO resources in the current folder.
     * 
     * @param currentPath current folder path
     * @return Array of resources
     */
    public Resource[] getAllReportResources(String currentPath);

    /**
     * This method returns an array containing the report resources accessible
     * from the starting folder.
     * 
     * @param path The starting folder path.
     * @param depth The depth. If less than 0 then all recursive descendants are returned.
     * @return an array of <code>Resource</code> containing the report resources
     *         accessible from the starting folder.
     * @exception SecurityException SecurityException
     */
    public Resource[] getDescendantReports(String path, int depth) throws SecurityException;

    /**
     * Gets the icon; consider the resource cache.
     * 
     * @param iconName The icon name
     * @exception SecurityException SecurityException
     * @return the icon as resource
     */
    public Resource getIcon(String iconName) throws SecurityException;

    /**
     * Gets the layout template; consider the resource cache.
     * 
     * @param realPath The path of the parent
     * @param layoutName The name of the layout template
     * @exception SecurityException SecurityException
     * @return the layout template as resource
     */
    public Resource getLayoutTemplate(String realPath,
                                             String layoutName) throws SecurityException;

    /**
     * Gets the all layout templates which match with the specific name for different locales.
     * 
     * @param realPath The path of the parent
     * @param layoutName The name of the layout template
     * @param locale The locale for which the layout template will be used
     * @exception SecurityException SecurityException
     * @return the all layout templates as array of resource
     */
    public Resource[] getLayoutTemplate(String realPath,
                                               String layoutName,
                                               Locale locale) throws SecurityException;

    /**
     * Gets the report xliff; consider the resource cache.
     * 
     * @param reportPath path of the root resource report
     * @param locale The locale of the report
     * @return the report xliff resource
     */
    public Resource getReportXLIFF(String reportPath, Locale locale);

    /**
     * Gets the report configuration file.
     * 
     * @param reportPath The report resource path
     * @return Resource The resource specified by the given real path.
     */
    public Resource getReportConfigFile(String reportPath);

    /**
     * Gets the node or resource specified by the given real path.
     * 
     * @param realPath The sub folder path
     * @param depth The depth. If less than 0 then all recursive descendants are returned.
     * @return ResourceNode The resource node specified by the given real path.
     * @throws SecurityException SecurityException
     */
    public ResourceNode getNode(String realPath,
                                int depth) throws SecurityException;

    /**
     * Gets the resource specified by the given real path; consider the resource cache.
     * 
     * @param realPath The real resource path.
     * @return Resource The resource specified by the given real path.
     * @throws SecurityException SecurityException
     */
    public Resource getResource(String realPath) throws SecurityException;

    /**
     * Fetches all <code>Resource</code> objects in the current folder which
     * contains a supported resource. The matching types are defined in the given
     * array of <code>ResourceTypes</code> values.
     * 
     * @param path The current Folder path
     * @param fileTypes The file types as array of <code>ResourceTypes</code> values
     * @return Array of <code>Resource</code> objects in the current folder
     * @throws SecurityException SecurityException
     */
    public Resource[] getChildren(String path,
                               short[] fileTypes) throws SecurityException;

    /**
     * Fetches all <code>Resource</code> objects in the current folder which
     * contains a supported resource. The matching types are defined in the given
     * array of <code>ResourceTypes</code> values.
     * 
     * @param path The current Folder path
     * @param fileTypes The file types as array of <code>ResourceTypes</code> values
     * @param depth THe depth 
     * @return Array of <code>Resource</code> objects in the current folder
     * @throws SecurityException SecurityException
     */
    public Resource[] getChildren(String path,
                                    short[] fileTypes,
                                    int depth) throws SecurityException;

    /**
     * Fetches all start folders for the given root folder
     * which take place in the first tree layer.
     * 
     * @return Array of <code>Resource</code> objects in the first folder layer.
     */
    public Resource[] getStartFolders();

    /**
     * Fetches all user's home folders for the given root folder
     * which take place in the first tree layer.
     * 
     * @return Array of <code>Resource</code> objects in the first folder layer
     * of the usre's home structure.
     */
    public Resource[] getUserHomeFolders();

    /**
     * Returns true if a resource(folder or file) with given absolute path
     * exists in file system else returns false; consider the resource cache.
     * 
     * @param absPath Absolute path of the resource whose existence
     *           has to be checked.
     * @return true if a resource(folder or file) with given absolute path
     *         exists in file system else returns false.
     */
    public boolean resourceExists(String absPath);

    /**
     * Renames the given folder to the new name.
     * 
     * @param fileName The path of the folder
     * @param newName The new name of the folder
     * @return new fullpath String for the folder if succesfully renamed,
     *         else returns null.
     * @exception SecurityException SecurityException
     * @exception IOException IOException
     */
    public String renameFolder(String fileName,
                               String newName) throws IOException,
                                                      SecurityException;

    /**
     * Renames the given report resource to the new name.
     * 
     * @param fileName The path of the resource
     * @param newName The new name of the resource
     * @exception IOException IOException
     * @exception SecurityException SecurityException
     */
    public void renameReport(String fileName,
                             String newName) throws IOException,
                                                    SecurityException;

    /**
     * <p>
     * This method returns an array containing the complete resources that matches with the given
     * keyword. The search includes the contents of all the descendants of the given starting
     * folder. If the keyword contains multiple words or multiple keywords are given separated by
     * space or "*", the results are sorted depending on how many times each of the matched keywords
     * appears in the content.
     * </p>
     * <p>
     * A "*" in the keyword string is interpreted as a wildcard.
     * </p>
     * <p>
     * This does not track the concurrent modifications made to
     * the file system and thus does not guarantee to return the results
     * that are the accurate reflection of that of the file system.
     * </p>
     * 
     * @param startFolder The starting folder path for search.
     * @param keyword The string to search for; it can contain multiple words delimiated by space. 
     * @param matchCase true if exact match is to be returned otherwise substring match.
     * @param fileTypes The document type, see <code>ResourceTypes</code>. 
     * @return an array of <code>Resource</code> that matches with the keyword.
     */
    public Resource[] searchInPath(String startFolder,
                                     String keyword,
                                     boolean matchCase,
                                     short[] fileTypes);

    /**
     * Writes a resource in the given path; consider the resource cache.
     * 
     * @param reportResourcePath The resource path
     * @param xdoStream The inputstream which is the content of the resource
     * @exception IOException IOException
     * @exception SecurityException SecurityException
     * @return the success state.
     */
    public boolean writeResource(String reportResourcePath, InputStream xdoStream) throws IOException,
                                                                                          SecurityException;
}
