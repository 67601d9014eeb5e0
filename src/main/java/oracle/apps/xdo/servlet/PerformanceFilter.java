/*
 * Servlet filter that logs JVM heap figures at level 4 before passing each request on unchanged;
 * it keeps no per-request state and does nothing on destroy.
 */
package oracle.apps.xdo.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import oracle.apps.xdo.common.log.Logger;

/**
 *Filter to measure the performance
 */
public class PerformanceFilter implements Filter
{

  private FilterConfig m_filterConfig;

  public void init( FilterConfig filterConfig )
    throws ServletException
  {
    this.m_filterConfig = filterConfig;
  }


  public void doFilter( ServletRequest servletRequest,
                        ServletResponse servletResponse,
                        FilterChain filterChain )
    throws IOException, ServletException
  {
    // log the heap usage before passing the request on
    long heapSize = Runtime.getRuntime().totalMemory();
    // totalMemory is the heap currently reserved, maxMemory the most the JVM will try to use, and
    // freeMemory the unused part of the reserved heap, so used heap is total minus free.
    long heapMaxSize = Runtime.getRuntime().maxMemory();
    long heapFreeSize = Runtime.getRuntime().freeMemory();
    Logger.log( "Heap size: " + heapSize + " || Max Heap Size: " + heapMaxSize +
                " || Free Heap Size: " + heapFreeSize, 4 );
    // Without this call the request would never reach the next filter or servlet.
    filterChain.doFilter( servletRequest, servletResponse );
  }

  public void destroy()
  {
  }

}
