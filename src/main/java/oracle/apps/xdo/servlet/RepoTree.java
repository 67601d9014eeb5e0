/*
 * Servlet that returns, as UTF-8 XML, one level of a repository folder named by the f request
 * parameter, writing a folder or report element per child with its path and display name; POST
 * behaves like GET. A missing or blank f lists the empty path. The folder at / is shown as Shared
 * Folders and the current user's /~name folder as My Folders, both localized through NLSUtils.
 */
package oracle.apps.xdo.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.apps.xdo.servlet.resources.Resource;
import oracle.apps.xdo.servlet.resources.ResourceProvider;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.apps.xdo.servlet.ui.NLSUtils;

public class RepoTree extends HttpServlet
{
  public void doGet( HttpServletRequest request,
                     HttpServletResponse response )
    throws ServletException, IOException
  {
    // The content type with its charset is set before getWriter so the writer encodes UTF-8.
    response.setContentType( "text/xml;charset=UTF-8" );
    // 10k
    response.setBufferSize( 10000 );
    PrintWriter out = response.getWriter();
    out.print( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" );
    out.print( "<root>" );
    printTree( out, request );
    out.print( "</root>" );
    out.flush();
  }

  public void doPost( HttpServletRequest request,
                      HttpServletResponse response )
    throws ServletException, IOException
  {
    doGet( request, response );
  }

  private void printTree( PrintWriter out, HttpServletRequest request )
    throws UnsupportedEncodingException
  {
    String folderPath = request.getParameter( "f" );
    String currentPath = "";
    // The trimmed value is URL-decoded as UTF-8; missing or blank input keeps the empty path.
    if ( folderPath != null && folderPath.trim().length() > 0 )
    {
      // decode into UTF-8
      currentPath = URLDecoder.decode( folderPath.trim(), "UTF-8" );
    }

    ResourceProvider provider = GlobalContext.getResourceProvider();
    Resource[] resources =
      provider.getChildren( currentPath, new short[]{ 2, 1 } );
    // A null or empty result yields an empty root element.
    if ( resources != null && resources.length > 0 )
    {
      for ( int j = 0; j < resources.length; j++ )
      {
        if ( resources[j].isFolder() )
        {
          // The current user comes from GlobalUser and must be an XDOPrincipal, or the cast fails;
          // for user u1 the home path is /~u1.
          XDOPrincipal user = ( XDOPrincipal ) GlobalUser.get();
          String homeFolder = "/~" + user.getName();

          String folderDisplayName = resources[j].getDisplayName();
          // determine if it is home or shared folder
          if ( "/".equals( resources[j].getAbsolutePath() ) )
          {
            folderDisplayName =
              NLSUtils.getString( request, "SHARED_FOLDER", "Shared Folders" );
          }
          else if ( homeFolder.equals( resources[j].getAbsolutePath() ) )
          {
            folderDisplayName =
              NLSUtils.getString( request, "MY_FOLDER_LINK", "My Folders" );
          }

          // Paths and names are escaped because they are copied into attribute values and element
          // text.
          out.print( "<folder path=\"" + escapeXml( resources[j].getAbsolutePath() ) +
                     "\">" );
          out.print( escapeXml( folderDisplayName ) );
          out.print( "</folder>" );
        }
        else
        {
          out.print( "<report path=\"" + escapeXml( resources[j].getAbsolutePath() ) +
                     "\">" );
          out.print( escapeXml( resources[j].getDisplayName() ) );
          out.print( "</report>" );
        }
      }
    }
  }

  /**
   * Escape the XML special characters for use in text and attribute values.
   */
  private static String escapeXml( String value )
  {
    if ( value == null )
    {
      return value;
    }
    // Each of & < > " ' becomes its entity and other characters pass through, e.g. a "b" & c
    // becomes a &quot;b&quot; &amp; c; null comes back unchanged.
    StringBuffer buf = new StringBuffer( value.length() );
    for ( int i = 0; i < value.length(); i++ )
    {
      char c = value.charAt( i );
      switch ( c )
      {
        case '&':
          buf.append( "&amp;" );
          break;
        case '<':
          buf.append( "&lt;" );
          break;
        case '>':
          buf.append( "&gt;" );
          break;
        case '"':
          buf.append( "&quot;" );
          break;
        case '\'':
          buf.append( "&apos;" );
          break;
        default:
          buf.append( c );
      }
    }
    return buf.toString();
  }
}
