/*
 * Holds only a no-argument constructor; it has no fields or behavior.
 */
package oracle.apps.xdo.online.crosstab;

public class CrosstabGenerator {
  public CrosstabGenerator() {
    super();
  }
}
