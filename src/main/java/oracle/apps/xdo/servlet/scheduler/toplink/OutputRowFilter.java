/*
 * Filters scheduler output rows: a row passes only when the security handler grants the current
 * user's principal permission on the report URL of the row's parent job.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.scheduler.DataHandlerFilter;
import oracle.apps.xdo.servlet.security.SecurityHandler;
import oracle.apps.xdo.servlet.security.XDOPrincipal;

public class OutputRowFilter implements DataHandlerFilter
{
    /**
     * @see oracle.apps.xdo.servlet.scheduler.DataHandlerFilter#judge(Object)
     */
    public boolean judge(Object pRow)
    {
        // Rows of any other type fail this cast with ClassCastException.
        XmlpSchedOutput output = (XmlpSchedOutput)pRow;

        return SecurityHandler.getHandler().
            checkPathPermission((XDOPrincipal)GlobalUser.get(),
                                output.getXmlpSchedJob().getReportUrl());
    }

}
