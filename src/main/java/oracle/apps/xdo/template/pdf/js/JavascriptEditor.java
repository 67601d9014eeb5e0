/*
 * Registers named document-level scripts in a loaded PDF's JavaScript name tree and writes the
 * result to a file. The constructor takes the parser's document, and putDocumentJavascript may be
 * called any number of times, changing that document only in memory. generatePDF saves and then
 * closes the document, so it must come last.
 */
package oracle.apps.xdo.template.pdf.js;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oracle.apps.xdo.template.pdf.PDFParser;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDJavascriptNameTreeNode;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;

/**
 * Adds document-level JavaScript to a PDF (the /JavaScript name tree) and saves it.
 */
public class JavascriptEditor
{
  private PDDocument mDocument;

  public JavascriptEditor(PDFParser parser)
  {
    mDocument = parser.getDocument();
  }

  /**
   * js is the body of a PDF literal string (escaped as by PDFString.escape); PDFBox escapes the
   * text it writes, so the script is unescaped here first.
   */
  public void putDocumentJavascript(String name, String js) throws IOException
  {
    PDDocumentCatalog catalog = mDocument.getDocumentCatalog();
    PDDocumentNameDictionary names = catalog.getNames();
    // A missing name dictionary or script tree is created, so a PDF without scripts can still
    // receive one.
    if (names == null)
      names = new PDDocumentNameDictionary(catalog);
    PDJavascriptNameTreeNode tree = names.getJavaScript();
    if (tree == null)
      tree = new PDJavascriptNameTreeNode();
    // Existing entries are copied in first so earlier scripts survive; putting a name that already
    // exists replaces its script.
    Map map = new HashMap();
    if (tree.getNames() != null)
      map.putAll(tree.getNames());
    map.put(name, new PDActionJavaScript(unescape(js)));
    tree.setNames(map);
    names.setJavascript(tree);
    catalog.setNames(names);
  }

  public void generatePDF(String outPath) throws IOException
  {
    try
    {
      mDocument.save(outPath);
    }
    finally
    {
      // Closing in finally releases the document even when save fails, and the editor cannot be
      // used afterwards.
      mDocument.close();
    }
  }

  static String unescape(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      // A backslash as the last character has nothing to escape and is kept. A backslash followed
      // by n, r, t, b or f becomes that control character; before any other character, such as a
      // parenthesis, it yields that character alone.
      if (c != '\\' || i + 1 == s.length())
      {
        sb.append(c);
        continue;
      }
      char n = s.charAt(++i);
      switch (n)
      {
        case 'n': sb.append('\n'); break;
        case 'r': sb.append('\r'); break;
        case 't': sb.append('\t'); break;
        case 'b': sb.append('\b'); break;
        case 'f': sb.append('\f'); break;
        default: sb.append(n);
      }
    }
    return sb.toString();
  }
}
