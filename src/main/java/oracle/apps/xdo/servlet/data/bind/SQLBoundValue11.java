/*
 * Runs a bound SQL query against a configured data source and returns the result as XML or as a
 * value set. Callers first set the query, the inputs, the data source name and the cache options,
 * then call getValue or getXML. On the XML path, processData expands multi-valued and "*" inputs
 * into generated bind names, converts each value by its input type, and hands the query to
 * DataProcessor through callDataEngine, optionally via the shared data-set cache. On the value-set
 * path, getValueSet swaps each ":name" for positional '?' marks and builds matching SQLParam
 * objects for a QueryCall. Both paths scan m_inputs in the order setInput added them.
 */
package oracle.apps.xdo.servlet.data.bind;

import com.sun.java.util.collections.Hashtable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.dataengine.DataProcessor;
import oracle.apps.xdo.servlet.DateParameterDefinition;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.ParameterDefinition;
import oracle.apps.xdo.servlet.ReportContext;
import oracle.apps.xdo.servlet.ReportRequest;
import oracle.apps.xdo.servlet.SelectParameterDefinition;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataSource;
import oracle.apps.xdo.servlet.data.ScalableBoundValue;
import oracle.apps.xdo.servlet.data.server.BaseCommand;
import oracle.apps.xdo.servlet.data.server.Cache;
import oracle.apps.xdo.servlet.data.server.Command;
import oracle.apps.xdo.servlet.data.server.DataCall;
import oracle.apps.xdo.servlet.data.server.DataCallManager;
import oracle.apps.xdo.servlet.data.server.DataSet;
import oracle.apps.xdo.servlet.data.server.Entry;
import oracle.apps.xdo.servlet.data.server.MultiStringKey;
import oracle.apps.xdo.servlet.data.server.QueryCall;
import oracle.apps.xdo.servlet.data.server.SQLParam;
import oracle.apps.xdo.servlet.data.server.SQLParamBoolean;
import oracle.apps.xdo.servlet.data.server.SQLParamDate;
import oracle.apps.xdo.servlet.data.server.SQLParamFloat;
import oracle.apps.xdo.servlet.data.server.SQLParamInteger;
import oracle.apps.xdo.servlet.data.server.SQLParamString;
import oracle.apps.xdo.servlet.resources.DataSourceConfig;
import oracle.apps.xdo.servlet.util.IOUtil;
import oracle.apps.xdo.servlet.util.XMLUtils;

/**
 * Holds per-binding configuration and no per-request state, so each call resolves the query and
 * input values afresh from the request and context.
 */
public class SQLBoundValue11 implements ScalableBoundValue
{

  public SQLBoundValue11(String dataSetId)
  {
    // The data set id is read only by callDataEngine, to build the row tag.
    m_dataSetId = dataSetId;
    m_inputs = new Vector(5);
  }

  /** set data source name
  */
  public void setDataSourceName(String dataSourceName)
  {
    m_dataSourceName = dataSourceName;
  }

  public String getDataSourceName()
  {
    return m_dataSourceName;
  }

  // set meta data flag
  public void setMetaDataFlag(boolean value)
  {
    m_metaDataFlag = value;
  }

  public boolean isMetaDataFlag()
  {
    return m_metaDataFlag;
  }

  /**
   * Inputs are tried in the order added, and a longer name wins over a shorter prefix via
   * hasLongerMatch. A value of the form "${dept}" records "dept" as bindName, which later finds
   * the parameter definition for date styles and lists of values; any other value leaves bindName
   * null.
   */
  public void setInput(String name, String value, int type, String format)
  {
    InputEntry entry = new InputEntry();
    entry.name = name;
    entry.value = new StringBoundValue(value);

    // Parameter name associated with the passed value
    if (value != null) {
      if (value.startsWith("${") && value.endsWith("}")) {
        entry.bindName = value.substring("${".length(), value.length() - "}".length());
      }
    }

    entry.type = type;
    entry.format = format;
    m_inputs.addElement(entry);
  }

  /**
   * The name becomes the output data key registered in getDataSet.
   */
  public void setOutput(String name, int type)
  {
    m_outputKey = name;
    m_outputType = type;
  }

