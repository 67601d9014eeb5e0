package oracle.apps.xdo.servlet;

/**
 *
 * This interface provides methods for accessing report parameter
 * definitions.
 *
 */

public interface Parameter
{
    
    /**
     * 
     * @return Name
     */
    public String getName();

    /**
     * 
     * @return Default value
     */
    public String getDefaultValue();
    
    /**
     * 
     * @return the data type.
     */
    public String getDataType();

    /**
     * 
     * @return if the parameter is enabled for hidden.
     */
    public boolean isHidden();

    /**
     * 
     * @return if the parameter is visible.
     */
    public boolean isVisible();

    /**
     * 
     * @return if the parameter SELECT statement is defined.
     */
    public boolean isSelect();

    /**
     * 
     * @return if the parameter is an input parameter.
     */
    public boolean isInput();
}
