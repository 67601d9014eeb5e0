/* Stand-in for outside code that can't be had: the persistence library's column definition. Type names are the Oracle ones; on MySQL/MariaDB they become VARCHAR, BIGINT, DATETIME(3), LONGBLOB. */
package oracle.toplink.tools.schemaframework;

public class FieldDefinition
{
  private String name;
  private String typeName;
  private int size;
  private int subSize;
  private boolean primaryKey;
  private boolean unique;
  private boolean allowNull = true;

  public FieldDefinition()
  {
  }

  public void setName(String name)
  {
    this.name = name;
  }

  String getName()
  {
    return name;
  }

  public void setTypeName(String typeName)
  {
    this.typeName = typeName;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public void setSubSize(int subSize)
  {
    this.subSize = subSize;
  }

  public void setIsPrimaryKey(boolean primaryKey)
  {
    this.primaryKey = primaryKey;
  }

  boolean isPrimaryKey()
  {
    return primaryKey;
  }

  /** Ids come from the sequence table, never from an identity column. */
  public void setIsIdentity(boolean identity)
  {
  }

  public void setUnique(boolean unique)
  {
    this.unique = unique;
  }

  public void setShouldAllowNull(boolean allowNull)
  {
    this.allowNull = allowNull;
  }

  /** "NAME TYPE [NOT NULL] [UNIQUE]" */
  String toSQL(boolean mysql)
  {
    String t = typeName;
    String sized = size > 0 ? "(" + size + (subSize > 0 ? "," + subSize : "") + ")" : "";
    if (mysql && "VARCHAR2".equals(t))
      t = "VARCHAR" + sized;
    else if (mysql && "NUMBER".equals(t))
      t = subSize > 0 || size > 18 ? "DECIMAL" + sized : "BIGINT";
    else if (mysql && "TIMESTAMP".equals(t))
      t = "DATETIME(3)";
    else if (mysql && "BLOB".equals(t))
      t = "LONGBLOB";
    else if (!"TIMESTAMP".equals(t) && !"BLOB".equals(t))
      t = t + sized;
    return name + " " + t + (allowNull ? " NULL" : " NOT NULL") + (unique ? " UNIQUE" : "");
  }
}
