package oracle.apps.xdo.servlet.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

/*                        
 * This class provides resources operation utility functions.. 
 *          
 */
final class ResourceServiceUtil
{

    /**
     * Default constructor.
     *
     */
    private ResourceServiceUtil()
    {
    }


    /**
     * indicates which is the delimiter to 
     * separate the resource name and locale
     */
    static final String LOCALE_SEPARATOR = "_";

    /**
     * Return how many times any element of String[]'s content matches to
     * the given content. If no content matches to the given String[], 0 is returned.
     *
     * @param content The given content in which the match has to be done.
     * @param keywords Array of keywords for which the match has to be done.
     * @param matchCase The parameter to indicate if it must match exactly or not. 
     *
     * @return return how many times any element of String[]'s content matches to 
     *         the given content.
     */
    static int match(String content,String[] keywords, boolean matchCase)
    {
        // A null content or keyword array counts as no match rather than failing.
        if(content == null || keywords == null){
            return 0;
        }

        int count = 0;

        // The content is lowered once here, and each keyword is lowered below, so the comparison
        // ignores case. Both sides use the default locale.
        if (!matchCase) {
            content = content.toLowerCase();
        }
        
        for(int i=0; i< keywords.length; i++){
            
            if(keywords[i] == null){
                continue;
            }

            String keyword = (matchCase == true ? keywords[i] : keywords[i].toLowerCase());
          
            // This counts how many distinct keywords occur, not how often each occurs. For
            // example, "abcabc" with {"abc","x"} gives 1. A keyword listed twice is counted twice.
            if(content.indexOf(keyword,0) > -1){
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the String[] of the given content of e.g. a editable 
     * input field. Delimiter like " * %" are used to split the given
     * content.
     *        
     * @param content The given content to get the Stringarray of keywords
     * @param matchCase true for exclusive match, false for substring match
     *
     * @return return the String[] of the given content of e.g. a editable 
     *         input field
     */

    static String[] getKeywords(String content,boolean matchCase)
    {
        // A null content yields an empty array, never null.
        if(content == null){
            return new String[0];
        }

        if (!matchCase) {
            content = content.toLowerCase();
        }

        //Replace internal quotes by blank chars
        content = content.replace('"', ' ');
        // Quotes become blanks, so a quoted phrase splits into separate words instead of keeping
        // its quote characters.
        content = content.replace('\'', ' ');
        
        // Space, '*' and '%' all act as separators. For example, "sales *north%q1" gives
        // {"sales","north","q1"}.
        StringTokenizer st = new StringTokenizer(content," *%");
        int len = st.countTokens();

        List<String> keywords = new ArrayList<String>(len);
        
        while(st.hasMoreTokens()){
            String k = st.nextToken();
            if(k.length() > 0){
                keywords.add(k);
            }
        }

        return keywords.toArray(new String[keywords.size()]);

    }

    /**
     * This method returns a map of extensions and types accordingly,
     * it is useful to decouple the condition by dealing with types internally. 
     * 
     * @param types short array of the <code>ResourceTypes</code>
     * @return Map of the extensions and types
     * @see ResourceTypes
     */
    static Map<String, Short> getTypeMap (short[] types)
    {
       //Null or empty types stand for all resource types
       if(types == null
          || types.length == 0){
         // A null or empty array means every visible type. Hidden types such as XLIFF are not
         // included.
         types = ResourceTypes.ALL_RESOURCE_TYPES;
       }
       
       Map<String, Short> typeMap =
           new HashMap<String,Short>(types.length + 1);
       
       //Add all the filetypes to check for such fileypes in Files..
       for(int i=0; i < types.length; i++){
           
           short type = types[i]; 
           String extension = ResourceTypes.getExtension(type);
           // getExtension returns "" for codes with no ResourceType. Codes 3 and 10 are group
           // codes that expand to the template and document types; code 0 is skipped.
           if(extension == null 
              || extension.length() == 0){
               switch(type){
               case 0:
                   // A continue inside the switch skips to the next element of the for loop.
                   continue;
               case 3:
                   // all template types
                   for(int r=0;
                       r < ResourceTypes.TEMPLATE_RESOURCE_TYPES.length; r++){
                       extension = ResourceTypes.getExtension(ResourceTypes.TEMPLATE_RESOURCE_TYPES[r]);
                       // The map is keyed by extension, so a type that is in both groups, such as
                       // RTF, ends up as a single entry.
                       typeMap.put(extension, 
                                   ResourceTypes.TEMPLATE_RESOURCE_TYPES[r]);
                   }
                   break;
               case 10:
                   // all document types
                   for(int r=0;
                       r < ResourceTypes.DOCUMENT_RESOURCE_TYPES.length; r++){
                       extension = ResourceTypes.getExtension(ResourceTypes.DOCUMENT_RESOURCE_TYPES[r]);
                       typeMap.put(extension, 
                                   ResourceTypes.DOCUMENT_RESOURCE_TYPES[r]);
                   }
                   break;
               default:
                   // Any other unknown code is logged and then left out of the map.
                   Logger.log("Unknown type: " + type,
                              1);
               }                            
           } else {
               typeMap.put(extension, type);
           }
       }
       
       return typeMap;
    }
    
    /**
     * Returns the container folder path for a given file.
     * If there is no "." in the name, it wont take that folder
     * into account.
     * 
     * @param absPath the absolute path of the resource
     * @param suffix suffix which will be used for container forlder name,
     *               null for none
     * @return the folder path as container folder path
     */
    static String getContainerFolderPath(String absPath, String suffix) 
    {
        if (absPath == null) {
            // Unlike the other helpers here, a null path fails fast instead of yielding "".
            throw new NullPointerException("null absPath");
        }
        absPath = absPath.trim();
        suffix = (suffix == null ? "" : suffix.trim());
        
        String extension = ResourceServiceUtil.getExtension(absPath);
        
        // Only an XLIFF file loses its extension. For example, "/a/r_de_DE.xlf" becomes
        // "/a/r_de_DE~~", while "/a/r.xdo" becomes "/a/r.xdo~~".
        if(ResourceType.XLIFF.getType() == ResourceTypes.getType(extension)){
        	return absPath.substring(0,absPath.lastIndexOf(".")) + suffix;
        }else{
        	return absPath + suffix;
        }
    }
    
    /**
     * Returns the container folder path for a given file.
     * 
     * @param absPath the absolute path of the resource
     * @return the folder path as container folder path
     */
    static String getContainerFolderPath(String absPath) 
    {
        return getContainerFolderPath(absPath, 
                                      ResourceService.CONTAINER_FOLDER_SUFFIX);
    }
   
    /**
     * returns the extension of a file name for a given folder.
     * If there is no "." in the name, it wont take that folder
     * into account.
     * 
     * @param filePath the name of the file
     * @param suffix suffix which will be removed from the extension,
     *               null for none
     * @return the extension of a file name for a given folder
     */
    static String getExtension(String filePath, String suffix)
    {
        // A null or empty path yields "" rather than null.
        if (filePath == null || "".equals(filePath)) {
            return "";
        }
        
        filePath = filePath.trim();
        int li = filePath.lastIndexOf(".");
        String extension = "";

        if(li >= 0){
            suffix = (suffix == null ? "" : suffix.trim());
            // The extension keeps its leading dot, and the suffix is removed wherever it appears
            // in it. For example, "/a/r.xdo~~" gives ".xdo". A path with no dot gives "".
            extension = filePath.substring(li).replace(suffix, "");
        }
        
        return extension;
    }
    
    /**
     * Returns the extension of the given path without the container
     * folder suffix.
     * 
     * @param absPath the absolute path of the resource
     * @return the extension
     * 
     * @see ResourceServiceUtil#getExtension(String, String)
     */
    static String getExtension(String absPath)
    {
        return getExtension(absPath, ResourceService.CONTAINER_FOLDER_SUFFIX);
    }

    /**
     * Gets the resource name from the given path and a given locale.
     * 
     * @param realPath The path of the resource
     * @param locale The locale for which this resource will be used
     * @return the name
     */
    static String getName(String realPath, Locale locale)
    {
        assert (realPath != null);

        String name = getNameFromPath(realPath);

        String extension = getExtension(realPath);

        // For example, "/f/r.xdo" with Locale.GERMANY gives "r_de_DE.xdo". Without a locale it
        // gives "r.xdo".
        return (locale != null ? 
                name + ResourceServiceUtil.LOCALE_SEPARATOR + locale.toString() + extension :
                name + extension);
    }

    /**
     * Gets the resource name from the given path.
     * 
     * @param realPath The path of the resource
     * @return the name
     */
    static String getNameFromPath(String realPath)
    {
        assert (realPath != null);

        // Backslashes are normalised first, so Windows-style paths split on the same separator.
        realPath = realPath.replace("\\", "/");

        if (realPath.endsWith("/")) {
            realPath = realPath.substring(0, realPath.length() - 1);
        }

        if (realPath.startsWith("/")) {
            realPath = realPath.substring(1);
        }

        int separatorPosition = realPath.lastIndexOf("/");

        String name = null;
        // After the leading slash is dropped, a position of 0 or less means the path has a single
        // segment.
        if (separatorPosition <= 0) {
            name = realPath;
        } else if (realPath.length() <= separatorPosition) {
            name = realPath;
        } else {
            name = realPath.substring(separatorPosition + 1);
        }

        // Only the last extension is stripped. For example, "/a/r.v2.xdo/" gives "r.v2".
        int extensionPosition = name.lastIndexOf(".");
        if(extensionPosition >= 0) {
            name = name.substring(0,extensionPosition);
        }

        return name;
    }    
    
    /**
     * Builds up the xliff file name according to the locale.
     * 
     * @param fileName the name of the main file
     * @param locale the locale for which this container will be used
     * @param suffix suffix which will be removed from the file name,
     *               null for none
     * 
     * @return the name for the xliff file
     */    
    static String getXliffName(String fileName, Locale locale, String suffix)
    {
        if (fileName == null) {
            return "";
        }
        
        fileName = fileName.trim();
        
        if (fileName.length() <= 0) {
            return "";
        }
        
        suffix = (suffix == null ? "" : suffix.trim());
        
        // The suffix is removed wherever it occurs in the name, not only at the end.
        fileName = fileName.replace(suffix, "");
        
        // This is the source resource
        if (locale == null) {
            return fileName;
        }

        // For example, "r.xdo~~" with de_DE gives "r.xdo_de_DE.xlf". With a null locale, the name
        // is returned above without an extension being added.
        fileName =
                fileName + LOCALE_SEPARATOR + locale + ResourceTypes.getExtension(ResourceType.XLIFF.getType());
        
        return fileName;
        
    }
    
    /**
     * Builds up the xliff file name according to the locale, using
     * the default container folder suffix.
     * 
     * @param fileName the name of the main file
     * @param locale the locale for which this container will be used
     * 
     * @return the name for the xliff file
     */
    static String getXliffName(String fileName, Locale locale) 
    {   
        return getXliffName(fileName, locale, 
                            ResourceService.CONTAINER_FOLDER_SUFFIX);
    }
 
    /**
     * Gets the new file name
     * 
     * @param realPath the current parent path
     * @param childFileName the name used to extend file name.
     * @param newName new name of the parent
     * @return the new file name of a child file or folder.
     */
    static String getNewFileName(String realPath, String childFileName, 
                                 String newName)
    {
        String parentPath = ""; 

        //Transform the path separators to forward slashes
        realPath = realPath.replace("\\", "/");

        //Finds the position of the last file seperator
        int lastSeparator = realPath.lastIndexOf("/");
        // A path whose only slash is the leading one has an empty parent path.
        if (lastSeparator > 0) {
            parentPath = realPath.substring(0, lastSeparator);
        }
        
        //The former name of the renamed folder..
        String parentName = getNameFromPath(parentPath);
        
        // Every occurrence of the old parent name is replaced. For example, parent "/a/old" with
        // child "old.xdo" and new name "new" gives "new.xdo".
        String result = childFileName.replace(parentName, newName);
        
        //Cattch the debug log..
        if(Logger.isDebugMode()){
            Logger.log("New file name: " + result, 1);                             
        }

        return result;
    }

    /**
     * Cuts off the parent path from the given full path and 
     * remove the file extension if necessary.
     * 
     * @param parentPath the full parent path
     * @return the parent name
     */
    static String createDisplayName(String parentPath)
    {
        if (parentPath == null) {
            return null;
        }

        parentPath = parentPath.trim();

        if (parentPath.length() <= 0) {
            return "";
        }
        
        //Transform path separators
        parentPath = parentPath.replace("\\","/");

        //Finds the position of the last separator
        int lastSeparator = parentPath.lastIndexOf("/");
        
        // The last separator could be '/'
        // '/' must not be displayed.
        if (lastSeparator > 0) {
            // For example, "/a/b.xdo" gives "b.xdo" here, and "b" after the extension step below.
            if (parentPath.length() > 1) {
                parentPath = parentPath.substring(lastSeparator + 1);
            } else {
                parentPath = "";
            }
        } else {
            // When the only slash is the leading one, dropping the first character removes it. For
            // example, "/reports" gives "reports". A name with no slash is kept whole.
            parentPath = parentPath.substring(lastSeparator + 1);
        }

        // The cut is at the last dot, so "r.v2.xdo" gives "r.v2".
        int lastExtension = parentPath.lastIndexOf(".");
        if(lastExtension > 0){
            parentPath = parentPath.substring(0,lastExtension);
        }

        return parentPath;
    }  

    /**
     * The decision is delegated to the shared SecurityHandler; nothing is cached here.
     */
    static boolean checkFolderPermission(XDOPrincipal user, String absPath)
    {
        SecurityHandler sm =
            SecurityHandler.getHandler();

        // check if the user has permission on this path:
        return sm.checkFolderPermission(user, absPath);
    }
    
    
    static boolean checkPathPermission(XDOPrincipal user, String absPath)
    {
        SecurityHandler sm =
            SecurityHandler.getHandler();

        // check if the user has permission on this path:
        return sm.checkPathPermission(user, absPath);
    }
    
    
    /**
     * Returns the absolute parent path of a resource
     * 
     * @param folderAbsPath the absolute path of a folder
     * @return the absolute parent path of the given folder
     */
    static String getParentPath(String folderAbsPath)
    {
        if (folderAbsPath == null || folderAbsPath.length() <= 0) {
            return "";
        }
        
        // For example, "/a/b" gives "/a" and "/a" gives "". A path with no forward slash is
        // returned unchanged.
        int separatorPosition = folderAbsPath.lastIndexOf("/");
        return (separatorPosition >= 0 ?
                 folderAbsPath.substring(0, separatorPosition) : 
                 folderAbsPath);
    }
}
