/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui.action;

import oracle.cabo.ui.ServletRenderingContext;
import oracle.cabo.ui.collection.Parameter;

/** Sends the enclosing form as a partial-page request with event, source and parameters. */
public class FirePartialAction
{
  private String _event;
  private String _source;
  private Parameter[] _parameters;

  public FirePartialAction() { }

  /** The given id is the source of the event unless setSource says otherwise. */
  public FirePartialAction(String source) { _source = source; }

  public void setEvent(String event) { _event = event; }

  public void setSource(String source) { _source = source; }

  public void setParameters(Parameter[] parameters) { _parameters = parameters; }

  /** The stand-in does no client-side validation. */
  public void setUnvalidated(boolean unvalidated) { }

  /** Script for an event handler of the owning element. */
  public String getScript(ServletRenderingContext ctx, String defaultSource)
  {
    StringBuilder sb = new StringBuilder("return _uixFire(this,");
    sb.append(js(_event)).append(',').append(js(_source != null ? _source : defaultSource)).append(",{");
    if (_parameters != null)
    {
      boolean first = true;
      for (Parameter p : _parameters)
      {
        if (p == null || p.getKey() == null) continue;
        Object v = (p.getValueBinding() == null) ? null : p.getValueBinding().getValue(ctx);
        sb.append(first ? "" : ",").append(js(p.getKey())).append(':').append(js(v == null ? "" : v.toString()));
        first = false;
      }
    }
    return sb.append("});").toString();
  }

  /** A JavaScript string literal. */
  public static String js(String s)
  {
    if (s == null) return "null";
    StringBuilder sb = new StringBuilder("'");
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '\'' || c == '\\') sb.append('\\').append(c);
      else if (c == '\n') sb.append("\\n");
      else if (c == '\r') sb.append("\\r");
      else if (c == '<') sb.append("\\x3c");
      else sb.append(c);
    }
    return sb.append('\'').toString();
  }
}
