package oracle.apps.xdo.servlet.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * An interface which defines the contract that is needed to access a resource
 * provider, e.g. OC4J or a file system.
 *
 * @see Resource
 * @see ResourceProvider
 */
public interface ResourceService
{
    // the suffix for container folder for localized resources
    // (xliffs and layouts)
    public static String CONTAINER_FOLDER_SUFFIX = "~~";
    /**
     * Each tilde gets a backslash in front, so "~~" becomes "\~\~". String.replace works on
     * literal text, not on a regular expression, so the backslashes are inserted as plain
     * characters. This keeps both constants in step: changing CONTAINER_FOLDER_SUFFIX changes the
     * escaped form too, as long as the suffix is made of tildes only.
     */
    public static String ESCAPED_CONTAINER_FOLDER_SUFFIX = CONTAINER_FOLDER_SUFFIX.replace("~", "\\~");

    /**
     * Creates the folder if not exists;
     * consider the resource cache.
     *
     * @param path The folder path
     * @exception IOException on read failures
     * @throws SecurityException Thrown if the user has not the
     *                           required permission on the given path.
     */
    public void createFolder(String path)
        throws SecurityException, IOException;

    /**
     * Creates or updates a resource in the given path,
     * consider the resource cache.
     *
     * @param path The resource path
     * @param inputStream The inputstream which has resource
     * @exception IOException on read failures
     * @throws SecurityException Thrown if the user has not the
     *                           required permission on the resource.
     * @return whether creation/update was successful
     */
    public boolean createUpdateResource(String path, InputStream inputStream)
    throws IOException, SecurityException;

    /**
     * Creates or updates a resource in the given path for the given locale,
     * consider the resource cache.
     *
     * @param path The resource path
     * @param inputStream The inputstream which has resource
     * @param locale The locale for the translated resource, null if not
     *               localized
     * @exception IOException on read failures
     * @throws SecurityException Thrown if the user has not the
     *                           required permission on the resource.
     * @return whether creation/update was successful
     */
    public boolean createUpdateResource(String path, InputStream inputStream,
                                        Locale locale)
    throws IOException, SecurityException;

    /**
     * Copies the folder which specified in newFolderPath from the given original
     * folder path, consider the resource cache.
     *
     * @param originalPath Original folder path
     * @param newFolderPath New folder path(contains newly created folder)
     * @exception IOException on read failures
     * @throws SecurityException Thrown if the user has not the
     *                           required permission on the given path.
     */
    public void copy(String originalPath, String newFolderPath)
        throws IOException, SecurityException;

    /**
     * Copies the folder which specified in newFolderPath from the given original
     * folder path, consider the resource cache.
     *
     * @param originalPath Original folder path
     * @param newFolderPath New folder path(not contains newly created folder)
     * @param newName The Name of the copied folder
     * @exception IOException on read failures
     * @exception SecurityException Thrown if the user has not the
     *                           required permission on the given path.
     */
    public void copy(String originalPath, String newFolderPath, String newName)
        throws IOException, SecurityException;

    /**
     * Delete the given folder, consider the resource cache.
     *
     * @param absolutePath The folder path in absolute Path
     * @exception IOException on read failures
     * @exception SecurityException Thrown if the user has not the
     *                           required permission on the given path.
     */
    public void deleteFolder(String absolutePath)
        throws IOException, SecurityException;

    /**
     * Delete the given resource, consider the resource cache.
     *
     * @param absolutePath The resource path in absolute path
     * @exception IOException  on read failures
     * @exception SecurityException Thrown if the user has not the
     *                           required permission on the given path.
     */
    public void deleteResource(String absolutePath)
        throws IOException, SecurityException;

    /**
     * This method returns an array containing the resources accessible
     * from the starting folder according to the given depth and the
     * given <code>ResourceType</code>.
     *
     * @param startFolder The starting folder name.
     * @param depth The hierarchical depth to list the descendants, -1
     *        is equivalent to any depth.
     * @param documentTypes the document types to filter the search, see
     *        <code>ResourceType</code>, passing null list all.
     * @param order The sort of the result.
     * @exception IOException on read failures
     * @throws SecurityException Thrown if the user has not the
     *                           required permission on the given path.
     * @return an array of <code>ResourceNode</code> objects.
     * @see oracle.apps.xdo.servlet.resources.ResourceNode
     */
    public ResourceNode[] getDescendantResources(String startFolder,
                                                 int depth,
                                                 short[] documentTypes,
                                                 int order)
        throws SecurityException, IOException;

    /**
     * This method returns an array containing the resources accessible
     * from the starting folder according to the given depth and the
     * given <code>ResourceType</code>.
     *
     * @param startFolder The starting folder name.
     * @param depth The hierarchical depth to list the descendants, -1
     *        is equivalent to any depth.
     * @param documentTypes the document types to filter the search, see
     *        <code>ResourceType</code>, passing null list all.
     * @param order The sort of the result.
     * @param locale The locale to filter for, null for all locales
     * @exception IOException on read failures
     * @throws SecurityException Thrown if the user has not the
     *                           required permission on the given path.
     * @return an array of <code>ResourceNode</code> objects.
     * @see oracle.apps.xdo.servlet.resources.ResourceNode
     */
    public ResourceNode[] getDescendantResources(String startFolder,
                                                 int depth,
                                                 short[] documentTypes,
                                                 int order, Locale locale)
        throws SecurityException, IOException;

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
    * Renames the given folder to the specified name.
    *
    * @param absolutePath The path of the folder
    * @param newName The new name of the folder
    * @exception IOException on read failures
    * @throws SecurityException Thrown if the user has not the
    *                           required permission on the given path.
    */
    public void renameFolder(String absolutePath, String newName)
        throws IOException, SecurityException;

   /**
    * Renames the given resource to the specified name.
    *
    * @param absolutePath The path of the resource
    * @param newName The new name of the resource
    * @exception IOException on read failures
    * @throws SecurityException Thrown if the user has not the
    *                           required permission on the given path.
    */
    public void renameResource(String absolutePath, String newName)
        throws IOException, SecurityException;

    /**
     * <p>
     * This method returns an array containing the complete resources that matches with the given
     * keyword. The search includes the contents of all the descendants of the given starting
     * folder. If the keyword contains multiple words or multiple keywords are given separated by
     * space or "*", the results are sorted depending on how many times each of the matched keywords
     * appears in the content.
     * </p>
     * <p>
     * A '*' in the keyword string is interpreted as a wildcard.
     * </p>
     * <p>
     * This doesnot track the concurrent modifications made to
     * the file system and thus does not guarantee to return the results
     * that are the accurate reflection of that of the file system.
     * </p>
     *
     * @param startFolder The starting folder for search.
     * @param keyword The string to search for. It can contain
     *        multiple words delimited by space.
     * @param matchCase true if exact match is to be returned otherwise
     *                  substring match.
     * @param documentTypes The document type, see <code>ResourceType</code>,
     *                      null for all document types
     * @return an array of <code>TranslatableResource</code> containing the
     *         results of search.
     */
    public TranslatableResource[] searchInPath(String startFolder, String keyword, boolean matchCase, short[] documentTypes);

    /**
     * Search all the files including the name and contents of the all the files under the given
     * file location.
     * 
     * @param startFolder the location to search.
     * @param keyword the key to search.
     * @param matchCase case sensitivity for file comparison.
     * @param documentTypes the document types.
     * @param locale The locale to filter for, null for all locales
     * @return found resources, including both source and localized resources
     */
    public TranslatableResource[] searchInPath(String startFolder, String keyword, boolean matchCase, short[] documentTypes, Locale locale);
}