  /**
   * The query is kept as a LogicBoundValue resolved per request as type 30, and the raw text is
   * kept for getQuery.
   */
  public void setQueryBinding(String query)
  {
    m_query = new LogicBoundValue(query);
    m_originalQuery = query;
  }


  // returns the query as it was originally bound
  public String getQuery()
  {
    return m_originalQuery;
  }

  public void setCacheEnabled(boolean cacheEnabled)
  {
    m_cacheEnabled = cacheEnabled;
  }

  public void setTimeout(int timeout)
  {
    m_timeout = timeout;
  }

  /**
   * Types 30 and 31 both produce the XML result as a string, type 40 produces the value set, and
   * any other type is rejected.
   */
  public Object getValue(ReportRequest request, ReportContext ctx, int type) throws DataException
  {
    if(type != 30 && type != 31)
    {
      if(type == 40)
        return getValueSet(request, ctx);
      else
        throw new DataException("Invalid data type requested.");
    } else 
    {
      // The whole result is buffered in memory before decoding, unlike getXML, which streams to
      // the caller.
      ByteArrayOutputStream out = new ByteArrayOutputStream();      
	    processData(request, ctx, m_dataSourceName, out);
      try 
      {
	// The data engine output is decoded as UTF-8.
	return out.toString("UTF-8");
      } catch (UnsupportedEncodingException e) 
      {
	throw new DataException(e);
      }
    }
  }


