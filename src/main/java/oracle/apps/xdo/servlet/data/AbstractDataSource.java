/*
 * Gives every data source a generic property setter that turns a property name into a public
 * one-argument String setter on the concrete class and calls it by reflection.
 */
package oracle.apps.xdo.servlet.data;

import java.lang.reflect.Method;

/**
 * This is the basics for data source. 
 * 
 *
 */
public abstract class AbstractDataSource implements DataSource
{

  public void setProperty(String name, String value) {
    if (name == null || name.length() < 1 || value == null)
      return;

    String methodName = null;
    // A name of two or more characters has only its first letter upper-cased, so "url" becomes
    // "setUrl"; a one-character name is upper-cased whole.
    if (name.length() > 1) {
      methodName = "set"+Character.toUpperCase(name.charAt(0))+
                         name.substring(1);
    } else {
      methodName = "set"+name.toUpperCase();
    }

    Class []c = new Class[]{String.class};
    Object []params = new Object[]{value};
    
    try {
      Method m = getClass().getMethod(methodName, c);
      m.invoke(this, params);
    } catch (Exception ex) {
      // properties without a matching setter are ignored
    }
  }
  
}
