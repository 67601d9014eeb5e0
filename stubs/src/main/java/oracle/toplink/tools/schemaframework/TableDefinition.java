/* Stand-in for outside code that can't be had: the persistence library's table definition. */
package oracle.toplink.tools.schemaframework;

import java.util.ArrayList;
import java.util.List;

public class TableDefinition
{
  private String name;
  private final List fields = new ArrayList();
  private final List foreignKeys = new ArrayList();

  public TableDefinition()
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

  public void addField(FieldDefinition field)
  {
    fields.add(field);
  }

  public void addForeignKeyConstraint(ForeignKeyConstraint constraint)
  {
    foreignKeys.add(constraint);
  }

  List getForeignKeys()
  {
    return foreignKeys;
  }

  String toSQL(boolean mysql)
  {
    StringBuilder b = new StringBuilder("CREATE TABLE " + name + " (");
    List keys = new ArrayList();
    for (int i = 0; i < fields.size(); i++)
    {
      FieldDefinition f = (FieldDefinition)fields.get(i);
      b.append(i == 0 ? "" : ", ").append(f.toSQL(mysql));
      if (f.isPrimaryKey())
        keys.add(f.getName());
    }
    if (!keys.isEmpty())
      b.append(", PRIMARY KEY (").append(ForeignKeyConstraint.join(keys)).append(')');
    return b.append(')').toString();
  }
}
