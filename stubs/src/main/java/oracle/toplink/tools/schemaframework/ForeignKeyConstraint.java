/* Stand-in for outside code that can't be had: the persistence library's foreign key definition. */
package oracle.toplink.tools.schemaframework;

import java.util.ArrayList;
import java.util.List;

public class ForeignKeyConstraint
{
  private String name;
  private String targetTable;
  private final List sourceFields = new ArrayList();
  private final List targetFields = new ArrayList();

  public ForeignKeyConstraint()
  {
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setTargetTable(String targetTable)
  {
    this.targetTable = targetTable;
  }

  public void addSourceField(String field)
  {
    sourceFields.add(field);
  }

  public void addTargetField(String field)
  {
    targetFields.add(field);
  }

  String toSQL(String table)
  {
    return "ALTER TABLE " + table + " ADD CONSTRAINT " + name + " FOREIGN KEY (" + join(sourceFields) + ") REFERENCES "
      + targetTable + " (" + join(targetFields) + ")";
  }

  static String join(List l)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < l.size(); i++)
      b.append(i == 0 ? "" : ", ").append(l.get(i));
    return b.toString();
  }
}
