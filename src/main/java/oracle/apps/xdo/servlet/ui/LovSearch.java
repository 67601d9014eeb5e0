/*
 * Runs a search over a value set's SQL query. getLovDetails must come first; it loads the value
 * set id, data source name and query into the instance. modifyQuery then executes a wrapped copy
 * of that query twice, first for column names only and then filtered on the first column by the
 * search value. It files up to 500 rows into a table in display sets of 10. getQueryMetadata and
 * getValuesInTable return what the last modifyQuery call left behind.
 */
package oracle.apps.xdo.servlet.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportContextImplV11;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SearchLovParameter;
import oracle.apps.xdo.servlet.SearchLovParameterDefinition;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.bind.SQLBoundValue11;
import oracle.apps.xdo.servlet.data.server.ValueSetImpl;

public class LovSearch {

  protected String queryText;
  protected String m_originalQuery;
  protected SQLBoundValue11 sqlbv;
  protected String[] queryMetadata;
  protected Hashtable ht = null;
  protected String m_valueSetId;
  protected String m_dsName;
  /**
   * Rows per display set: modifyQuery starts a new setNum after every 10 rows.
   */
  private final static int ROWS_TO_DISPLAY = 10;
  /**
   * Cap on rows put into ht; rows beyond 500 appear only in the returned value set.
   */
  private final static int ROWS_TO_CACHE = 500;


  public LovSearch() {
  }

  /**
   * Loads the value set id, data source name and query that modifyQuery wraps, and returns null on
   * success. A DataException from either step becomes an IOException carrying only its message.
   */
  public String getLovDetails(SearchLovParameterDefinition paramDef,
                              ReportRequest reportRequest,
                              ReportContext reportContext) throws IOException {
    try {
      SearchLovParameter lovParam =
        (SearchLovParameter) paramDef.getValue(reportRequest, reportContext);
      lovParam.getPrompt();
      m_valueSetId = lovParam.getValueSetId();
    } catch (DataException e) {
      throw new IOException("" + e.getMessage());
    }
    try {
      // The cast requires the context to be a ReportContextImplV11, otherwise a ClassCastException
      // is thrown.
      sqlbv =
          ((ReportContextImplV11)reportContext).getSQLBoundValue11(m_valueSetId,
                                                                   reportRequest);
      m_originalQuery = sqlbv.getQuery();
      m_dsName = sqlbv.getDataSourceName();
      queryText = m_originalQuery;
      return null;
    } catch (DataException e) {
      throw new IOException("" + e.getMessage());
    }

  }


  public ValueSetImpl modifyQuery(ReportRequest reportRequest,
                                  ReportContext reportContext,
                                  String bindValue) {

    StringBuffer sb = null;
    sb = new StringBuffer();
    String sString = "select * from ( ";
    // The 1 = 2 filter is never true. The first execution, with the metadata flag set, therefore
    // fetches no rows and yields the wrapped query's column names as a String[].
    String eString = " ) lov where 1 = 2 ";
    String mString = null;
    String[] qResults = new String[2];
    ArrayList allBindValues = new ArrayList();
    sb.append(sString);
    sb.append(queryText);
    sb.append(eString);
    String newQuery = sb.toString();
    Object vs = null;
    SQLBoundValue11 sqlbv2= new SQLBoundValue11(m_valueSetId);
    try {
      sqlbv2.setDataSourceName(m_dsName);
      sqlbv2.setQueryBinding(newQuery);
      sqlbv2.setMetaDataFlag(true);
      vs = sqlbv2.getValue(reportRequest, reportContext, 40);
    } catch (DataException e) {
      Logger.log("Error occured while processing:" + e.getMessage());
      e.printStackTrace();
      return null;
    }
    String[] columnNames = (String[])vs;
    int m_columnCount = 0;
    m_columnCount = columnNames.length;
    // The filter targets the first column, uppercased. Example: bindValue ab% gives where COL like
    // :XDO_LOV_SEARCH_VALUE bound to AB%, while ab gives an equality test bound to AB.
    if(bindValue.indexOf("%") >= 0){
      mString = " ) lov where " + columnNames[0].toUpperCase() + " like :XDO_LOV_SEARCH_VALUE";
    }
    else{
      mString = " ) lov where " + columnNames[0].toUpperCase() + " = :XDO_LOV_SEARCH_VALUE";
    }    
    sb.replace(sb.indexOf(eString,0), sb.indexOf(eString,0) + eString.length(), mString);    
    // The final query is rebuilt from the original query text plus the filter. The value bound
    // next is uppercased, so matching is against uppercase text.
    newQuery = sString + m_originalQuery + mString;
    sqlbv2.setQueryBinding(newQuery);
    sqlbv2.setInput("XDO_LOV_SEARCH_VALUE", bindValue.toUpperCase(), 30, null);
    Object rs = null;
    try{
      sqlbv2.setMetaDataFlag(false);
      rs = sqlbv2.getValue(reportRequest, reportContext, 40);
    } catch (DataException e) {
      Logger.log("Error occured while processing:" + e.getMessage());
      return null;
    }    
    ValueSetImpl valueSets = (ValueSetImpl)rs;
    queryMetadata = columnNames;
    ht = new Hashtable();
    String[] labelList = valueSets.getLabels();
    String[] valueList = valueSets.getValues();
    // Labels and values are paired by index, limited to the shorter list and to ROWS_TO_CACHE.
    int len = Math.min(labelList.length, valueList.length);
    if(len > ROWS_TO_CACHE)
    len = ROWS_TO_CACHE;
    // Trace: rows 0 to 9 get setNum 0; at i = 10 cntr is 11, so it resets to 1 and setNum becomes
    // 1. Each row goes into ht under key R plus its index, with select flag N.
    int cntr = 1;
    int setNum = 0;
    for (int i = 0; i < len; i++) {
      if(cntr> ROWS_TO_DISPLAY )
      {
        cntr = 1 ;
        setNum++;
      }
      ValueSetForLov vsl= new ValueSetForLov(i,"N", labelList[i],valueList[i],setNum);
      cntr++;
      ht.put("R" + i, vsl);
    }
    // Returns the full value set, while ht and queryMetadata replace those of any earlier call;
    // null comes back if either execution fails.
    return valueSets;
  }


  public String[] getQueryMetadata() {
    return queryMetadata;
  }


  public Hashtable getValuesInTable() {
    return ht;
  }
  
  /* Inner class */
  public class ValueSetForLov {
    
    /**
     * Holds the row index i from modifyQuery, the same number used in the row's R key.
     */
    private int rowId = 0;
    private String selectFlag = null;
    private String labelName = null;
    private String valueName = null;
    private int setNum = 0;
    
    public ValueSetForLov (int rowId, String selectFlag, String labelName, String valueName, int setNum) {      
      this.rowId = rowId;
      this.selectFlag = selectFlag;
      this.labelName = labelName;
      this.valueName = valueName; 
      this.setNum = setNum;     
    }
    
    public int getRowId() {
      return rowId;
    }
    
    public String getselectFlag() {
      return selectFlag;
    }
    
    public String getlabelName() {
      return labelName;
    }
    
    public String getvalueName() {
      return valueName;
    }
    
    public int getsetNum() {
      return setNum;
    }
    
      
  }
  
}
