/*
 * Contract for a request: named parameters go in, and output slots are registered in order and
 * read back by index.
 */
package oracle.apps.xdo.servlet.data.server;

public interface Command 
{
  public Object getParameter(String name);
  public void setParameter(String name, Object parameter);
  public void registerOutData(int pos, int dataType, String key);
  public int getOutDataPosition(int index);  
  public int getOutDataType(int index);
  public String getOutDataKey(int index);  
}
