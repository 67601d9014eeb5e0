/*
 * Handles a GET by fetching the XML document at the URL in the "src" parameter and turning its
 * element tree into one string per element, with tabs marking depth. It then writes an HTML head
 * whose script builds a tree component from those strings and passes it, with the "cid" parameter
 * as id, to a function on the top frame. getRss opens the connection and parses the body with
 * DOMParser, then hands the document to xmlToString. xmlToString sizes an array with countElements
 * and fills it in document order through extractTree. Any failure while fetching or parsing makes
 * getRss return null, and the tree is then written with no rows.
 */
package oracle.apps.xdo.online;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 指定されたXML(RSS)を取得し、要素構造をツリーコンポーネントとして出力するサーブレットクラス。<br>
 */
public class XMLServer extends HttpServlet {
  static final long serialVersionUID = 1L;

  /**
   * When this is empty, getRss leaves the proxy settings alone; otherwise it is written, with
   * mProxyPort, into the http.proxyHost and http.proxyPort system properties.
   */
  String mProxyHost = "";
  int    mProxyPort = 80;

  /**
   * コンストラクタ。
   */
  public XMLServer() {
    super();
  }
  /**
   * 画面起動サーブレット。
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // The content type is set before getWriter is called so that the writer encodes in UTF-8.
    response.setContentType("text/html; charset=UTF-8");
    PrintWriter out = response.getWriter();
      
    String id = request.getParameter("cid");
    String rssSrc = request.getParameter("src");
    // This is null when the fetch or parse failed, which is why the loop below checks xml != null.
    String[] xml = getRss(rssSrc);
    
    out.write("<html LANG=\"en-US\">\n");
    out.write("<head>\n");

    out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/>\n");
    
    out.write("<script src=\"rcp_dnd.js\" language=\"javascript\" type=\"text/javascript\"></script>\n");
    
    // トップフレーム以外から表示された場合はframe.htmlへ移動する
    out.write("<script><!--\n");
    // A forwards the id and tree definition to top.js.P.gAR only when the top frame has an
    // initialized js object; otherwise it is a no-op.
    out.write("var A=(top.js&&top.js.init)?function(id, d){top.js.P.gAR(top.main, id, d)}:function(){};\n");
    // A page loaded as the top window is sent to frame.html, because the tree is only delivered
    // through the enclosing frameset.
    out.write("if(window==top){\n");
    out.write("  top.location='frame.html';\n");
    out.write("}\n");
    out.write("--></script>\n");

    // tree component
    out.write("<script><!--\n");
    out.write("var c=Array(1);\n");
    // The fixed values are passed through as given; the last slot receives the element rows
    // written by the loop below.
    out.write("c[0]=[\"cTr\", \"Tree\", 300, 400,,[\n");
    for(int i=0; xml != null && i < xml.length; i++) {
      if (xml[i].length() > 0) {
        // Each row becomes a double-quoted script string with a trailing comma, and its leading
        // tabs carry the nesting depth.
        out.write("\""+xml[i]+"\",\n");
      }
    }
    out.write("]];\n");
    // The id goes through toScriptString, so a missing cid parameter is passed as a bare script
    // null.
    out.write("A("+toScriptString(id)+", c[0]);\n");
    out.write("--></script>");

    out.write("</head>");
  }
  private static String toScriptString(String value) {
    if (value == null) {
      return "null";
    }
    StringBuffer buf = new StringBuffer("\"");
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
          || c == '&' || c == '\u2028' || c == '\u2029') {
        String hex = Integer.toHexString(c);
        buf.append("\\u");
        for (int k = hex.length(); k < 4; k++) {
          buf.append('0');
        }
        buf.append(hex);
      } else {
        buf.append(c);
      }
    }
    return buf.append('"').toString();
  }
  private String[] getRss(String src) {
    HttpURLConnection conn = null;
    InputStream is = null;
    OutputStream os = null;
    String url = src;
    try {

      // サーバへ接続する
      if (!mProxyHost.equals("")) {
        Properties prop = System.getProperties();

        prop.put("http.proxyHost", mProxyHost);
        prop.put("http.proxyPort", String.valueOf(mProxyPort));
      }
      URL urlx = new URL(url);
      conn = (HttpURLConnection)urlx.openConnection();
      DOMParser parser = new DOMParser();

      Object o = new DOMParser();
      o = conn.getContent();
      
      // 実行結果を受け取る
      is = conn.getInputStream();

      parser.parse(is);

      XMLDocument xml = parser.getDocument();
      return xmlToString(xml);

    } catch (MalformedURLException e) {
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      // Closing errors are ignored so that cleanup never replaces the method's return value.
      try {
        if (is != null) {
          is.close();
        }
        conn.disconnect();
      } catch (Exception e) {
        
      }
    }
  }
  /**
   * Starts from the first element child of the document, skipping comments or processing
   * instructions before the root. The array is sized exactly by countElements, so extractTree
   * fills every slot; for example, <rss><channel><item/><item/></channel></rss> gives 4 entries:
   * "rss", "\tchannel", "\t\titem", "\t\titem".
   */
  private String[] xmlToString(XMLDocument doc) {
  	NodeList childs = doc.getChildNodes();
    Node firstNode = null;
  	for ( int i = 0 ; i < childs.getLength() ; i++ ) {
  	  Node w = childs.item(i);
  	  if(w.getNodeType() == Node.ELEMENT_NODE) {
  	  	firstNode = w;
  	  	break;
  	  }
  	}
    int level = 0;
    int startPos = 0;
    String[] list = new String[countElements(firstNode)];
    extractTree(list, startPos, level, firstNode);
    return list;
  }
  /**
   * Counts the node itself plus all descendant elements, recursively; text and other non-element
   * children are not counted.
   */
  private int countElements(Node node) {
    int ret = 1;
    NodeList childs = node.getChildNodes();
    for ( int i = 0 ; i < childs.getLength() ; i++ ) {
  	  Node w = childs.item(i);
  	  if(w.getNodeType() == Node.ELEMENT_NODE) {
	    ret += countElements(w);
  	  }
  	}

    return ret;
  }
  /**
   * Writes the node name, prefixed by one tab per level, at startPos, then recurses into element
   * children one level deeper. It returns the next free index, so each sibling is written after
   * the whole subtree of the sibling before it (pre-order).
   */
  private int extractTree(String[] list, int startPos, int level, Node node) {
  	StringBuffer buf = new StringBuffer();
  	// Indentを設定する。
  	for ( int i = 0 ; i < level ; i++ ) {
      buf.append("\t");
    }
    list[startPos++] = buf.append(node.getNodeName()).toString();
    level++;
    
    NodeList childs = node.getChildNodes();
    for ( int i = 0 ; i < childs.getLength() ; i++ ) {
  	  Node w = childs.item(i);
  	  if(w.getNodeType() == Node.ELEMENT_NODE) {
      
	    startPos = extractTree(list, startPos, level, w);
      }
    }
    return startPos;
  }
}