  /**
   * Builds the QueryCall parameter map: "0" is the data source, "1" the SQL with '?' marks, "2"
   * the SQLParam array in mark order, and "cache"/"timeout" only when caching is on.
   */
  private Object getValueSet(ReportRequest request, ReportContext ctx) throws DataException
  {
    QueryCall call = (QueryCall)DataCallManager.getDataCall(m_dataCallClassName);
    HashMap parameters = new HashMap(3);
    parameters.put("0", m_dataSourceName);
    if(m_cacheEnabled)
    {
      parameters.put("cache", new Boolean(true));
      parameters.put("timeout", new Integer(m_timeout));
    }

    String query = (String)m_query.getValue(request, ctx, 30);
    int startIndex = 0;
    int index = -1;
    int position = 1;
    Vector params = new Vector();
    StringBuffer sb = new StringBuffer(query.length());
    // Each ':' is tested against every input name in turn. The longest match replaces ":name" with
    // one '?' per value, so SQLParam positions follow the order of the '?' marks. For example,
    // values {"A","B"} become "?,?" at positions 1 and 2. If the value is null, ":name" is dropped
    // and nothing is added.
    while ((index = query.indexOf(':', startIndex)) != -1)
    {
      boolean noMatch = true;
      for (int i = 0; i < m_inputs.size(); i ++)
      {
	InputEntry entry = (InputEntry)m_inputs.get(i);

	String target;
	// When the name would reach or pass the end of the query, the rest of the query is taken
	// instead. A shorter tail can never equal the name, so this only avoids an out-of-range
	// substring.
	if ((index + 1 + entry.name.length() < query.length()))
	{
	  target = query.substring(index+1, index + 1 + entry.name.length());
	} else
	{
	  target = query.substring(index+1);
	}

	// The longer-match check stops input "dept" from claiming ":dept_id" when an input "dept_id"
	// also exists. With only "dept" defined, ":deptx" binds "dept" and leaves "x" in the text.
	if (entry.name.equals(target) && !hasLongerMatch(query, index, entry.name.length()))
	{
	  sb.append(query.substring(startIndex, index));

	  // correct the bind value with the lov
	  // values of when all is passed
	  String[] values = (String[])entry.value.getValue(request, ctx, 32);
	  if (values != null)
	    values = getCorrectBindValue(entry.bindName, values, request, ctx);
	  if (values != null) {
	    // handle the multiple parameter value
	    if (values.length != 1) {
	      boolean isAll = false;
	      for (int k=0; k < values.length; k++) {
		if (("*").equals(values[k])) {
		  isAll = true;
		  break;
		}
	      }
	      
	      // if '*' or list containing '*' then process the element value for it
	      if (isAll == true) {
		String[] lov = handleAllCondition(entry.bindName, request, ctx);
		// An empty list comes back when the parameter is not a select, uses null for all, or its
		// values fail to load; a single "*" value is then bound instead.
		if (lov.length > 0) {
		  for (int k=0; k < lov.length; k++) {
		    SQLParam param = createSQLParam(ctx, position, lov[k], entry.type, entry.format, entry.bindName);
		    params.addElement(param);
		    sb.append("?");

		    // add ',' except last one
		    if (k != lov.length - 1) {
		      sb.append(",");
		    }
		    position ++;
		  }

		} else {
		  SQLParam param = createSQLParam(ctx, position, "*", entry.type, entry.format, entry.bindName);
		  params.addElement(param);
		  // The trailing space after the lone mark keeps the following query text separated from
		  // it.
		  sb.append("? ");
		  position ++;
		}
	      } else {
		// process list of values
		for (int k=0; k < values.length; k++) {
		  SQLParam param = createSQLParam(ctx, position, values[k], entry.type, entry.format, entry.bindName);
		  params.addElement(param);
		  sb.append("?");

		  // add ',' except last one
		  if (k != values.length - 1) {
		    sb.append(",");
		  }
		  position ++;
		}
	      }

	      // if single value
	    } else {
	      String dvalue = values[0];
	      // handle the single parameter value
	      // Check fo '*' character and call the lov to get all the values
	      if (("*").equals(dvalue)) {
		String[] lov = handleAllCondition(entry.bindName, request, ctx);
		if (lov.length > 0) {
		  for (int k=0; k < lov.length; k++) {
		    SQLParam param = createSQLParam(ctx, position, lov[k], entry.type, entry.format, entry.bindName);
		    params.addElement(param);
		    sb.append("?");

		    // add ',' except last one
		    if (k != lov.length - 1) {
		      sb.append(",");
		    }
		    position ++;
		  }
		} else {
		  SQLParam param = createSQLParam(ctx, position, dvalue, entry.type, entry.format, entry.bindName);
		  params.addElement(param);
		  sb.append("? ");
		  position ++;
		}

		// no check for '*' character and generate SQLParam
	      } else {
		SQLParam param = createSQLParam(ctx, position, dvalue, entry.type, entry.format, entry.bindName);
		params.addElement(param);
		sb.append("? ");
		position ++;
	      }
	    }
	  }

	  // The name is consumed even when values is null, so ":name" never reaches the final SQL.
	  startIndex = index + 1 + entry.name.length();
	  noMatch = false;
	  break;
	}
      }

      if(noMatch)
      {
	// No input matched, so the colon is copied as text and scanning resumes after it; this keeps
	// literals such as 'HH:MI' intact.
	sb.append(query.substring(startIndex, index + 1));
	startIndex = index + 1;
      }
    }

    sb.append(query.substring(startIndex));
    parameters.put("1", sb.toString());
    parameters.put("2", (SQLParam[])params.toArray(new SQLParam[0]));

    // When the metadata flag is set, the call returns result-set metadata instead of rows, using
    // the same SQL and params.
    if (isMetaDataFlag() == true) {
      return call.getResultSetMetadata(parameters);
    }
    return call.get(parameters);
  }


  // correct the bind value with the lov values
  // when 'all' value given
  protected String[] getCorrectBindValue(String name, String[] valueList, ReportRequest request, ReportContext ctx) throws DataException
  {
    ParameterDefinition pd = name == null ? null : ctx.getParameterDefinition(name);
    if (pd != null && (pd instanceof SelectParameterDefinition)) {
      // it is select parameter 

      // get all lov values
      SelectParameterDefinition spd = (SelectParameterDefinition)pd;
      String[] values = spd.getValues(request, ctx);
      HashSet lov = new HashSet();
      if (values != null && values.length > 0) {
        for (int i=0; i < values.length; i++) {
          lov.add(values[i]);
        }
        // "*" counts as a valid value only when the list itself is non-empty.
        if (spd.hasAll()) {
          lov.add("*");
        }
      } 

      // correct bind value, if it is not in lov,
      // remove that element from the bind value
      ArrayList list = new ArrayList(valueList.length);
      for (int k=0; k < valueList.length; k++) {
        if (lov.contains(valueList[k])) {
          list.add(valueList[k]);
        }
      }

      if (list.size() > 0) {
        // element found in lov, return the corrected valueList
        return (String[])list.toArray(new String[0]);
      } else {
        // no value exists from bind value in lov
        // return '*' if hasAll is valid
        if (spd.hasAll()) {
          return new String[] { ("*") };
        }
        // return the first element from lov
        else if (values != null && values.length > 0) {
          return new String[] { values[0] };
        } 
      }
    }

    // return valueList as default, (don't process any type)
    // this happens if no bind parameter attached to this one.
    return valueList;
  }

