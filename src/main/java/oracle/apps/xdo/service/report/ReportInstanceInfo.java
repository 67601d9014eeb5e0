/*
 * Describes one run of a report: an Integer id and the run time. The run time is held as a
 * java.sql.Timestamp, converted from whatever Date is passed in.
 */
package oracle.apps.xdo.service.report;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Report instance information.
 */
public class ReportInstanceInfo
{
    private Integer instanceId = null;
    private Timestamp runDate = null;

    public ReportInstanceInfo()
    {
    }

    public ReportInstanceInfo( Integer id, Date run)
    {
        instanceId = id;
        setRunDate( run );
    }

    public Integer getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId( Integer id)
    {
        instanceId = id;
    }

    public Date getRunDate()
    {
        return runDate;
    }

    public void setRunDate( Date run )
    {
        // Clearing first means a null argument leaves runDate null. Otherwise the milliseconds are
        // copied into a new Timestamp, so later changes to the caller's Date do not affect it.
        runDate = null;
        if ( run != null )
        {
            runDate = new Timestamp( run.getTime() );
        }
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("ReportInstanceInfo=[");
        sb.append("instanceId=").append(instanceId);

        // The runDate part is left out entirely when no date is set.
        if ( runDate != null )
            sb.append(", runDate=" + runDate.toString());
        sb.append("]");

        return sb.toString();
    }

}
