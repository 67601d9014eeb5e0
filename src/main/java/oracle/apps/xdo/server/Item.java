package oracle.apps.xdo.server;

import java.io.InputStream;

/**
 * <p>This interface specifies the functionality of an Item.</p>
 * 
 * <p>This interface is used by the {@link
 * ServerSession#listFolderChildren listFolderChildren} method
 * to return a list of folder children.</p>
 */
public interface Item 
{
  /**
   * Invalid item type value.
   */
  static final short UNKNOWN = 0;
  /**
   * Folder item type.
   */
  static final short FOLDER = 1;
  /**
   * Report item type.
   */
  static final short REPORT = 2;

  /**
   * Returns the display name of this item.
   */
  String getDisplayName();

  /**
   * Returns the name of the file for this item.
   */
  String getFileName();
  
  /**
   * Returns the absolute path of this item.
   */
  String getAbsolutePath();
  
  /**
   * Returns an interface to access the item contents.
   */
  InputStream getInputStream();
  
  /**
   * Returns the time of creation for this item.
   * 
   * @return the time of creation
   */
  long getCreationDate();
    
  /**
   * Returns the time of modification for this item.
   * 
   * @return the time of modification
   */
  long lastModified();
  
  /**
   * Returns the name of the last user to modify this item.
   * 
   * @return String containing the name of the last user to modify this item
   */
  String getLastModifier();
  
  /**
   * Returns the name of the creator of this item.
   * 
   * @return String containing the name of the owner of this item
   */
  String getOwner();
  
  /**
   * Returns the type of the item:  FOLDER OR REPORT.
   */
  short getType();
  
  /**
   * Returns the folder this item is contained in.
   */
  String getParentPath();
}
