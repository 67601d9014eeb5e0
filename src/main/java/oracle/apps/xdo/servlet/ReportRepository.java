package oracle.apps.xdo.servlet;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.resources.Resource;

/**
 * A repository to read and cache report definition files.
 * Report objects are created on demand and the least recently
 * retrieved ones are evicted when the caching limit is reached.
 */
public class ReportRepository
{
    private static final Object s_reportsLock = new Object();
    private static Map s_reports = null;
    private static TreeMap s_reportKeys = null;
    private static Map s_reportIds = null;
    private static Hashtable s_reportLastModifiedTime = null;
    private static int s_defaultMaxCachedReport = 50;
    private static int s_maxCachedReport = -1;
    static
    {
        String max = GlobalContext.getProperty("CACHED_REPORT_LIMIT");
        if (max != null && max.trim().length() > 0)
        {
            try
            {
                s_maxCachedReport = Integer.parseInt(max);
                if ( s_maxCachedReport < 1 )
				{
					s_maxCachedReport = s_defaultMaxCachedReport;
				}
			}
			catch(NumberFormatException nfe)
			{
				s_maxCachedReport = s_defaultMaxCachedReport;
			}
		} else {
			s_maxCachedReport = s_defaultMaxCachedReport;
		}
        s_reportLastModifiedTime = new Hashtable(s_maxCachedReport);
        s_reports = new HashMap(s_maxCachedReport);
        s_reportIds = new HashMap(s_maxCachedReport);
        s_reportKeys = new TreeMap();

    }

    private static int s_counter = 0;

    /**
     * Returns a Report object in its base state.
     */
    public static Report getReport(String absPath) throws CreateException
    {
		if (s_reports == null) init();
        try
		{
			Resource res =
				GlobalContext.getResourceProvider().getResource(absPath);
			if (res == null)
			{
				throw new CreateException(
					"Report definition not found:"+absPath);
			}
			ReportImpl r = null;

			long lastModified = res.lastModified();

			// check first if the report is already in the cache map, then make sure that
			// the lastModified date is up to date, both read together under the lock;
			// if its changed, then request a sync.
			Long cachedTime = null;
			synchronized(s_reportsLock) {
				r = (ReportImpl)s_reports.get(absPath);
				cachedTime = (Long)s_reportLastModifiedTime.get(absPath);
			}
			if(r != null && cachedTime != null
				&& lastModified == cachedTime.longValue())
			{
				// The report already in the cache map and the modified
				// date is the same, just need to update the order of retrieval
				// to reflect the latest request accessing the report for cache
				// eviction policy purpose. The report returning should not be
				// blocked, so do the following operations in one sync block.

				synchronized(s_reportsLock) {
					Integer id = (Integer)s_reportIds.get(absPath);
					if(id != null)
					{
						ReportKey key = new ReportKey();
						key.m_reportAbsPath = absPath;
						key.m_id = id.intValue();

						s_reportKeys.remove(key);
					}

					ReportKey key = new ReportKey();
					key.m_reportAbsPath = absPath;
					key.m_id = s_counter++;

					s_reportIds.put(absPath, new Integer(key.m_id));
	                s_reportKeys.put(key, key);
				}
			}
			else
			{
				// The report not in the cache map or the last modified date is
				// not the same, then need to sychronize to block the retrieval
				// of the report and check again before recreating the report

				synchronized(s_reportsLock) {

					// check agian if other threads can create
					// it for us or updated the report
					if ((r = (ReportImpl)s_reports.get(absPath)) == null
						|| lastModified != ((Long)s_reportLastModifiedTime.get(absPath)).longValue())
					{
						r = new ReportImpl(absPath);
						ReportHelper.configureReport(r,res.getInputStream());

						ReportContext ctx = r.getReportContext();
						ctx.setReportAbsPath(absPath);

						ctx.setLastModified(lastModified);
						if (r.hasParent())
						{
							Report parent =
								getParentReport(r.getReportContext().getParentReportPath());
							r.getReportContext().setParentContext(parent.getReportContext());
						}

						if ( r.getReportContext().isCacheable() )
						{
							// for some special case, the report context can be
							// requested not to be cached

							s_reportLastModifiedTime.put(absPath, new Long(lastModified));
							s_reports.put(absPath, r);

							Integer id = (Integer)s_reportIds.get(absPath);
							if(id != null)
							{
								// remove the old ReportKey if exists
								ReportKey key = new ReportKey();
								key.m_reportAbsPath = absPath;
								key.m_id = id.intValue();

								s_reportKeys.remove(key);
							}

							ReportKey key = new ReportKey();
							key.m_reportAbsPath = absPath;
							key.m_id = s_counter++;

							s_reportIds.put(absPath, new Integer(key.m_id));
							s_reportKeys.put(key, key);

							if ( s_reports.size() > s_maxCachedReport )
							{
								// evicting oldest retrieved report reaching caching limits
								ReportKey firstKey = (ReportKey)s_reportKeys.firstKey();
								if(firstKey != null)
								{
									s_reportKeys.remove(firstKey);

									ReportImpl oldReport = (ReportImpl)s_reports.remove(firstKey.m_reportAbsPath);
									s_reportLastModifiedTime.remove(firstKey.m_reportAbsPath);
									s_reportIds.remove(firstKey.m_reportAbsPath);

									Logger.log("Evicting cached report " + firstKey.m_reportAbsPath, 1);
								}
							}

						}
					}
				}
			}

			return r;
        }
		catch(NullPointerException npe)
		{
			Logger.log(npe, 4);
			throw npe;
		}
    }

	public static void destroy()
	{
		if(s_reports != null) { s_reports.clear(); s_reports = null; }
		if(s_reportKeys != null) { s_reportKeys.clear(); s_reportKeys = null; }
		if(s_reportIds != null) { s_reportIds.clear(); s_reportIds = null; }
		if(s_reportLastModifiedTime != null) { s_reportLastModifiedTime.clear(); s_reportLastModifiedTime = null; }
	}

    // Orders cached reports by retrieval sequence for eviction
    private static class ReportKey implements Comparable
    {
        String m_reportAbsPath;
		int m_id;

		public boolean equals(Object obj)
		{
			return m_id == ((ReportKey)obj).m_id;
		}

		public int hashCode()
		{
			return m_id;
		}

		public int compareTo(Object o)
		{
			return m_id - ((ReportKey)o).m_id;
		}
    }

	private static Report getParentReport(String reportAbsPath)
		throws CreateException
	{
		Resource res =
				GlobalContext.getResourceProvider().getResource(reportAbsPath);
		if ( res == null )
		{
			throw new CreateException(
					"Report definition not found:"+reportAbsPath);
		}
		ReportImpl r = new ReportImpl(reportAbsPath);
		ReportHelper.configureReport(r,res.getInputStream());
		return r;
	}

	private static void init()
	{
        String max = GlobalContext.getProperty("CACHED_REPORT_LIMIT");
        if (max != null && max.trim().length() > 0)
        {
            try
            {
                s_maxCachedReport = Integer.parseInt(max);
                if ( s_maxCachedReport < 1 )
				{
					s_maxCachedReport = s_defaultMaxCachedReport;
				}
			}
			catch(NumberFormatException nfe)
			{
				s_maxCachedReport = s_defaultMaxCachedReport;
			}
		} else {
			s_maxCachedReport = s_defaultMaxCachedReport;
		}
        s_reportLastModifiedTime = new Hashtable(s_maxCachedReport);
        s_reports = new HashMap(s_maxCachedReport);
        s_reportIds = new HashMap(s_maxCachedReport);
        s_reportKeys = new TreeMap();
	}
}
