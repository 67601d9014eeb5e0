package oracle.apps.xdo.servlet.ui.scheduler;

import oracle.apps.xdo.servlet.ui.EmbeddedScheduleRenderer;
import oracle.apps.xdo.servlet.ui.NewScheduleRenderer;

/**
 * Schedule page for the embedded viewer (/servlet/emschedule?report_url=...): the report
 * parameters are loaded into the page by script (EmbeddedScheduleRenderer).
 */
public class EmbeddedScheduleServlet extends NewScheduleServlet
{
  protected NewScheduleRenderer getRenderer()
  {
    return new EmbeddedScheduleRenderer();
  }
}
