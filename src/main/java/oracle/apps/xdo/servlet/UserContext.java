package oracle.apps.xdo.servlet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * UserContext class. Basically a container for user specific caching.
 */
public class UserContext implements Serializable
{
	/**
	 * LOV sets keyed by LOVKey (report path plus parameter name). The whole map is emptied once it
	 * reaches 30 entries, so any cached set can vanish between calls.
	 */
	private HashMap m_table = new HashMap(30);

    // Template names and output formats per report
    private HashMap m_templatesAndFormats = new HashMap(10);

    // Caching LOV first value
    private HashMap m_lovFirstValue = new HashMap(30);
    
	/**
     * Creates a new instance of UserContext
     */
	public UserContext()
	{
	}

    public void setReportTemplateName(String reportAbsPath, String templateName)
    {
        if (reportAbsPath != null)
        {
            // The "_xt" and "_xf" prefixes let a report's template name and output format share
            // one map without colliding.
            m_templatesAndFormats.put("_xt" + reportAbsPath, templateName);
        }
        
    }
    
    public void setReportOutputFormat(String reportAbsPath, String format)
    {
        if (reportAbsPath != null)
        {
            m_templatesAndFormats.put("_xf" + reportAbsPath, format);
        }
    }

	/**
	 * Sets the lOV. 
	 * @param reportAbsPath report id.
	 * @param parameterName name of paramter
	 * @param lov list of values
	 */
	public void setLOV(String reportAbsPath, String parameterName, Set lov)
	{
		// Null arguments are ignored, so a get for them returns null, the same as a cache miss.
		if (reportAbsPath != null && parameterName != null && lov != null)
		{
			// Really primitive caching: clear everything once around 30 items are held
			if (m_table.size() >= 30)
				m_table.clear();
			// A fresh key is built on every call. Lookups still match because LOVKey compares both
			// ids by value.
			LOVKey key = new LOVKey();
			key.m_reportId = reportAbsPath;
			key.m_parameterId = parameterName;
			m_table.put(key, lov);
		}
	}

    // Caching LOV first value
    public void setLOVFirstValue(String reportAbsPath, String parameterName, String value)
    {
        if (reportAbsPath != null && parameterName != null && value != null)
        {
            // Really primitive caching: clear everything once around 30 items are held
            if (m_lovFirstValue.size() >= 30)
                m_lovFirstValue.clear();
            LOVKey key = new LOVKey();
            key.m_reportId = reportAbsPath;
            key.m_parameterId = parameterName;
            m_lovFirstValue.put(key, value);
        }
        
    }
    
    public String getReportTemplateName(String reportAbsPath)
    {
        if (reportAbsPath != null)
        {
            return (String)m_templatesAndFormats.get("_xt" + reportAbsPath);
        }
        
        return null;
    }
    
    public String getReportOutputFormat(String reportAbsPath)
    {
        if (reportAbsPath != null)
        {
            return (String)m_templatesAndFormats.get("_xf" + reportAbsPath);
        }
        
        return null;
    }

    // clears template and format for the report
    public void clearTemplateAndFormat(String reportAbsPath)
    {
        if (reportAbsPath != null)
        {
            m_templatesAndFormats.remove("_xt" + reportAbsPath);
            m_templatesAndFormats.remove("_xf" + reportAbsPath);
        }
    }
    

    /**
     * Gets the lOV. 
     * @param reportAbsPath report id.
     * @param parameterName name of paramter
     * @return list of values
     */
    public Set getLOV(String reportAbsPath, String parameterName) 
    {
        // Both ids must be non-null before a key is built, because LOVKey.equals calls equals on
        // them directly.
        if (reportAbsPath != null && parameterName != null)
        {
            LOVKey key = new LOVKey();
            key.m_reportId = reportAbsPath;
            key.m_parameterId = parameterName;
            return (Set)m_table.get(key);
        }

        return null;
    }
    
    // Caching LOV first value
    public String getLOVFirstValue(String reportAbsPath, String parameterName)
    {
        if (reportAbsPath != null && parameterName != null)
        {
            LOVKey key = new LOVKey();
            key.m_reportId = reportAbsPath;
            key.m_parameterId = parameterName;
            return (String)m_lovFirstValue.get(key);
        }

        return null;
    }
    
	/**
	 * Two keys are equal only when both ids are equal. The hash combines the ids, so "ab" plus "c"
	 * and "a" plus "bc" share a hash but are still different keys.
	 */
	private class LOVKey implements Serializable
	{
		String m_reportId;
		String m_parameterId;

		public boolean equals(Object obj)
		{
			if (obj instanceof LOVKey)
			{
				LOVKey key = (LOVKey)obj;

				if (m_reportId.equals(key.m_reportId))
					return m_parameterId.equals(key.m_parameterId);
				else
					return false;
			}
			else
			
				return false;
		}

		public int hashCode()
		{
			if (m_reportId != null)
			{
				if (m_parameterId == null)
					return m_reportId.hashCode();
              	else {
              		// hash over report id and parameter name combined
              		return (m_reportId + m_parameterId).hashCode();
              	}
			}
			else
				return super.hashCode();
		}
	}

}
