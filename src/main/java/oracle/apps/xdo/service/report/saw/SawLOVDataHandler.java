/*
 * Builds cascading lists of values for report parameters from the column data of a
 * SawTableDataHandler. After the parameter order, user inputs, formula mapping and table handler
 * are set, resolveLOVValues() walks the parameters in order with one shared row mask. Each
 * parameter whose predecessor has a user value deselects rows whose predecessor value was not
 * chosen, and the distinct values of the remaining rows become that parameter's list. Results are
 * stored under the table handler's XML column name and read back with getFilteredDataForColumn.
 */
package oracle.apps.xdo.service.report.saw;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;

public class SawLOVDataHandler  {

  protected SawTableDataHandler mTableDataHandler;
  protected Hashtable mUserInputParameters;
  protected Hashtable mColumnNameMapping;
  protected Hashtable mColumnFormulaMapping;
  protected Vector mParameterNames = null;
  /**
   * Replaced by a new table on every resolveLOVValues() call and null before the first one.
   */
  protected Hashtable mFilteredTableData;

  public SawLOVDataHandler() {
    mUserInputParameters = null;
    mColumnNameMapping = null;
    mColumnFormulaMapping = null;
    mFilteredTableData = null;
  }
  public void setParameterNames(Vector paramNames) {
    mParameterNames = paramNames;
  }
  public void setUserInputParameters(Hashtable params) {
    mUserInputParameters = params;
  }
  public void setColumnNameMapping(Hashtable columnNameMapping) {
    mColumnNameMapping = columnNameMapping;
  }
  public void setColumnFormulaMapping(Hashtable columnFormulaMapping) {
    mColumnFormulaMapping = columnFormulaMapping;
  }
  public void setTableDataHandler(SawTableDataHandler handler) {
    mTableDataHandler = handler;

  }
  /**
   * The given name is mapped to its XML column name first; an unknown column returns null.
   */
  public Vector getFilteredDataForColumn(String columnName) {
    columnName = mTableDataHandler.getXMLColumnName(columnName);
    Logger.log("SawLOVDataHandler.getFilteredDataForColumn column name is: '"+columnName+"'",1);
    return (Vector)mFilteredTableData.get(columnName);
  }
  /**
   * One cascade step; selectedRows is both read and updated, so later steps see the rows this step
   * deselected.
   */
  public void resolveLOVValues(String parameterName, String previousParameterName, boolean[] selectedRows) {
    Logger.log("Resolve LOV Values: "+parameterName,1);
    Object userSelectedValue = null;
    if (previousParameterName != null) {
      userSelectedValue = mUserInputParameters.get(previousParameterName);
    }
    // With no predecessor, or no user value for it, the list is the distinct values of the
    // currently selected rows and the mask is left unchanged.
    if (userSelectedValue == null) {
        String currentFormulaName = (String)mColumnFormulaMapping.get(parameterName);
        Logger.log("Column formula name: "+ currentFormulaName,1);
        Vector currentLOVValues = mTableDataHandler.getDataForColumn(currentFormulaName);
        Vector newLOVValues = new Vector();
        if (currentLOVValues != null) {
            Logger.log("Current lov values size is: "+ currentLOVValues.size(),1);
        }
        else {
            Logger.log("Current lov values is null???",1);
        }
        // A column whose length differs from the mask is treated as having no data, so an empty
        // list is stored.
        if (currentLOVValues != null && currentLOVValues.size() != selectedRows.length) {
          Logger.log("Current lov values size: "+ currentLOVValues.size()+
            " != "+selectedRows.length,1);
          currentLOVValues = null;

        }
        for (int i=0; currentLOVValues != null  && i < selectedRows.length; i++) {
          if (selectedRows[i]) {
            String valueToAdd  = (String)currentLOVValues.elementAt(i);
            // Duplicates are dropped while keeping first-seen order.
            if (!newLOVValues.contains(valueToAdd)) {
              newLOVValues.addElement(currentLOVValues.elementAt(i));
            }
          }
        }
        mFilteredTableData.put(mTableDataHandler.getXMLColumnName(currentFormulaName),newLOVValues);

        return;
    }

    Logger.log("User selected value is: "+userSelectedValue,1);
    String previousFormulaName = (String)mColumnFormulaMapping.get(previousParameterName);
    Vector userSelectedValues = new Vector();
    String currentFormulaName = (String)mColumnFormulaMapping.get(parameterName);
    Vector previousLOVValues = mTableDataHandler.getDataForColumn(previousFormulaName);
    Vector currentLOVValues = mTableDataHandler.getDataForColumn(currentFormulaName);
    Vector filteredLOVValues = new Vector();
    if (previousLOVValues == null || currentLOVValues == null ||
        previousLOVValues.size() != selectedRows.length || currentLOVValues.size() != selectedRows.length) {
      Logger.log("LOV values size does not match row count: "+selectedRows.length,Logger.STATEMENT);
      mFilteredTableData.put(mTableDataHandler.getXMLColumnName(currentFormulaName), filteredLOVValues);
      return;
    }
    // A single String or a String[] is accepted; any other type leaves the chosen set empty, so
    // every row is deselected and the fallback below applies.
    if (userSelectedValue instanceof String) {
      userSelectedValues.addElement(userSelectedValue);
    }
    else if (userSelectedValue instanceof String[]) {
      String[] stringArrayValues = (String[])userSelectedValue;
      for(int i=0; i < stringArrayValues.length; i++) {
        userSelectedValues.addElement(stringArrayValues[i]);
      }
    }
    // Kept to restore the mask if the user's choice matches no selected row.
    boolean[] selectedRowsCopy = selectedRows.clone();

    // Example: previous column [A, B, A], current column [x, y, z], all rows selected and the user
    // chose "A": the mask becomes [true, false, true] and the list is [x, z].
    for (int i=0; i < selectedRows.length; i++) {
      if (selectedRows[i]) {
        String currentValue = (String)previousLOVValues.elementAt(i);
        if (!userSelectedValues.contains(currentValue)) {
          selectedRows[i] = false;
        }
        else {
          String valueToAdd  = (String)currentLOVValues.elementAt(i);
          if (!filteredLOVValues.contains(valueToAdd)) {
            filteredLOVValues.addElement(valueToAdd);
          }
        }
      }
    }
    // When nothing survives, the mask and the list revert to the rows selected before this step,
    // so later parameters are not left empty.
    if (filteredLOVValues.isEmpty())  {
      Logger.log("filtered values are empty... resetting criteria",1);
      for (int i=0; i < selectedRowsCopy.length; i++) {
        selectedRows[i] = selectedRowsCopy[i];
        if (selectedRows[i]) {
          String valueToAdd = (String)currentLOVValues.elementAt(i);
          if (!filteredLOVValues.contains(valueToAdd)) {
            filteredLOVValues.addElement(valueToAdd);
          }
        }
      }
    }
    Logger.log("Adding LOV Values count: "+ filteredLOVValues.size(),1);
    mFilteredTableData.put(mTableDataHandler.getXMLColumnName(currentFormulaName), filteredLOVValues);

  }

