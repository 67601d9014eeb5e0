package oracle.apps.xdo.servlet.scheduler.toplink;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * This class loads resources located in additional directories
 * registered through the search path.
 *
 */
public class ToplinkClassLoader extends ClassLoader
{
    /** List of directories which will be searched for resources. **/
    private Vector mSearchPath = null;

    /**
     * Default Constructor.
     */
    public ToplinkClassLoader()
    {
        super();
    }


    /**
     * Constructor with a parent ClassLoader.
     *
     *@param parent ClassLoader
     */
    public ToplinkClassLoader(ClassLoader parent)
    {
        super(parent);
    }

    /**
     * Add a directory to the class search path.
     *
     *@param pDirectoryName Name of a new directory to be added
     */
    public void addSearchPath(String pDirectoryName)
    {
        // The list is created on first use. Until addSearchPath is called, findResource does only
        // the default lookup.
        if (mSearchPath == null)
            mSearchPath = new Vector();

        mSearchPath.addElement(pDirectoryName);
    }

    /**
      * This method returns URL corresponding to given file name
      * in the directory listed in the search path.
      *
      * @param name resource name
      * @return URL object
      */
    protected URL findResource(String name)
    {
        // First, try the default lookup.
        URL u = super.findResource(name);
        // A resource found by the default lookup wins over any file in the search directories.
        if (u != null)
            return u;

        // If we cannot find the file, then check the search path directories
        File f = null;
        // Directories are tried in the order they were added, and the first readable file wins. A
        // file whose URL cannot be formed is skipped and the search goes on.
        for (int i = 0; mSearchPath != null && i < mSearchPath.size(); i++)
        {
            f = new File((String)mSearchPath.elementAt(i), name);
            if (f.exists() && f.canRead())
            {
                try
                {
                    u = f.toURL();
                    break;
                }
                catch (MalformedURLException e)
                {
                    // ignore
                }
            }
        }

    	// This is null when no directory holds a readable file with that name.
    	return u;
    }
}