  /**
   * Binds inputs by name into a Hashtable for DataProcessor instead of using positional marks.
   * Multi-valued and expanded "*" inputs rewrite the query with generated names. The final query
   * plus the single-valued inputs form the cache key, so the key reflects the SQL actually run.
   */
  private void processData(ReportRequest request, ReportContext ctx, String dataSourceRef, OutputStream out) throws DataException
  {
    String query = (String)m_query.getValue(request, ctx, 30);

    Hashtable parameters = new Hashtable(m_inputs.size());
    // Slots stay null for null or multi-valued inputs; only single values feed the cache key.
    String[] inputs = new String[m_inputs.size()];
    for (int i = 0; i < m_inputs.size(); i ++ )
    {
      InputEntry entry = (InputEntry)m_inputs.get(i);
      String[] values = (String[])entry.value.getValue(request, ctx, 32);
      if (values == null)
      {
	// Skipped inputs add no parameter and leave ":name" in the query as written.
	continue;
      }

      if (values.length == 1)
      {
	String dvalue = values[0];
	// The raw value is recorded before the "*" check, so "*" itself goes into the cache key, not
	// the expanded list.
	inputs[i] = dvalue;

	// Check fo '*' character and call the lov
	// to get all the values. Then rewrite the SQL 
	String[] lov;
	if (("*").equals(dvalue)) {

	  // call lov to get all the values
	  lov = handleAllCondition(entry.bindName, request, ctx);
	  // With an empty list, nothing is bound and ":name" stays in the query.
	  if (lov.length > 0) {
	    // rewrite SQL
	    HashMap binds = new HashMap(lov.length);
	    query = rewriteSQL(query, entry.name, binds, lov);

	    //set bind variables
	    setBindVariables(parameters, binds, entry, ctx);
	  }
	} else {

	  // handle the single value
	  switch(entry.type)
	  {
	    case 11:
	      // The pattern comes from the input's format, else from the bound date parameter's style,
	      // else the default SimpleDateFormat pattern.
	      SimpleDateFormat sdf = new SimpleDateFormat();
	      if (entry.format != null)
	      {
		sdf.applyPattern(entry.format);
	      } else if (entry.bindName != null) {

		// If format not defined, check the bind parameter's format
		ParameterDefinition pd = ctx.getParameterDefinition(entry.bindName);
		if (pd != null && (pd instanceof DateParameterDefinition)) {
		  sdf.applyPattern(((DateParameterDefinition)pd).getDateStyle());
		}
	      }
	      try
	      {
		// A value that fails to parse is logged and left out of the parameters.
		if(dvalue != null)
		  parameters.put(entry.name, sdf.parse(dvalue));
	      } catch(ParseException e)
	      {
		Logger.log(e, 1);
	      }
	      break;
	    case 30:
	      parameters.put(entry.name, dvalue);
	      break;
	    case 10: 
	      // Boolean from a string is true only for "true", ignoring case; any other text,
	      // including null, gives false.
	      parameters.put(entry.name, new Boolean(dvalue));
	      break;
	    case 21:
	      try
	      {
		// Non-numeric text is logged, and the parameter is left out.
		parameters.put(entry.name, new Integer(dvalue));
	      } catch (NumberFormatException nfe)
	      {
		Logger.log(nfe, 4);
	      }
	      break;
	    case 20:
	      try
	      {
		parameters.put(entry.name, new Float(dvalue));
	      } catch (NumberFormatException nfe)
	      {
		Logger.log(nfe, 4);
	      }
	      break;
	    default:
	      parameters.put(entry.name, dvalue);
	      break;
	  }
	}

	// handle the multiple parameter value
      } else if (values.length > 1) {
	// A list holding "*" anywhere is expanded to the whole list of values, and its other entries
	// are ignored.
	boolean isAll = false;

	// check the list contains '*' or not
	for (int k=0; k < values.length; k++) {
	  if (("*").equals(values[k])) {
	    isAll = true;
	    break;
	  }
	}

	String[] lov;
	if (isAll == true) {
	  // call lov to get all the values
	  lov = handleAllCondition(entry.bindName, request, ctx);
	  if (lov.length > 0) {
	    // rewrite SQL
	    HashMap binds = new HashMap(lov.length);
	    query = rewriteSQL(query, entry.name, binds, lov);

	    //set bind variables
	    setBindVariables(parameters, binds, entry, ctx);
	  }
	} else {
	  // process the list of values
	  // rewrite SQL and put bind variables in parameters
	  HashMap binds = new HashMap(values.length);
	  // Each element gets its own generated bind name, e.g. values {"A","B"} for "id" become
	  // ":id42,:id43" when the random base is 42.
	  query = rewriteSQL(query, entry.name, binds, values);

	  // set bind variables 
	  setBindVariables(parameters, binds, entry, ctx);
	}
      }
    }

    // The key is null when caching is disabled; the request attribute "_xcache" set to "true" also
    // bypasses the cache for this call.
    Serializable key = createKey(query, inputs);
    if(key == null || "true".equals(request.getAttribute("_xcache")))
    {
      callDataEngine(dataSourceRef, query, parameters, out, ctx, request);
      return;
    }

    Cache cache = GlobalContext.getDataSetCache();
    Entry cached = null;
    InputStream in = null;
    // On a miss, the result is written into a new cache entry, stored, then read back to the
    // caller. If the data engine fails, the entry is not stored, the stream is still closed, and
    // the exception propagates.
    if((cached = cache.get(key)) == null)
    {
      Entry entry = cache.createNewEntry(key);
      // When no cache entry can be created, the query still runs and writes straight to the
      // caller.
      if (entry == null) {
        Logger.log("XMLP server is unable to create new cache file", 5);
        callDataEngine(dataSourceRef, query, parameters, out, ctx, request);
        return;
      }

      OutputStream cachedOut = entry.getOutputStream();
      try
      {
        callDataEngine(dataSourceRef, query, parameters, cachedOut, ctx, request);
        cache.put(key, entry);
      } finally
      {
        if(cachedOut != null)
          try
          {
            cachedOut.close();
          } catch(IOException e)
          {
            Logger.log(e, 4);
          }
      }
      in = entry.getInputStream();
    } else
    {
      in = cached.getInputStream();
    }

    try
    {
      // Copies the cached bytes to the caller. The input is closed even when the copy fails, and
      // the failure is rethrown as DataException.
      IOUtil.readWrite(in, out);
    } catch(IOException e)
    {
      Logger.log(e, 4);
      throw new DataException(e);
    } finally
    {
      IOUtil.closeInputStream(in);
    }
  }


