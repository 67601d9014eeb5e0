/*
 * Abstract factory the definition parsers use to create report parts: renderer settings, bound
 * values of each data source kind, and parameters. getFactory hands out one shared
 * ReportFactoryImpl created when this class initializes. Each create method takes the target
 * report and returns nothing; the DataException in the signatures marks failures from the data
 * layer, CreateException those of building the part.
 */
package oracle.apps.xdo.servlet;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataTypes;

/**
 * Creates the parts of a report (renderer settings, bound values, parameters) for the
 * definition parsers.
 */
public abstract class ReportFactory {
  /**
   * Single instance, made during class initialization, so every caller of getFactory gets the same
   * object.
   */
  private static final ReportFactory s_factory = new ReportFactoryImpl();

  public static ReportFactory getFactory() {
    return s_factory;
  }

  public static boolean isStringType(String type) {
    // The type name is mapped through DataTypes.getType, so any spelling that getType maps to
    // STRING counts as a string.
    return DataTypes.getType(type) == DataTypes.STRING;
  }

  public static boolean isStringArrayType(String type) {
    return DataTypes.getType(type) == DataTypes.STRINGARRAY;
  }

  public abstract void createReportRenderer(Report report, Properties properties)
    throws CreateException;

  public abstract void createStringBoundValue(Report report, String key, String value)
    throws CreateException, DataException;

  public abstract void createStringArrayBoundValue(Report report, String key, String value)
    throws CreateException, DataException;

  public abstract void createXMLMergeBoundValue(Report report, String key, String value)
    throws CreateException, DataException;

  /**
   * The query, HTTP and web service methods share key, cacheEnabled, timeout and the inputs and
   * outputs Vectors; only the source-specific arguments differ.
   */
  public abstract void createSQLQueryBoundValue(Report report, String key, boolean cacheEnabled,
    int timeout, String dataSource, String sql, Vector inputs, Vector outputs)
    throws CreateException, DataException;

  public abstract void createPLSQLQueryBoundValue(Report report, String key, boolean cacheEnabled,
    int timeout, String dataSource, String plsql, Vector inputs, Vector outputs)
    throws CreateException, DataException;

  public abstract void createHTTPBoundValue(Report report, String key, boolean cacheEnabled,
    int timeout, String url, String method, String[] security, Vector inputs, Vector outputs)
    throws CreateException, DataException;

  public abstract void createWebServiceBoundValue(Report report, String key, boolean cacheEnabled,
    int timeout, String url, String operation, Vector inputs, Vector outputs)
    throws CreateException, DataException;

  public abstract void createAdvancedQueryBoundValue(Report report, String key,
    boolean cacheEnabled, int timeout, String dataSource, String template, Vector inputs,
    Vector outputs) throws CreateException, DataException;

  public abstract void createReportParameter(Report report, String type, String[] attrs,
    Hashtable table) throws CreateException, DataException;
}
