/*
 * Mutable holder for a scheduled job's outcome: a numeric status, a message, the job's id and
 * group, and whether it recurs, each read and written through plain accessors that do no checking.
 */
package oracle.apps.xdo.service.scheduling.impl.quartz;

import oracle.apps.xdo.service.scheduling.Status;

public class StatusImpl implements Status
{

    /**
     * Reads as 0 until setStatus assigns another value.
     */
    private int mStatus = 0;
    private String mMessage;
    private String mJobId;
    private String mJobGroup;
    /**
     * Defaults to false, so a job counts as non-recurring until setRecurringJob(true) is called.
     */
    private boolean mIsRecurring = false;

    public StatusImpl()
    {
    }

    public String getJobId()
    {
        return mJobId;
    }
    
    public String getJobGroup()
    {
        return mJobGroup;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setMessage(String pMessage)
    {
        mMessage = pMessage;
    }
    
    public void setStatus(int pStatus)
    {
        mStatus = pStatus;
    }
    
    public void setJobId(String pJobId)
    {
        mJobId = pJobId;
    }

    public void setJobGroup(String pJobGroup)
    {
        mJobGroup = pJobGroup;
    }

    public boolean isRecurringJob()
    {
        return mIsRecurring;
    }

    public void setRecurringJob(boolean pIsRecurring)
    {
        mIsRecurring = pIsRecurring;
    }
}