  // Rewrite the SQL
  private String rewriteSQL(String query, String name, HashMap binds, String[] bindValues) 
  {
    int len = bindValues.length;
    int startIndex = 0;
    int index;
    String[] bindNames;

    // rewrite sql
    index = query.indexOf(":" + name);
    while (index >= 0) {
      // a longer input name at this colon is left to that input
      if (hasLongerMatch(query, index, name.length())) {
        // A longer input owns this colon, so the search moves one character on and leaves the text
        // alone.
        index = query.indexOf(":" + name, index + 1);
        continue;
      }

      StringBuffer sb = new StringBuffer(query.length() + 100);
      bindNames = createBindNames(name, len, binds);

      sb.append(query.substring(0, index));

      // image of list of values should be in for format, (A, B, C)
      for (int i=0; i < len; i++) {

        // variable and value should be saved in the bind
        binds.put(bindNames[i], bindValues[i]);

        // create query for bind variables
        sb.append(":").append(bindNames[i]);

        // add ',' except last one
        if (i != bindNames.length -1) {
          sb.append(","); 
        }
      }


      // Searching resumes after the inserted names; they begin with the same name and would
      // otherwise be matched again.
      startIndex = sb.length();

      sb.append(query.substring(index + 1 + name.length()));
      query = sb.toString();

      index = query.indexOf(":" + name,startIndex);
    }

    return query;
  }

