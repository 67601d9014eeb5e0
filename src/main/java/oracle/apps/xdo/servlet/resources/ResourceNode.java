package oracle.apps.xdo.servlet.resources;

/**
 * Used to create the resource tree which represents the complete actual
 * or possible resource structure, viewed according to a specific depth and
 * the given <code>ResourceTypes</code>.
 *
 * @see Resource
 * @see oracle.apps.xdo.servlet.resources.ResourceProvider
 * @see oracle.apps.xdo.servlet.resources.ResourceService
 * @see oracle.apps.xdo.servlet.resources.ResourceTypes
 */
public interface ResourceNode extends Resource {
    /**
     * returns true if this resource has children, which is interpreted to open
     * or close the resource in the tree in the ui.
     *
     * @return true if this resource has children
     */
    public boolean hasChildren();

    /**
     * returns the immediate children of this resource
     *
     * @return the immediate children of this resource
     */
    public ResourceNode[] getChildren();
}
