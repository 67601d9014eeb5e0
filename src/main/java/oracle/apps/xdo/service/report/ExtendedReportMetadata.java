/*
 * Extends the report metadata with two arrays: the past run records of the report and its layout
 * templates. Each array is kept by plain get and set pairs. toString adds both arrays to the
 * inherited name, title and report parameters, giving a multi-line debug string.
 */
package oracle.apps.xdo.service.report;

import oracle.apps.xdo.servlet.LayoutTemplate;

/**
 * Extended report metadata object.
 */
public class ExtendedReportMetadata extends ReportMetaData
{
    /**
     * Both arrays start as null. The setters store the caller's array itself, so later changes to
     * that array show through the getters.
     */
    private ReportInstanceInfo []instanceInfos = null;
    private LayoutTemplate []templates = null;

    public ExtendedReportMetadata()
    {
    }

    public ExtendedReportMetadata( String name, String title)
    {
        super(name, title);
    }

    public ReportInstanceInfo [] getHistory()
    {
        return instanceInfos;
    }

    public void setHistory( ReportInstanceInfo [] instances)
    {
        instanceInfos = instances;
    }

    public LayoutTemplate [] getTemplates()
    {
        return templates;
    }

    public void setTemplates( LayoutTemplate [] tmplts)
    {
        templates = tmplts;
    }

    /**
     * A null array prints as empty brackets. Each parameter is followed by ", ", so parameters p
     * and q give "reportParameters=[p, q, ]". History and template entries each go on their own
     * tab-indented line, and templates use toSimpleString.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer("ExtendedReportMetadata=[");

        sb.append("name=").append(name);
        sb.append("\n\ttitle=").append(title);

        sb.append("\n\treportParameters=[");
        if ( reportParameters != null)
        {
            for (int i=0;i<reportParameters.length;i++)
            {
                sb.append(reportParameters[i].toString()).append(", ");
            }
        }
        sb.append("]");

        sb.append("\n\tinstanceInfos=[");
        if (instanceInfos != null)
        {
            for (int i=0;i<instanceInfos.length;i++)
            {
                sb.append("\n\t\t").append(instanceInfos[i].toString());
            }
        }
        sb.append("]");

        sb.append("\n\ttemplates=[");
        if (templates != null)
        {
            for (int i=0;i<templates.length;i++)
            {
                sb.append("\n\t\t").append(templates[i].toSimpleString());
            }
        }
        sb.append("]");

        sb.append("]");

        return sb.toString();
    }
}