  // true when an input with a longer name also matches the characters after the colon at index
  private boolean hasLongerMatch(String query, int index, int length)
  {
    for (int i = 0; i < m_inputs.size(); i ++)
    {
      String name = ((InputEntry)m_inputs.get(i)).name;
      // With inputs "a" and "ab", a colon followed by "ab" makes this true for length 1, so "a"
      // yields that position to "ab".
      if (name.length() > length && query.startsWith(name, index + 1))
	return true;
    }
    return false;
  }

  /**
   * Replaces only the first ":name" with the given names joined by commas.
   */
  private String changeSQLQuery(String query, String name, String[] bindNames)
  {
    int index = query.indexOf(":" + name);
    StringBuffer sb = new StringBuffer(query.length() + 100);
    if (index > -1) {
      sb.append(query.substring(0, index));

      // image of list of values should be in for format, (A, B, C)
      for (int i=0; i < bindNames.length; i++) {
        sb.append(":").append(bindNames[i]);

        // add ',' except last one
        if (i != bindNames.length -1) {
          sb.append(","); 
        }
      }
      sb.append(query.substring(index + 1 + name.length()));
    }
    return sb.toString();
  }

  // Bind variable names should be unique
  private String[] createBindNames(String name, int len, HashMap binds)
  {
    int num = (int)(Math.random()*10000);
    String[] bindNames = new String[len];
    for (int i=0; i < len; i++) {
      String bindName = name + (num +i);
      while (binds.containsKey(bindName))
        bindName += i;
      bindNames[i] = bindName;
    }
    return bindNames;
  }

  // Handle all value condition
  // This function returns all the values of the parameter from its lov
  private String[] handleAllCondition(String parameterName, ReportRequest request, ReportContext ctx)
  {
    ParameterDefinition pd = ctx.getParameterDefinition(parameterName);

    if (pd != null && (pd instanceof SelectParameterDefinition)) {
      try {
	SelectParameterDefinition spd = (SelectParameterDefinition)pd;
	if (spd.useNullForAll() == false) {
	  String[] values = spd.getValues(request, ctx);
	  if (values != null)
	    return values;
	}
      } catch (DataException e) {
	Logger.log(e, 4);
      }
    }

    return new String[0];
  }

  // Handle to set the bind variables
  private void setBindVariables(Hashtable parameters, HashMap binds, InputEntry entry, ReportContext ctx)
  {
    String value;
    String[] bindNames = (String[])binds.keySet().toArray(new String[0]);
    switch(entry.type)
    {
      case 11:
	      SimpleDateFormat sdf = new SimpleDateFormat();
	      if (entry.format != null) {
          sdf.applyPattern(entry.format);
	      } else {
          if (entry.bindName != null) {
            ParameterDefinition pd = ctx.getParameterDefinition(entry.bindName);
            if (pd != null && (pd instanceof DateParameterDefinition)) {
              sdf.applyPattern(((DateParameterDefinition)pd).getDateStyle());
            }
          }
        }

	      // The first date that fails to parse ends the loop, so names after it stay unbound.
	      try
	      {
          for (int k=0; k < bindNames.length; k++) {
            value = (String)binds.get(bindNames[k]);
            if (value != null) {
              parameters.put(bindNames[k], sdf.parse(value));
            }
          }
	      } catch(ParseException e)
	      {
          Logger.log(e, 1);
	      }
      	break;
      case 30:
        for (int k=0; k < bindNames.length; k++) {
          value = (String)binds.get(bindNames[k]);
          parameters.put(bindNames[k], value);
        }
	      break;
      case 10: 
        for (int k=0; k < bindNames.length; k++) {
          value = (String)binds.get(bindNames[k]);
          parameters.put(bindNames[k], new Boolean(value));
        }
	      break;
      case 21:
        for (int k=0; k < bindNames.length; k++) {
          value = (String)binds.get(bindNames[k]);
          try
          {
            // Each bad number is logged and skipped on its own, so the remaining names are still
            // bound.
            parameters.put(bindNames[k], new Integer(value));
          } catch (NumberFormatException nfe)
          {
            Logger.log(nfe, 4);
          }
        }
	      break;
      case 20:
        for (int k=0; k < bindNames.length; k++) {
          value = (String)binds.get(bindNames[k]);
          try
          {
            parameters.put(bindNames[k], new Float(value));
          } catch (NumberFormatException nfe)
          {
            Logger.log(nfe, 4);
          }
        }
	      break;
      default:
        for (int k=0; k < bindNames.length; k++) {
          value = (String)binds.get(bindNames[k]);
          parameters.put(bindNames[k], value);
        }
	      break;
    }
  }

