/*
 * Read-only SchedulerJobInfo view over one JobInfo row. Every getter forwards to the wrapped
 * object, renaming where the two interfaces differ: the job name comes from the user job name and
 * the submit date from the creation date.
 */
package oracle.apps.xdo.server.impl;

import java.util.Date;
import java.util.Properties;

import oracle.apps.xdo.server.SchedulerJobInfo;
import oracle.apps.xdo.servlet.scheduler.JobInfo;

public class SchedulerJobInfoImpl implements SchedulerJobInfo {
	/**
	 * Shared, not copied, so later changes to the JobInfo show through; a null passed to the
	 * constructor makes every forwarding getter throw NullPointerException.
	 */
	JobInfo jInfo = null;
	
	public SchedulerJobInfoImpl(JobInfo jobInfo)
	{
	    jInfo = jobInfo;
	}
	public int getJobId()
	{
	    return jInfo.getJobId();
	}
	
	public String getJobName()
	{
	    return jInfo.getUserJobName();
	}

	public String getJobGroup()
	{
	    return jInfo.getJobGroup();
	}
	
	public String getReportURL()
	{
	    return jInfo.getReportURL();
	}
	
	public String getReportName()
	{
	    return jInfo.getReportName();
	}
	
	public String getUsername()
	{
	    return jInfo.getUsername();
	}

	public Properties getReportParameters()
	{
	    return jInfo.getReportParameters();
	}
	
	public Properties getScheduleParameters()
	{
	    return jInfo.getScheduleParameters();
	}
	
	/**
	 * For jobs made by SchedulerImpl.setSchedule this holds the whole flattened property set, with
	 * delivery keys suffixed by their index.
	 */
	public Properties getDeliveryParameters()
	{
	    return jInfo.getDeliveryParameters();
	}
	
	public Properties getBurstingParameters()
	{
	    return jInfo.getBurstingParameters();
	}
	
	public String getScheduleDescription()
	{
	    return jInfo.getScheduleDescription();
	}
	
	public String getDeliveryDescription()
	{
	    return jInfo.getDeliveryDescription();
	}
	
	public char getStatus()
	{  
	    return jInfo.getStatus();
	}

	public char getRunType()
	{  
	    return jInfo.getRunType();
	}
	
	public String getLocale()
	{  
	    return jInfo.getLocale();
	}     
	
	public Date getStartDate()
	{  
	    return jInfo.getStartDate();
	}
	
	public Date getEndDate()
	{  
	    return jInfo.getEndDate();
	}
	
	public Date getJobSubmitDate()
	{  
	    return jInfo.getDateCreated();
	}
	
	public boolean isBursting() {
		return jInfo.isBursting();
	}
	
	/**
	 * Always false; nothing in the row is consulted.
	 */
	public boolean isReportSet() {
	    return false;
	}
	
}
