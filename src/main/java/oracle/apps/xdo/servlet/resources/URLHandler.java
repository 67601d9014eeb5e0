package oracle.apps.xdo.servlet.resources;

/**
 * An interface which defines the contract to access an arbitrary document.
 */
public interface URLHandler
{
    /**
     * Resources of this scheme are obtained from the report repository.
     * The syntax is "report://<path>", where <path>
     * is the absolute path in the repository, e.g./humanresource/myreport.xdo.
     */
    public static final String REPORT = "report://";

    /**
     * Resources of this scheme carry a data template.
     * The syntax is "dt://<text>", where <text> is the data template text.
     */
    public static final String DATA_TEMPLATE = "dt://";

    /**
     * returns the <code>Resource</code> to the specified URL.
     *
     * @param documentURL the URL of the document
     * @return the <code>Resource</code> to the specified URL.
     *
     * @exception SecurityException SecurityException
     */
    public Resource getResource(String documentURL)
        throws SecurityException;

   /**
     * List all possible URLs of the given URL which this <code>URLHandler</code>
     * would get support
     *
     * @param documentURL The URL of the document, maybe null, 
     * then list all URLs for the handler
     * 
     * @return Array of all possible URLs of the <code>URLHandler</code> 
     */
    public Resource[] list(String documentURL);
}
