/*
 * Two static string helpers. replace substitutes every non-overlapping occurrence of one string
 * with another in a single left-to-right pass. evaluateBool decides a small comparison expression
 * by splitting it at the first operator found and comparing the trimmed sides, numerically when
 * both parse as floats. The main method prints the result for one sample expression.
 */
package oracle.apps.xdo.servlet;

/**
 * General report utilities
 */
public class ReportUtils {
  /**
   * Replace a String with another String
   */
  public static String replace(String str, String oldStr, String newStr) {
    int index = -1;
    int fromIndex = 0;

    // An empty search string would never advance the loop
    if (oldStr.length() == 0) {
      return str;
    }

    StringBuffer sb = new StringBuffer(str.length() + 100);

    while ((index = str.indexOf(oldStr, fromIndex)) != -1) {
      sb.append(str.substring(fromIndex, index)).append(newStr);
      // Resuming after the whole match keeps matches non-overlapping: replacing "aa" in "aaa" with
      // "b" gives "ba".
      fromIndex = index + oldStr.length();
    }

    // Appends the text after the last match, or the whole string when nothing matched.
    sb.append(str.substring(fromIndex));

    return sb.toString();
  }

  /**
   * evaluate a String expression with !=, >=, <=, >, <, == or =
   */
  public static boolean evaluateBool(String expression) {
    if ((expression == null) || (expression.trim().length() < 1)) {
      return false;
    }

    expression = expression.trim();
    // Quotes become spaces so that 'A' = 'A' compares A with A once each side is trimmed.
    expression = expression.replace('\'', ' '); // replace all ' with a space

    String left = null;
    String right = null;
    int index = -1;

    // Operators are tried in a fixed order so that ">=", "<=" and "==" are found before their
    // one-character prefixes ">", "<" and "=".
    if ((index = expression.indexOf("!=")) >= 0) {
      left = expression.substring(0, index).trim();
      right = expression.substring(index + 2).trim();
      return !left.equals(right);
    } else if ((index = expression.indexOf(">=")) >= 0) {
      left = expression.substring(0, index).trim();
      right = expression.substring(index + 2).trim();

      // Both sides must parse as floats for a numeric test, so "10 >= 9.5" is true; otherwise the
      // sides are compared as strings, where "b >= a" is true.
      try {
        float f1 = Float.parseFloat(left);
        float f2 = Float.parseFloat(right);
        return f1 >= f2;
      } catch (NumberFormatException nfe) {
        return left.compareTo(right) >= 0;
      }
    } else if ((index = expression.indexOf("<=")) >= 0) {
      left = expression.substring(0, index).trim();
      right = expression.substring(index + 2).trim();

      try {
        float f1 = Float.parseFloat(left);
        float f2 = Float.parseFloat(right);
        return f1 <= f2;
      } catch (NumberFormatException nfe) {
        return left.compareTo(right) <= 0;
      }
    } else if ((index = expression.indexOf(">")) >= 0) {
      left = expression.substring(0, index).trim();
      right = expression.substring(index + 1).trim();

      try {
        float f1 = Float.parseFloat(left);
        float f2 = Float.parseFloat(right);
        return f1 > f2;
      } catch (NumberFormatException nfe) {
        return left.compareTo(right) > 0;
      }
    } else if ((index = expression.indexOf("<")) >= 0) {
      left = expression.substring(0, index).trim();
      right = expression.substring(index + 1).trim();

      try {
        float f1 = Float.parseFloat(left);
        float f2 = Float.parseFloat(right);
        return f1 < f2;
      } catch (NumberFormatException nfe) {
        return left.compareTo(right) < 0;
      }
    } else if ((index = expression.indexOf("==")) >= 0) {
      left = expression.substring(0, index).trim();
      right = expression.substring(index + 2).trim();
      return left.equals(right);
    } else if ((index = expression.indexOf("=")) >= 0) {
      left = expression.substring(0, index).trim();
      right = expression.substring(index + 1).trim();
      return left.equals(right);
    } else {
      // An expression with no recognised operator is false.
      return false;
    }
  }

  public static void main(String[] args) {
    // "='*'" becomes "= *", which splits at "=" into an empty left side and "*", so this prints
    // false.
    boolean b = ReportUtils.evaluateBool("='*'");
    System.err.println(b);
  }
}
