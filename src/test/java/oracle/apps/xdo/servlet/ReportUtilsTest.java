/*
 * Checks two static helpers of ReportUtils: substring replacement and evaluation of a one-operator
 * comparison to a boolean.
 */
package oracle.apps.xdo.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReportUtilsTest {

  @Test
  public void replacesEveryOccurrenceLeftToRight() {
    // Matching resumes after each replacement, so "aaa" gives "b" plus the leftover "a".
    assertEquals("ba", ReportUtils.replace("aaa", "aa", "b"));
  }

  @Test
  public void comparesNumbersAsNumbersAndTextAsText() {
    // This holds only numerically, since as text "10" sorts before "9".
    assertTrue(ReportUtils.evaluateBool("10 > 9"));
    assertFalse(ReportUtils.evaluateBool("1.0 = 1"));
    // Quotes around an operand do not take part in the comparison.
    assertTrue(ReportUtils.evaluateBool("'x' = x"));
    // Text with no operator evaluates to false instead of throwing.
    assertFalse(ReportUtils.evaluateBool("no operator"));
  }
}
