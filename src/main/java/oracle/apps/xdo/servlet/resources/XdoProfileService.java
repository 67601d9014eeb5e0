package oracle.apps.xdo.servlet.resources;

import java.io.IOException;

/**
 * Very basic implementation for persisting profile based properties.
 *
 * At this point only string properties with string keys are supported.
 */
public interface XdoProfileService
{
  /**
   * Indicates no profile found for the session user.
   */
  public static final int NO_PROFILE_FOUND = -1;
  
  /**
   * Separator between key and value in the property file.
   */
  public static final String KEY_VALUE_SEPARATOR = "=";
  
  /**
   * Name of the logged in user's profile. 
   * At this point there's just one profile per user containing user specific
   * settings.
   */
  public static final String PROFILE_FILENAME = "user~" + ResourceTypes.getExtension( (short) 21 );
  
  /**
   * Sets the value for the given key/property.
   */
  public void setValue(String key, String value) throws IllegalArgumentException, NullPointerException;
  
  /**
   * Retrieves the value for the given key/property.
   */
  public String getValue(String key);
  
  /**
   * Loads the property file from repository.
   * The property file has to be a resource of the resource provider.
   * 
   * @return the number of properties or {@link XdoProfileService#NO_PROFILE_FOUND} if 
   *        no profile exists.
   */
  int loadProfile() throws IOException;
  
  /**
   * Stores the profile back to the repository.
   */
  boolean saveProfile() throws IOException;
}
