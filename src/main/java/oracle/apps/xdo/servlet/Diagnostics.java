/*
 * Collects log messages and stack traces as strings in order, then writes them out once as UTF-8
 * text, either plain or separated by HTML line breaks.
 */
package oracle.apps.xdo.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.LinkedList;

public class Diagnostics {
  protected LinkedList m_logs = new LinkedList();
  
  public Diagnostics() {
  }
  
  public void add(Object o) {
    add(o, null);
  }
  
  /**
   * Either argument may be null; a throwable adds its full stack trace as a separate entry after
   * the message.
   */
  public void add(Object o, Throwable t) {
    if (o != null) {    
      m_logs.add(o.toString());
    }
    if (t != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintWriter pw = new PrintWriter(baos);
      t.printStackTrace(pw);
      pw.close();
      String ex = new String(baos.toByteArray());
      m_logs.add(ex);    
    }    
  }
  
  /**
   * Drains the list, so each entry is printed only once; a failed write drops that entry and
   * printing continues.
   */
  public void print(OutputStream out) {
    while (m_logs.size() > 0) {
      String log = (String)m_logs.removeFirst();
      try {
        out.write(log.getBytes("UTF-8"));
      } catch (IOException e) {                
      }
    }
  }

  public void printHTML(OutputStream out) {
    while (m_logs.size() > 0) {
      String log = (String)m_logs.removeFirst();
      try {
        out.write(log.getBytes("UTF-8"));
        out.write("<br>".getBytes("UTF-8"));
      } catch (IOException e) {                
      }
    }
  }  
}
