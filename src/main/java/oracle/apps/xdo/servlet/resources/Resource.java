package oracle.apps.xdo.servlet.resources;

import java.io.InputStream;

/**
 * This interface represents a resource or a folder in the repository.
 */
public interface Resource
{
  // Resource types
  public static final short UNKNOWN = 0;
  public static final short FOLDER = 1;
  public static final short REPORT = 2;
  public static final short LAYOUT_TEMPLATE = 3;
  public static final short XLIFF = 4;
  public static final short REPORT_SET = 5;
  public static final short CONTAINER_FOLDER = 6;
  public static final short DOCUMENT = 10;
  public static final short DOCUMENT_PDF = 11;
  public static final short DOCUMENT_DOC = 12;
  public static final short DOCUMENT_RTF = 13;
  public static final short DOCUMENT_PPT = 14;
  public static final short DOCUMENT_XLS = 15;
  public static final short DOCUMENT_SWF = 16;
  public static final short DOCUMENT_XML = 17;
  public static final short XSL = 18;
  public static final short XPT = 19;
  public static final short XPA = 20;
  public static final short PROFILE = 21;

  /**
   * Gets the display name of this resource.
   * @return The name of this resource
   */
  public String getDisplayName();

  /**
   * Gets the file name.
   * @return The file name.
   */
  public String getFileName();
  
  /**
   * Gets the absolute path of this resource
   * @return The absolute path of this resource
   */
  public String getAbsolutePath();

  /**
   * Gets the content of this resource.
   * @return The content of this resource
   */
  public InputStream getInputStream();
  
  /**
   * Gets the creation date of this resource
   * @return The creation date of this resource
   */
  public long getCreationDate();

  /**
   * Gets the last modification date of this resource
   * @return The last modification date of this resource
   */
  public long lastModified();

  /**
   * Gets the last modifier of this resource
   * @return The last modifier of this resource
   */
  public String getLastModifier();

  /**
   * Gets the owner of this resource
   * @return The owner of this resource
   */
  public String getOwner();

  /**
   * Checks if this resource is a container or not.
   * @return True if and only if this resource is a container
   */
  public boolean isFolder();

  /**
   * Gets the resource type
   * @return The type of the resource
   */
  public short getResourceType();

  /**
   * Gets the parent path of the resource
   * @return the parent path of this resource
   */
  public String getParentPath();
}