  /**
   * Copies the table with each Vector cloned; Vector.clone is shallow, so the value objects are
   * shared with the source.
   */
  public Hashtable cloneTableData(Hashtable tableData) {
    Hashtable clonedTableData = new Hashtable();
    Enumeration keys = tableData.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      Vector value = (Vector)tableData.get(key);

      clonedTableData.put(key,value.clone());

    }
    return clonedTableData;
  }
  /**
   * Starts with every row selected, resolves the first parameter with no predecessor, then each
   * later one against the one before it; an empty parameter list leaves the result table empty.
   */
  public void resolveLOVValues() {
    mFilteredTableData = new Hashtable();
    int columnCount = mParameterNames.size();
    if (columnCount == 0) {
        return;
    }
    int rowCount = mTableDataHandler.getRowCount();
    Logger.log("SawLOVDataHandler row count is: "+rowCount,1);
    boolean[] selectedRows = new boolean[rowCount];
    String previousParameterName = (String)mParameterNames.elementAt(0);

    for(int i=0; i < selectedRows.length; i++) {
      selectedRows[i] = true;
    }
    Logger.log("SawLOVDataHandler resolve lov values for parameter: "+previousParameterName,1);
    resolveLOVValues(previousParameterName,null,selectedRows);
    for (int i=1; i < columnCount; i++) {
      String parameterName = (String)mParameterNames.elementAt(i);
      Logger.log("SawLOVDataHandler resolve lov values for parameter: "+parameterName,1);
      resolveLOVValues(parameterName,previousParameterName,selectedRows);
      previousParameterName = parameterName;
    }
  }
}