  /**
   * Resolves the data source from the explicit reference or else the context default, runs the
   * query through DataProcessor and writes XML to out. Every failure, including a missing
   * connection, surfaces as DataException, and an obtained connection is always released.
   */
  private void callDataEngine(String dataSourceRef, String query, Hashtable parameters, OutputStream out, ReportContext ctx, ReportRequest request) throws DataException
  {
    Connection conn = null;
    DataSource ds = null;
    DataProcessor dp = new DataProcessor();
    try
    {
      DataSourceConfig config = GlobalContext.getConfigProvider().getDataSourceConfig();
      if(dataSourceRef != null)
        ds = config.getDataSource(dataSourceRef);
      else if(ctx.getDefaultDataSourceName() != null)
        ds = config.getDataSource(ctx.getDefaultDataSourceName());

      if(ds != null)
        conn = ds.getConnection();
      if(conn == null)
      {
        throw new DataException("Can not establish database connection("+dataSourceRef+")");
      }

      dp.setConnection(conn);
      dp.setSql(query);
      dp.setParameters(parameters);
      dp.includeParameters(false);
      dp.setOutput(out);
      // With "_xrowtagchange" set to "true", rows are tagged from the data set id, e.g. "emp"
      // gives "EMP_ROW" when the name needs no escaping.
      if("true".equals(request.getAttribute("_xrowtagchange")) && m_dataSetId != null)
        dp.setRowTag(XMLUtils.escapeElementName(m_dataSetId.toUpperCase()) + "_ROW");
      dp.processData();
    } catch(Exception e)
    {
      throw new DataException(e);
    } finally
    {
      if(conn != null)
        ds.releaseConnection(conn);
    }
  }

  /**
   * A single-valued form of getValueSet: each matched ":name" becomes exactly one '?' with no
   * list-of-values or "*" handling. The result is read back as a string under m_outputKey.
   */
  private Object getDataSet(ReportRequest request, ReportContext ctx) throws DataException
  {
    DataCall call = DataCallManager.getDataCall(m_dataCallClassName);
    Command command = new BaseCommand();
    command.setParameter("0", m_dataSourceName);
    if(m_cacheEnabled)
    {
      command.setParameter("cache", new Boolean(true));
      command.setParameter("timeout", new Integer(m_timeout));
    }

    String query = (String)m_query.getValue(request, ctx, 30);
    int startIndex = 0;
    int index = -1;
    int position = 1;
    Vector params = new Vector();
    StringBuffer sb = new StringBuffer(query.length());
    while ((index = query.indexOf(':', startIndex)) != -1)
    {
      boolean noMatch = true;
      for (int i = 0; i < m_inputs.size(); i ++)
      {
	InputEntry entry = (InputEntry)m_inputs.get(i);

	String target;
	if ((index + 1 + entry.name.length() < query.length()))
	{
	  target = query.substring(index+1, index + 1 + entry.name.length());
	} else
	{
	  target = query.substring(index+1);
	}

	if (entry.name.equals(target) && !hasLongerMatch(query, index, entry.name.length()))
	{
	  // Each input is read as one string (type 30), not as an array.
	  String dvalue = (String)entry.value.getValue(request, ctx, 30);
	  SQLParam param = createSQLParam(ctx, position, dvalue, entry.type, entry.format, entry.bindName);
	  params.addElement(param);

	  sb.append(query.substring(startIndex, index));
	  sb.append('?');
	  position ++;
	  startIndex = index + 1 + entry.name.length();

	  noMatch = false;
	  break;
	}
      }
      if(noMatch)
      {
	sb.append(query.substring(startIndex, index + 1));
	startIndex = index + 1;
      }
    }

    sb.append(query.substring(startIndex));
    command.setParameter("1", sb.toString());
    command.setParameter("2", (SQLParam[])params.toArray(new SQLParam[0]));

    command.registerOutData(0, 30, m_outputKey);
    DataSet dataSet = call.execute(command, 0);
    return dataSet.getString(0);
  }

