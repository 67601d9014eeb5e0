/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.servlet.ui.partial;

import javax.servlet.http.HttpServletRequest;

import oracle.cabo.ui.partial.PartialPageContext;

public class PartialPageEventUtils
{
  /** Request parameter the page script adds to a partial-page request. */
  public static final String PARTIAL_PARAM = "partial";

  /** A new, empty context when the request is a partial-page request, else null. */
  public static PartialPageContext createPartialPageContext(HttpServletRequest request)
  {
    return "true".equals(request.getParameter(PARTIAL_PARAM)) ? new PartialPageContext() : null;
  }
}
