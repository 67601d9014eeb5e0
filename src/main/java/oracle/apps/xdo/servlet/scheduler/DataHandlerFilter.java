/*
 * Single-method predicate: judge returns a boolean verdict for a given object.
 */
package oracle.apps.xdo.servlet.scheduler;

public interface DataHandlerFilter {
  public boolean judge(Object pObj);
}