  /**
   * A format of "*" forces a string param whatever the type. Unlike processData, a bad date here
   * throws DataException, while bad numbers are logged and bind 0.
   */
  private SQLParam createSQLParam(ReportContext ctx, int position, String value,
      int type, String format, String bindName) throws DataException
  {
    if("*".equals(format))
      return new SQLParamString(position, value);

    switch(type)
    {
      case 11:
        SimpleDateFormat sdf = new SimpleDateFormat();
        if (format != null)
        {
          sdf.applyPattern(format);
        } else if (bindName != null) {

          // If format not defined, check the bind parameter's format
          ParameterDefinition pd = ctx.getParameterDefinition(bindName);
          if (pd != null && (pd instanceof DateParameterDefinition)) {
            sdf.applyPattern(((DateParameterDefinition)pd).getDateStyle());
          }
        }
        try
        {
          return new SQLParamDate(position, value == null ? null : sdf.parse(value));
        } catch(ParseException e)
        {
          throw new DataException(e);
        }
      case 30:
        return new SQLParamString(position, value);
      case 10:
        // Boolean.valueOf yields false for null or any text other than "true" in any case.
        return new SQLParamBoolean(position, Boolean.valueOf(value));
      case 21:
        int v = 0;
        try
        {
          v = Integer.parseInt(value);
        } catch (NumberFormatException nfe)
        {
          Logger.log(nfe, 4);
        }
        return new SQLParamInteger(position, v);
      case 20:
        float f = 0;
        try
        {
          f = Float.parseFloat(value);
        } catch (NumberFormatException nfe)
        {
          Logger.log(nfe, 4);
        }
        return new SQLParamFloat(position, f);
      default:
        return new SQLParamString(position, value);
    }
  }

  /**
   * Streams the XML directly to the caller's stream, with no intermediate string.
   */
  public void getXML(ReportRequest request, ReportContext ctx, OutputStream out) throws DataException
  {
    processData(request, ctx, m_dataSourceName, out);
  }

  /**
   * Builds a key from data source, final query and each single input in order. For example, data
   * source "db1", query "select ..." and inputs {"10", null} give four strings. It returns null
   * when caching is off, which tells processData to skip the cache.
   */
  private Serializable createKey(String query, String[] inputs)
  {
    if(!m_cacheEnabled)
      return null;

    ArrayList v = new ArrayList(10);
    v.add(m_dataSourceName);
    v.add(query);
    if(inputs != null)
    {
      for(int i = 0; i < inputs.length; i ++)
        v.add(inputs[i]);
    }
    return new MultiStringKey((String[])v.toArray(new String[0]));
  }

  /**
   * One configured input: name is matched after ':' in the query, value is resolved per request,
   * bindName is the "${...}" parameter or null, and type selects the conversion.
   */
  private class InputEntry
  {
    public String name;
    public StringBoundValue value;
    public String bindName;
    public int type;
    public String format;
  }

  private String m_dataSetId;
  /**
   * Resolved through DataCallManager; getValueSet casts the result to QueryCall.
   */
  private String m_dataCallClassName = "oracle.apps.xdo.servlet.data.server.QueryCall";
  private String m_dataSourceName;
  private Vector m_inputs;
  private String m_outputKey;
  private int m_outputType;
  private LogicBoundValue m_query;

  private String m_originalQuery; 

  /**
   * Caching affects both paths: getValueSet passes it to the query call, and processData uses it
   * to build a data-set cache key.
   */
  private boolean m_cacheEnabled;
  private int m_timeout;

  /**
   * Read only by getValueSet, which then returns metadata instead of rows.
   */
  private boolean m_metaDataFlag = false;
}
