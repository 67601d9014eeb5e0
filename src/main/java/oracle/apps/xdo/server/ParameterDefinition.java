package oracle.apps.xdo.server;

/**
 * Represents a parameter definition.
 */
public interface ParameterDefinition
{
  /**
   * Returns the name of this parameter.
   * 
   */
  public String getName();

  /**
   * Returns true if multiple selection is allowed for this
   * parameter or false if only a single selection is allowed.
   * 
   */
  public boolean isMultiValued();

  /**
   * Returns the list of available values for this parameter.
   * 
   */
  public String[] getAvailableValues(ReportRequest request)
    throws ServerException;
}
