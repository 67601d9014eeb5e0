package oracle.apps.xdo.servlet;

/**
 * Marks that a report has its data defined: holds the ${...} expression naming the report's
 * data set.
 */
public class XDOProcessor {
  private String m_dataExpression;

  public XDOProcessor(String dataExpression) {
    m_dataExpression = dataExpression;
  }
}
