/* Stand-in for outside code that can't be had: the UI bean framework (plain HTML renderer). */
package oracle.cabo.ui;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.cabo.share.nls.LocaleContext;
import oracle.cabo.ui.data.DataObject;

/**
 * Rendering state of one request: the writer, the locale, the data object being stamped, the table
 * row being rendered and the partial-page targets. Nodes keep no render state of their own.
 */
public class ServletRenderingContext implements RenderingContext
{
  private static final Writer NULL_WRITER = new Writer()
  {
    public void write(char[] c, int off, int len) {}
    public void flush() {}
    public void close() {}
  };

  private final HttpServletRequest _request;
  private final HttpServletResponse _response;
  private LocaleContext _localeContext;
  private final Map<String, Object> _properties = new HashMap<String, Object>();
  private final List<DataObject> _data = new ArrayList<DataObject>();
  private Writer _out;
  private Writer _real;
  private Set<String> _targets;
  private final Set<String> _written = new HashSet<String>();
  private String _tableName;
  private int _row = -1;
  private Object _partialPageContext;
  private final Map<String, Object> _state = new HashMap<String, Object>();

  public ServletRenderingContext(HttpServletRequest request, HttpServletResponse response,
                                 ServletConfig config)
  {
    _request = request;
    _response = response;
  }

  public HttpServletRequest getServletRequest() { return _request; }

  public LocaleContext getLocaleContext()
  {
    if (_localeContext == null)
      _localeContext = new LocaleContext(_request == null ? null : _request.getLocale());
    return _localeContext;
  }

  public void setLocaleContext(LocaleContext lc) { _localeContext = lc; }

  public void setProperty(String namespace, Object key, Object value)
  {
    _properties.put(namespace + ":" + key, value);
  }

  public Object getProperty(String namespace, Object key)
  {
    return _properties.get(namespace + ":" + key);
  }

  /** Sets the content type and opens the writer; the flag is not used. */
  public void prepareResponse(String encoding, boolean flag) throws IOException
  {
    _response.setContentType("text/html;charset=" + encoding);
    _response.setCharacterEncoding(encoding);
    _real = responseWriter();
    _out = _real;
  }

  /** The response's writer, or one over its stream where the page already took the stream. */
  private Writer responseWriter() throws IOException
  {
    try
    {
      return _response.getWriter();
    }
    catch (IllegalStateException streamTaken)
    {
      String enc = _response.getCharacterEncoding();
      return new PrintWriter(new OutputStreamWriter(_response.getOutputStream(), enc == null ? "UTF-8" : enc));
    }
  }

  public void finishResponse() throws IOException
  {
    getWriter().flush();
  }

  // ---- output ------------------------------------------------------------

  public Writer getWriter() throws IOException
  {
    if (_out == null)
    {
      _real = responseWriter();
      _out = _real;
    }
    return _out;
  }

  public void write(String s) throws IOException
  {
    if (s != null) getWriter().write(s);
  }

  public void writeText(Object s) throws IOException
  {
    if (s != null) getWriter().write(escape(s.toString()));
  }

  /** Writes name="value" when value is not null. */
  public void writeAttribute(String name, Object value) throws IOException
  {
    if (value != null)
      getWriter().write(" " + name + "=\"" + escape(value.toString()) + "\"");
  }

  public static String escape(String s)
  {
    StringBuilder sb = new StringBuilder(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** True the first time a given once-per-page item is asked for. */
  public boolean firstTime(String what)
  {
    return _written.add(what);
  }

  // ---- partial page ------------------------------------------------------

  public Object getPartialPageContextObject() { return _partialPageContext; }

  public void setPartialPageContextObject(Object p) { _partialPageContext = p; }

  /** Starts a partial render: output goes nowhere except inside the target nodes. */
  public void beginPartial(Set<String> targets) throws IOException
  {
    getWriter();
    _targets = targets;
    _out = NULL_WRITER;
  }

  public void endPartial()
  {
    _targets = null;
    _out = _real;
  }

  /** Called when a node with this id starts; returns true when output was switched on for it. */
  public boolean enterNode(String id)
  {
    if (_targets != null && id != null && _out == NULL_WRITER && _targets.contains(id))
    {
      _out = _real;
      return true;
    }
    return false;
  }

  public void leaveNode(boolean entered)
  {
    if (entered) _out = NULL_WRITER;
  }

  // ---- layout state (set by a container for its children) ----------------

  public Object getState(String key) { return _state.get(key); }

  /** Sets a state value and returns the old one, for the caller to restore. */
  public Object setState(String key, Object value)
  {
    return (value == null) ? _state.remove(key) : _state.put(key, value);
  }

  // ---- data binding ------------------------------------------------------

  public void pushDataObject(DataObject data) { _data.add(data); }

  public void popDataObject() { _data.remove(_data.size() - 1); }

  public DataObject getCurrentDataObject()
  {
    return _data.isEmpty() ? null : _data.get(_data.size() - 1);
  }

  public String getTableName() { return _tableName; }

  public int getRowIndex() { return _row; }

  public void setTableRow(String tableName, int row)
  {
    _tableName = tableName;
    _row = row;
  }

  /** Name an input posts under: inside a table row it is "table:row:name". */
  public String getFieldName(String name)
  {
    if (name == null || _tableName == null || _row < 0) return name;
    return _tableName + ":" + _row + ":" + name;
  }
}
