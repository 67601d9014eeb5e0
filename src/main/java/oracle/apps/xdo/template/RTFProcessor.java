/*
 * Compiles an RTF template into an XSL stylesheet in two passes. Reader parses the RTF one byte at
 * a time into a model of Body objects (main text, header, footer) holding Para and Table items,
 * keeping a stack of State copies so that each group's formatting ends with the group. XSLWriter
 * turns each Body into a flat list of Tok tokens, pairs the start and end tags and moves each pair
 * out to the container holding both, then emits the text. process writes the stylesheet to the
 * stream from setOutput, or else to the file path, and afterwards writes the XLIFF units that
 * emitting text collected.
 */
package oracle.apps.xdo.template;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.apps.xdo.XDOException;
import oracle.apps.xdo.common.log.Logger;

/**
 * Turns an RTF template into an XSL stylesheet that builds XSL-FO. This is the plainest working
 * behaviour, not a full template compiler: the template's paragraphs (bold, italic, underline,
 * size, font, colour, alignment), tables, page size and margins, header and footer, and these
 * tags in its text (or in a form field's help or status text):
 * <ul>
 * <li><code>&lt;?NAME?&gt;</code>: the value of the XPath NAME (xsl:value-of);</li>
 * <li><code>&lt;?for-each:X?&gt;</code> ... <code>&lt;?end for-each?&gt;</code>: xsl:for-each; when it
 * starts and ends in the same table row, the row repeats;</li>
 * <li><code>&lt;?if:C?&gt;</code> ... <code>&lt;?end if?&gt;</code>: xsl:if;</li>
 * <li><code>&lt;?sort:E?&gt;</code>: xsl:sort of the enclosing for-each.</li>
 * </ul>
 * A start tag and its end tag wrap the smallest part of the layout holding both (a paragraph, the
 * paragraphs of a cell, whole rows or whole paragraphs and tables); a paragraph that holds only
 * tags is dropped. Paths are taken from the data's root element. Any other tag is dropped and
 * logged.
 */
public class RTFProcessor
{
  /**
   * Namespace bound to the xdofo prefix in the stylesheet, used for the xliff-id attribute on
   * translatable text.
   */
  static final String XDOFO_NS = "http://xmlns.oracle.com/oxp/fo/extensions";

  private InputStream mIn;
  private String mOutPath;
  private OutputStream mOut;
  /**
   * When set, text is also recorded as translation units and tagged with ids in the stylesheet.
   */
  private OutputStream mXliffOut;
  private Properties mConfig = new Properties();

  public RTFProcessor(InputStream rtf)
  {
    mIn = rtf;
  }

  public void setOutput(String path)
  {
    mOutPath = path;
  }

  public void setOutput(OutputStream out)
  {
    mOut = out;
  }

  public void setXLIFFOutput(OutputStream out)
  {
    mXliffOut = out;
  }

  public void setConfig(Properties config)
  {
    if (config != null)
      mConfig = config;
  }

  /**
   * IOExceptions from reading or writing are wrapped in XDOException. A file opened from mOutPath
   * is closed here; a stream given by the caller is only flushed. The XLIFF is written after the
   * stylesheet because the units are collected while the stylesheet is built.
   */
  public void process() throws XDOException
  {
    try
    {
      Reader r = new Reader();
      r.parse(new BufferedInputStream(mIn));
      XSLWriter w = new XSLWriter(r, mXliffOut != null);
      String xsl = w.stylesheet();
      OutputStream out = mOut != null ? mOut : new FileOutputStream(mOutPath);
      try
      {
        out.write(xsl.getBytes("UTF-8"));
        out.flush();
      }
      finally
      {
        if (mOut == null)
          out.close();
      }
      if (mXliffOut != null)
      {
        mXliffOut.write(w.xliff().getBytes("UTF-8"));
        mXliffOut.flush();
      }
    }
    catch (IOException e)
    {
      throw new XDOException(e);
    }
  }

  // ---------------------------------------------------------------- model

  static class Run
  {
    StringBuffer text = new StringBuffer();
    /**
     * pageNo marks a page-number placeholder and br a line break; such runs carry no text of their
     * own.
     */
    boolean b, i, u, pageNo, br;
    /**
     * Font size in half-points, as RTF \fs gives it; 24 is 12pt, the default that inline leaves
     * unmarked.
     */
    int fs = 24;
    String font, color;

    /**
     * Runs merge only when every attribute matches and neither one is a page-number or line-break
     * run, so those always stay separate.
     */
    boolean sameFormat(Run o)
    {
      return !pageNo && !br && !o.pageNo && !o.br && b == o.b && i == o.i && u == o.u && fs == o.fs &&
             eq(font, o.font) && eq(color, o.color);
    }
  }

  /**
   * Equality that treats two nulls as equal.
   */
  static boolean eq(Object a, Object b)
  {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * One paragraph: its runs in order, alignment as an XSL-FO text-align value (null for left),
   * spacing in twips, and whether a page break comes before it.
   */
  static class Para
  {
    List runs = new ArrayList();
    String align;
    int spaceBefore, spaceAfter;
    boolean pageBreak;
  }

  /**
   * cells holds one List of Para per cell. cellx holds each cell's right edge in twips, and
   * borders is set when a border word appears in the row definition.
   */
  static class Row
  {
    List cells = new ArrayList(); // of List of Para
    List cellx = new ArrayList();
    boolean borders;
  }

  /**
   * Rows that followed one another with no paragraph between them in the same body.
   */
  static class Table
  {
    List rows = new ArrayList();
  }

  /** The main text, a header or a footer. */
  static class Body
  {
    List items = new ArrayList(); // Para or Table
    /**
     * Paragraph being read; null between paragraphs until content creates one.
     */
    Para para;
    /**
     * Paragraphs of the table cell being read; null until the first one ends inside a table.
     */
    List cell;
    /**
     * Row under construction; row() moves it into a Table and starts a fresh one.
     */
    Row row = new Row();
    /**
     * True when the last item is a Table, so the next row joins it instead of opening a new table.
     */
    boolean lastWasRow;
  }

  /**
   * One RTF field: inst collects the fldinst text and tag the form field's help or status text.
   * done makes the field's content appear only once however long its result text is.
   */
  static class Field
  {
    StringBuffer inst = new StringBuffer();
    StringBuffer tag = new StringBuffer();
    boolean done;
  }

  /**
   * Destinations, saying where plain text goes: the body, nowhere, the font or colour table, or
   * the open field.
   */
  static final int NORMAL = 0, SKIP = 1, FONTTBL = 2, COLORTBL = 3, FLDINST = 4, FFTEXT = 5;

  /**
   * Formatting and destination of the current group. The shallow clone still shares field and body
   * with the outer group, so a Field or Body created inside a group stays reachable from the model
   * after the group ends.
   */
  static class State implements Cloneable
  {
    int dest = NORMAL;
    boolean b, i, u, intbl;
    int fs = 24, uc = 1;
    String font, color, align;
    int sb, sa;
    Field field;
    Body body;

    State copy()
    {
      try
      {
        return (State) clone();
      }
      catch (CloneNotSupportedException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }

  // ---------------------------------------------------------------- reader

  static class Reader
  {
    /**
     * Header and footer stay null unless the RTF has a header or footer group; a later group
     * replaces an earlier one.
     */
    Body main = new Body(), header, footer;
    /**
     * Page size and margins in twips, defaulting to US Letter with 1.25in sides and 1in top and
     * bottom. For example, 12240 / 20 = 612pt wide.
     */
    int paperw = 12240, paperh = 15840, margl = 1800, margr = 1800, margt = 1440, margb = 1440;
    String defaultFont;
    /**
     * Font number, as a string, to font name from the font table.
     */
    private Map fonts = new HashMap();
    /**
     * Colour table entries by index: "#rrggbb" strings, or null for the first, automatic entry.
     */
    private List colors = new ArrayList();
    /**
     * fontNo is the font table entry being read, or null between entries; deff is the \deff
     * default font number.
     */
    private String fontNo, deff;
    private StringBuffer fontName = new StringBuffer();
    private int red, green, blue;
    /**
     * Hex escapes are decoded with this charset, cp1252 until \ansicpg names another.
     */
    private Charset charset = Charset.forName("windows-1252");
    private State st = new State();
    private List stack = new ArrayList();
    /**
     * star is set by \* for the next control word only. rowDef is true from \trowd until the first
     * text character. pageBreak waits for the next paragraph to be created.
     */
    private boolean star, rowDef, pageBreak;
    private int skipChars;
    private InputStream in;
    /**
     * One byte pushed back by control(), or -1 when empty.
     */
    private int pushed = -1;

    Reader()
    {
      st.body = main;
    }

    /**
     * The pushed-back byte, if any, is returned before the stream is read again.
     */
    private int read() throws IOException
    {
      if (pushed >= 0)
      {
        int c = pushed;
        pushed = -1;
        return c;
      }
      return in.read();
    }

    /**
     * Parsing stops at the '}' that closes the outermost group, when the stack is empty; bytes
     * after it are ignored. Raw CR and LF are ignored, since only \par and \line make breaks.
     */
    void parse(InputStream input) throws IOException
    {
      in = input;
      int c;
      while ((c = read()) >= 0)
      {
        if (c == '{')
        {
          stack.add(st);
          st = st.copy();
        }
        else if (c == '}')
        {
          // A font entry whose closing ';' never came is completed when its group closes.
          if (st.dest == FONTTBL && fontNo != null)
            endFont();
          if (stack.isEmpty())
            break;
          State old = st;
          st = (State) stack.remove(stack.size() - 1);
          // Leaving a group that opened a header or footer finishes that body's open paragraph, so
          // its text does not run into the next part.
          if (old.body != st.body)
            finishPara(old.body);
        }
        else if (c == '\\')
          control();
        else if (c != '\r' && c != '\n')
          text((char) c);
      }
      // A final paragraph with no closing \par is still kept.
      finishPara(main);
      // The default font is resolved only at the end, because \deff comes before the font table
      // that names it.
      if (defaultFont == null && deff != null)
        defaultFont = (String) fonts.get(deff);
    }

    /**
     * Reads one control symbol or control word after a backslash, with an optional signed numeric
     * parameter.
     */
    private void control() throws IOException
    {
      int c = read();
      if (c < 0)
        return;
      if (!Character.isLetter((char) c))
      {
        switch (c)
        {
          case '\'':
            int h = Character.digit((char) read(), 16) * 16 + Character.digit((char) read(), 16);
            if (skipChars > 0)
              skipChars--;
            else
              text(new String(new byte[] { (byte) h }, charset).charAt(0));
            break;
          // \* flags the next control word: in word() it makes the whole group skipped unless that
          // word is formfield.
          case '*':
            star = true;
            break;
          case '~':
            text('\u00a0');
            break;
          case '_':
            text('-');
            break;
          // A backslash followed by a line end counts as \par.
          case '\n':
          case '\r':
            word("par", 0, false);
            break;
          // Optional hyphen: nothing is shown.
          case '-':
            break;
          // Escaped characters such as \{, \} and \\ become literal text.
          default:
            text((char) c);
        }
        return;
      }
      StringBuffer name = new StringBuffer();
      while (c >= 0 && Character.isLetter((char) c))
      {
        name.append((char) c);
        c = read();
      }
      boolean hasParam = false;
      int param = 0;
      // A parameter is a '-' or digits, e.g. \fs20 gives 20 and \li-360 gives -360. A '-' with no
      // digits after it leaves hasParam false.
      if (c == '-' || (c >= '0' && c <= '9'))
      {
        StringBuffer num = new StringBuffer();
        do
        {
          num.append((char) c);
          c = read();
        }
        while (c >= '0' && c <= '9');
        try
        {
          param = Integer.parseInt(num.toString());
          hasParam = true;
        }
        catch (NumberFormatException e)
        {
          // a lone '-'
        }
      }
      // A space right after a control word is its delimiter and is consumed; any other character
      // is pushed back to be read next.
      if (c != ' ')
        pushed = c;
      word(name.toString(), param, hasParam);
    }

    /**
     * Destinations whose whole group is ignored. The list is padded with spaces so the lookup in
     * word matches whole words only: " xe " does not match inside another word.
     */
    private static final String SKIPPED = " stylesheet info pict object themedata colorschememapping latentstyles " +
      "datastore xmlnstbl listtable listoverridetable rsidtbl generator filetbl revtbl footnote annotation xe tc " +
      "bkmkstart bkmkend shp shpinst nonshppict pntext pntxta pntxtb listtext template docvar userprops mmathPr " +
      "pgdsctbl headerl headerf footerl footerf atnid atnauthor atrfstart atrfend ffname ffdeftext ";

    /**
     * Dispatches on the current destination first: a skipped group ignores every word, and the
     * colour and font tables read only their own words. After that the first matching word in the
     * chain wins.
     */
    private void word(String w, int p, boolean hasParam)
    {
      boolean wasStar = star;
      star = false;
      if (st.dest == SKIP)
        return;
      if (st.dest == COLORTBL)
      {
        if ("red".equals(w)) red = p;
        else if ("green".equals(w)) green = p;
        else if ("blue".equals(w)) blue = p;
        return;
      }
      // Inside the font table \fN starts an entry. \* groups, panose and falt are skipped so their
      // text does not join the font name.
      if (st.dest == FONTTBL)
      {
        if ("f".equals(w))
        {
          fontNo = String.valueOf(p);
          fontName.setLength(0);
        }
        else if (wasStar || "panose".equals(w) || "falt".equals(w))
          st.dest = SKIP;
        return;
      }
      // The field instruction's text goes to the Field, where a PAGE instruction is later
      // recognised.
      if ("fldinst".equals(w))
      {
        st.dest = FLDINST;
        return;
      }
      if ("ffhelptext".equals(w) || "ffstattext".equals(w))
      {
        // the help text is read; a status text repeating the tag is not
        st.dest = st.field != null && st.field.tag.indexOf("?>") >= 0 ? SKIP : FFTEXT;
        return;
      }
      // Inside a field instruction or form-field text, other words are ignored and the destination
      // is kept.
      if (st.dest == FLDINST || st.dest == FFTEXT)
        return;
      // A listed destination, or \* before anything but formfield, makes the rest of the group
      // skipped.
      if (SKIPPED.indexOf(" " + w + " ") >= 0 || (wasStar && !"formfield".equals(w)))
      {
        st.dest = SKIP;
        return;
      }
      if ("fonttbl".equals(w)) st.dest = FONTTBL;
      else if ("colortbl".equals(w)) { st.dest = COLORTBL; red = green = blue = 0; }
      else if ("ansicpg".equals(w))
      {
        try
        {
          // \ansicpgN is looked up as the Java charset "cpN", e.g. 1252 gives cp1252. An unknown
          // name keeps the current charset.
          charset = Charset.forName("cp" + p);
        }
        catch (RuntimeException e)
        {
          Logger.log("RTF code page " + p + " unknown, cp1252 used", Logger.EXCEPTION);
        }
      }
      else if ("deff".equals(w)) deff = String.valueOf(p);
      else if ("paperw".equals(w)) paperw = p;
      else if ("paperh".equals(w)) paperh = p;
      else if ("margl".equals(w)) margl = p;
      else if ("margr".equals(w)) margr = p;
      else if ("margt".equals(w)) margt = p;
      else if ("margb".equals(w)) margb = p;
      else if ("header".equals(w) || "headerr".equals(w)) st.body = header = new Body();
      else if ("footer".equals(w) || "footerr".equals(w)) st.body = footer = new Body();
      else if ("field".equals(w)) st.field = new Field();
      else if ("b".equals(w)) st.b = !hasParam || p != 0;
      else if ("i".equals(w)) st.i = !hasParam || p != 0;
      else if ("ul".equals(w)) st.u = !hasParam || p != 0;
      else if ("ulnone".equals(w)) st.u = false;
      else if ("fs".equals(w)) st.fs = p;
      else if ("f".equals(w)) st.font = String.valueOf(p);
      else if ("cf".equals(w)) st.color = p > 0 && p < colors.size() ? (String) colors.get(p) : null;
      else if ("plain".equals(w)) { st.b = st.i = st.u = false; st.fs = 24; st.font = null; st.color = null; }
      else if ("pard".equals(w)) { st.align = null; st.intbl = false; st.sb = st.sa = 0; }
      else if ("qc".equals(w)) st.align = "center";
      else if ("qr".equals(w)) st.align = "end";
      else if ("qj".equals(w)) st.align = "justify";
      else if ("ql".equals(w)) st.align = null;
      else if ("sb".equals(w)) st.sb = p;
      else if ("sa".equals(w)) st.sa = p;
      else if ("intbl".equals(w)) st.intbl = true;
      else if ("uc".equals(w)) st.uc = p;
      else if ("u".equals(w)) { text((char) (p < 0 ? p + 65536 : p)); skipChars = st.uc; }
      else if ("par".equals(w)) { para(); finishPara(st.body); }
      else if ("sect".equals(w)) finishPara(st.body);
      else if ("page".equals(w)) { finishPara(st.body); pageBreak = true; }
      else if ("line".equals(w)) { Run r = new Run(); r.br = true; para().runs.add(r); }
      else if ("tab".equals(w)) text(' ');
      else if ("emdash".equals(w)) text('\u2014');
      else if ("endash".equals(w)) text('\u2013');
      else if ("bullet".equals(w)) text('\u2022');
      else if ("lquote".equals(w)) text('\u2018');
      else if ("rquote".equals(w)) text('\u2019');
      else if ("ldblquote".equals(w)) text('\u201c');
      else if ("rdblquote".equals(w)) text('\u201d');
      else if ("trowd".equals(w)) { st.body.row.cellx.clear(); st.body.row.borders = false; rowDef = true; }
      else if ("cellx".equals(w)) st.body.row.cellx.add(new Integer(p));
      else if (rowDef && w.startsWith("brdr") && !"brdrnone".equals(w) && !"brdrw".equals(w) && !"brdrcf".equals(w))
        st.body.row.borders = true;
      else if ("cell".equals(w)) cell();
      else if ("row".equals(w)) row();
    }

    /**
     * Stores the collected name, trimmed and without a trailing ';', under fontNo and closes the
     * entry. It is reached on ';' or when the entry's group closes.
     */
    private void endFont()
    {
      String n = fontName.toString().trim();
      if (n.endsWith(";"))
        n = n.substring(0, n.length() - 1).trim();
      fonts.put(fontNo, n);
      fontNo = null;
      fontName.setLength(0);
    }

    /**
     * Routes one text character by destination: font name, colour entry, field instruction,
     * form-field text, or the body.
     */
    private void text(char c)
    {
      if (skipChars > 0)
      {
        skipChars--;
        return;
      }
      switch (st.dest)
      {
        case SKIP:
          return;
        case FONTTBL:
          if (fontNo != null)
          {
            if (c == ';')
              endFont();
            else
              fontName.append(c);
          }
          return;
        case COLORTBL:
          if (c == ';')
          {
            // A ';' closes a colour entry. The first entry, empty before its ';', stands for the
            // automatic colour and is stored as null so \cf0 keeps the default. After that every
            // entry is real; e.g. \red255\green0\blue0; gives "#ff0000".
            colors.add(colors.isEmpty() && red == 0 && green == 0 && blue == 0 && !sawColor ? null
                       : String.format("#%02x%02x%02x", red, green, blue));
            sawColor = true;
            red = green = blue = 0;
          }
          return;
        case FLDINST:
          if (st.field != null)
            st.field.inst.append(c);
          return;
        case FFTEXT:
          if (st.field != null)
            st.field.tag.append(c);
          return;
      }
      // Field result text: once the field's help or status text holds "<?", that tag text replaces
      // the result. It is added on the first result character and the rest of the result is
      // ignored.
      Field f = st.field;
      if (f != null && f.tag.indexOf("<?") >= 0)
      {
        if (!f.done)
        {
          f.done = true;
          String tag = f.tag.toString();
          for (int i = 0; i < tag.length(); i++)
            addChar(tag.charAt(i));
        }
        return;
      }
      // A PAGE field's result becomes one page-number run, added once; the number shown in the RTF
      // is dropped.
      if (f != null && f.inst.toString().trim().matches("PAGE(\\s.*)?"))
      {
        if (!f.done)
        {
          f.done = true;
          Run r = new Run();
          r.pageNo = true;
          para().runs.add(r);
        }
        return;
      }
      addChar(c);
    }

    private boolean sawColor;

    /**
     * Any real text ends a row definition, so later border words no longer count. The character
     * joins the last run when the formatting matches, else it starts a new run. The font number is
     * resolved to its name here, so it must be in the font table by then.
     */
    private void addChar(char c)
    {
      rowDef = false;
      Para p = para();
      Run last = p.runs.isEmpty() ? null : (Run) p.runs.get(p.runs.size() - 1);
      Run r = new Run();
      r.b = st.b;
      r.i = st.i;
      r.u = st.u;
      r.fs = st.fs;
      r.font = st.font == null ? null : (String) fonts.get(st.font);
      r.color = st.color;
      if (last != null && last.sameFormat(r))
        r = last;
      else
        p.runs.add(r);
      r.text.append(c);
    }

    /**
     * Creates the paragraph lazily on its first content, taking alignment and spacing from the
     * State at that moment and using up a pending page break.
     */
    private Para para()
    {
      Body b = st.body;
      if (b.para == null)
      {
        b.para = new Para();
        b.para.align = st.align;
        b.para.spaceBefore = st.sb;
        b.para.spaceAfter = st.sa;
        b.para.pageBreak = pageBreak;
        pageBreak = false;
      }
      return b.para;
    }

    /** Ends the open paragraph: into the open cell when in a table, else into the body. */
    private void finishPara(Body b)
    {
      if (b.para == null)
        return;
      // intbl counts only for the current body. A header paragraph finished after its group has
      // closed goes to the header's items.
      if (st.intbl && b == st.body)
      {
        if (b.cell == null)
          b.cell = new ArrayList();
        b.cell.add(b.para);
      }
      else
      {
        b.items.add(b.para);
        b.lastWasRow = false;
      }
      b.para = null;
    }

    /**
     * Setting intbl first sends the open paragraph into the cell. The cell is added to the row
     * even when it has no paragraphs, so column positions stay aligned.
     */
    private void cell()
    {
      Body b = st.body;
      st.intbl = true;
      finishPara(b);
      b.row.cells.add(b.cell == null ? new ArrayList() : b.cell);
      b.cell = null;
    }

    /**
     * A paragraph still open becomes one more cell. The row joins the table just before it when
     * the last item was a row, else it starts a new table. The next row copies cellx and borders,
     * so rows without their own \trowd keep the same layout.
     */
    private void row()
    {
      Body b = st.body;
      if (b.para != null)
        cell();
      Table t;
      if (b.lastWasRow)
        t = (Table) b.items.get(b.items.size() - 1);
      else
      {
        t = new Table();
        b.items.add(t);
      }
      t.rows.add(b.row);
      Row next = new Row();
      next.cellx.addAll(b.row.cellx);
      next.borders = b.row.borders;
      b.row = next;
      b.lastWasRow = true;
    }
  }

  // ---------------------------------------------------------------- writer

  /** A piece of the output in document order: a container bound, text, or a tag. */
  static class Tok
  {
    /**
     * OPEN and CLOSE bound a container; TEXT, FIELD, PAGENO and BR are content; START, SORT and
     * END are template tags.
     */
    static final int OPEN = 0, CLOSE = 1, TEXT = 2, FIELD = 3, PAGENO = 4, BR = 5, START = 6, SORT = 7, END = 8;
    int kind;
    String s;        // OPEN/CLOSE: markup; TEXT: text; FIELD/START/SORT: expression; START: element name too
    String elem;     // START: for-each / if
    String type;     // OPEN/CLOSE: para, cell, row, table, body
    Run run;
    int[] path;      // indexes of the enclosing OPEN tokens
    int partner = -1; // OPEN <-> CLOSE
    /**
     * before and after hold START and END tokens moved to sit around this token; sorts holds the
     * SORT expressions of a START.
     */
    List before = new ArrayList(), after = new ArrayList(), sorts = new ArrayList();
    /**
     * moved means the token is written through another token's before or after list. dropped means
     * it is not written. hadTag marks a paragraph that held a START, SORT or END.
     */
    boolean moved, dropped, hadTag;

    Tok(int kind)
    {
      this.kind = kind;
    }
  }

  static class XSLWriter
  {
    private Reader r;
    private boolean xliff;
    /**
     * Tokens of the body being written, reset for each body.
     */
    private List toks = new ArrayList();
    /**
     * Indexes of the OPEN tokens not yet closed, innermost last; each new token's path is copied
     * from it.
     */
    private List open = new ArrayList();
    /**
     * XLIFF units gathered across all bodies, together with unitNo, which keeps ids unique.
     */
    private StringBuffer units = new StringBuffer();
    private int unitNo;

    XSLWriter(Reader r, boolean xliff)
    {
      this.r = r;
      this.xliff = xliff;
    }

    /**
     * Snapshots the open stack into the token's path before appending, so path[k] is the enclosing
     * container at depth k.
     */
    private void add(Tok t)
    {
      t.path = new int[open.size()];
      for (int i = 0; i < t.path.length; i++)
        t.path[i] = ((Integer) open.get(i)).intValue();
      toks.add(t);
    }

    private void openTok(String type, String markup)
    {
      Tok t = new Tok(Tok.OPEN);
      t.type = type;
      t.s = markup;
      add(t);
      open.add(new Integer(toks.size() - 1));
    }

    /**
     * Closes the innermost open container and links both tokens as partners. Calls must nest like
     * the markup.
     */
    private void closeTok(String markup)
    {
      int o = ((Integer) open.remove(open.size() - 1)).intValue();
      Tok t = new Tok(Tok.CLOSE);
      t.s = markup;
      t.partner = o;
      t.type = ((Tok) toks.get(o)).type;
      add(t);
      ((Tok) toks.get(o)).partner = toks.size() - 1;
    }

    String stylesheet()
    {
      StringBuffer sb = new StringBuffer();
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        .append("<xsl:stylesheet version=\"2.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"")
        .append(" xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" xmlns:xdofo=\"").append(XDOFO_NS).append("\"")
        .append(" exclude-result-prefixes=\"xdofo\">\n")
        .append("<xsl:param name=\"_XDOLOCALE\" select=\"'en-US'\"/>\n")
        .append("<xsl:template match=\"/*\">\n<fo:root><fo:layout-master-set>")
        .append("<fo:simple-page-master master-name=\"master0\"")
        .append(" page-width=\"").append(pt(r.paperw)).append("\" page-height=\"").append(pt(r.paperh)).append('"')
        .append(" margin-left=\"").append(pt(r.margl)).append("\" margin-right=\"").append(pt(r.margr)).append('"')
        .append(" margin-top=\"").append(pt(r.margt / 2)).append("\" margin-bottom=\"").append(pt(r.margb / 2)).append("\">")
        .append("<fo:region-body margin-top=\"").append(pt(r.margt / 2)).append("\" margin-bottom=\"")
        .append(pt(r.margb / 2)).append("\"/>")
        .append("<fo:region-before extent=\"").append(pt(r.margt / 2)).append("\"/>")
        .append("<fo:region-after extent=\"").append(pt(r.margb / 2)).append("\"/>")
        .append("</fo:simple-page-master></fo:layout-master-set>\n")
        .append("<fo:page-sequence master-reference=\"master0\" font-size=\"12pt\"");
      // Setting the default font on the page sequence lets inline skip the font attribute for runs
      // in that font.
      if (r.defaultFont != null)
        sb.append(" font-family=\"").append(esc(r.defaultFont)).append('"');
      sb.append(">\n");
      // Header, then footer, then the flow: XSL-FO wants static content before the flow in a page
      // sequence.
      if (r.header != null)
        body(sb, r.header, "<fo:static-content flow-name=\"xsl-region-before\">", "</fo:static-content>\n");
      if (r.footer != null)
        body(sb, r.footer, "<fo:static-content flow-name=\"xsl-region-after\">", "</fo:static-content>\n");
      body(sb, r.main, "<fo:flow flow-name=\"xsl-region-body\">", "</fo:flow>\n");
      sb.append("</fo:page-sequence></fo:root>\n</xsl:template>\n</xsl:stylesheet>\n");
      return sb.toString();
    }

    /**
     * Tokens are reset for each body, so tags cannot pair across header, footer and main text. An
     * empty paragraph is always added at the end, so the body has a block even when it has no
     * items. Tags are paired before anything is written.
     */
    private void body(StringBuffer sb, Body b, String start, String end)
    {
      toks.clear();
      open.clear();
      openTok("body", start);
      for (int i = 0; i < b.items.size(); i++)
      {
        Object item = b.items.get(i);
        if (item instanceof Para)
          para((Para) item);
        else
          table((Table) item);
      }
      openTok("para", "<fo:block>");
      closeTok("</fo:block>");
      closeTok(end);
      pairTags();
      emit(sb, 0, toks.size());
    }

    /**
     * Column widths are the gaps between the first row's cellx edges, at least 20 twips (1pt). For
     * example, edges 2000 and 5000 give 100pt and 150pt columns in a 250pt table. Reader adds a
     * Table only together with a row, so rows is not empty.
     */
    private void table(Table t)
    {
      StringBuffer cols = new StringBuffer();
      Row first = (Row) t.rows.get(0);
      int prev = 0;
      for (int i = 0; i < first.cellx.size(); i++)
      {
        int x = ((Integer) first.cellx.get(i)).intValue();
        cols.append("<fo:table-column column-width=\"").append(pt(Math.max(x - prev, 20))).append("\"/>");
        prev = x;
      }
      openTok("table", "<fo:table table-layout=\"fixed\" width=\"" + pt(Math.max(prev, 20)) + "\">" + cols +
              "<fo:table-body>");
      for (int i = 0; i < t.rows.size(); i++)
      {
        Row row = (Row) t.rows.get(i);
        openTok("row", "<fo:table-row>");
        for (int c = 0; c < row.cells.size(); c++)
        {
          // Each cell opens with an empty block, so a cell with no paragraphs still holds a block.
          openTok("cell", "<fo:table-cell padding=\"2pt\"" +
                  (row.borders ? " border=\"0.5pt solid black\"" : "") + "><fo:block/>");
          List paras = (List) row.cells.get(c);
          for (int p = 0; p < paras.size(); p++)
            para((Para) paras.get(p));
          closeTok("</fo:table-cell>");
        }
        closeTok("</fo:table-row>");
      }
      closeTok("</fo:table-body></fo:table>");
    }

    /**
     * Spacing in twips becomes points on the block. The block's OPEN token is kept so that tags
     * found inside can mark it.
     */
    private void para(Para p)
    {
      StringBuffer o = new StringBuffer("<fo:block");
      if (p.align != null)
        o.append(" text-align=\"").append(p.align).append('"');
      if (p.spaceBefore > 0)
        o.append(" space-before=\"").append(pt(p.spaceBefore)).append('"');
      if (p.spaceAfter > 0)
        o.append(" space-after=\"").append(pt(p.spaceAfter)).append('"');
      if (p.pageBreak)
        o.append(" break-before=\"page\"");
      openTok("para", o.append('>').toString());
      Tok paraOpen = (Tok) toks.get(toks.size() - 1);
      if (p.runs.isEmpty())
        textTok("\u00a0", new Run()); // an empty paragraph keeps its line
      // join runs so that a tag split over runs is read whole
      List runs = new ArrayList();
      // A run is appended to the previous copy while that copy holds an unclosed "<?". For
      // example, a bold "<?NA" followed by "ME?>" becomes one run "<?NAME?>" with bold formatting.
      // Runs are copied so the model is not changed.
      for (int i = 0; i < p.runs.size(); i++)
      {
        Run run = (Run) p.runs.get(i);
        Run last = runs.isEmpty() ? null : (Run) runs.get(runs.size() - 1);
        if (last != null && !last.pageNo && !last.br && !run.pageNo && !run.br &&
            last.text.lastIndexOf("<?") > last.text.lastIndexOf("?>"))
          last.text.append(run.text);
        else
        {
          Run copy = new Run();
          copy.b = run.b; copy.i = run.i; copy.u = run.u; copy.fs = run.fs; copy.font = run.font;
          copy.color = run.color; copy.pageNo = run.pageNo; copy.br = run.br;
          copy.text.append(run.text);
          runs.add(copy);
        }
      }
      for (int i = 0; i < runs.size(); i++)
      {
        Run run = (Run) runs.get(i);
        if (run.pageNo || run.br)
        {
          Tok t = new Tok(run.pageNo ? Tok.PAGENO : Tok.BR);
          t.run = run;
          add(t);
          continue;
        }
        String s = run.text.toString();
        int pos = 0;
        // Splits text into TEXT tokens and tags. A "<?" with no later "?>" is kept as literal
        // text.
        while (pos < s.length())
        {
          int a = s.indexOf("<?", pos);
          int e = a < 0 ? -1 : s.indexOf("?>", a + 2);
          if (a < 0 || e < 0)
          {
            textTok(s.substring(pos), run);
            break;
          }
          if (a > pos)
            textTok(s.substring(pos, a), run);
          tag(s.substring(a + 2, e).trim(), run, paraOpen);
          pos = e + 2;
        }
      }
      closeTok("</fo:block>");
    }

    private void textTok(String s, Run run)
    {
      Tok t = new Tok(Tok.TEXT);
      t.s = s;
      t.run = run;
      add(t);
    }

    /**
     * Keywords are matched in any case. Any other text is an XPath value unless it looks like an
     * unsupported command, meaning letters, '_' or '-' before the first colon and no "::". Such
     * commands are logged and dropped. For example, "INVOICE_NUM" and "child::X" become values,
     * while "call:foo" is dropped.
     */
    private void tag(String tag, Run run, Tok paraOpen)
    {
      Tok t;
      String lower = tag.toLowerCase();
      int colon = tag.indexOf(':');
      if (lower.startsWith("for-each:") || lower.startsWith("if:"))
      {
        t = new Tok(Tok.START);
        t.elem = lower.startsWith("if:") ? "if" : "for-each";
        t.s = tag.substring(colon + 1).trim();
      }
      else if (lower.startsWith("sort:"))
      {
        t = new Tok(Tok.SORT);
        t.s = tag.substring(colon + 1).trim();
      }
      else if (lower.equals("end for-each") || lower.equals("end if") || lower.equals("end"))
        t = new Tok(Tok.END);
      else if (colon > 0 && tag.indexOf("::") < 0 && tag.substring(0, colon).matches("[A-Za-z_-]+"))
      {
        Logger.log("RTF template tag not supported, dropped: <?" + tag + "?>", Logger.EXCEPTION);
        return;
      }
      else if (lower.startsWith("end ") || tag.length() == 0)
      {
        Logger.log("RTF template tag not supported, dropped: <?" + tag + "?>", Logger.EXCEPTION);
        return;
      }
      else
      {
        t = new Tok(Tok.FIELD);
        t.s = tag;
      }
      t.run = run;
      // Only control tags mark the paragraph as a candidate for dropping; a value tag counts as
      // content.
      if (t.kind != Tok.FIELD)
        paraOpen.hadTag = true;
      add(t);
    }

    /** Pairs starts with ends and moves each pair out to the container holding both. */
    private void pairTags()
    {
      // Indexes of START tokens not yet ended, innermost last.
      List stack = new ArrayList();
      for (int i = 0; i < toks.size(); i++)
      {
        Tok t = (Tok) toks.get(i);
        if (t.kind == Tok.START)
          stack.add(new Integer(i));
        else if (t.kind == Tok.SORT)
        {
          // A SORT is never written itself; its expression goes to the innermost open START.
          t.dropped = true;
          if (stack.isEmpty())
            Logger.log("RTF template: sort outside for-each dropped: " + t.s, Logger.EXCEPTION);
          else
            ((Tok) toks.get(((Integer) stack.get(stack.size() - 1)).intValue())).sorts.add(t.s);
        }
        else if (t.kind == Tok.END)
        {
          if (stack.isEmpty())
          {
            Logger.log("RTF template: end tag without start dropped", Logger.EXCEPTION);
            t.dropped = true;
            continue;
          }
          // An END closes the innermost open START whatever its wording, and takes that START's
          // element name.
          int s = ((Integer) stack.remove(stack.size() - 1)).intValue();
          t.elem = ((Tok) toks.get(s)).elem;
          hoist(s, i);
        }
      }
      // STARTs left open at the end of the body are logged and not written.
      for (int i = 0; i < stack.size(); i++)
      {
        Tok t = (Tok) toks.get(((Integer) stack.get(i)).intValue());
        Logger.log("RTF template: " + t.elem + " without end dropped: " + t.s, Logger.EXCEPTION);
        t.dropped = true;
      }
      // a paragraph that held only tags is dropped
      for (int i = 0; i < toks.size(); i++)
      {
        Tok t = (Tok) toks.get(i);
        if (t.kind == Tok.OPEN && "para".equals(t.type) && t.hadTag)
        {
          boolean empty = true;
          // Moved and dropped tokens do not count. A field, page number, line break or non-blank
          // text keeps the paragraph. Tags hoisted around the paragraph are still written, because
          // emit writes before and after lists even for dropped tokens.
          for (int j = i + 1; j < t.partner && empty; j++)
          {
            Tok c = (Tok) toks.get(j);
            if (c.moved || c.dropped)
              continue;
            if (c.kind == Tok.FIELD || c.kind == Tok.PAGENO || c.kind == Tok.BR ||
                (c.kind == Tok.TEXT && c.s.trim().length() > 0))
              empty = false;
          }
          if (empty)
          {
            t.dropped = true;
            ((Tok) toks.get(t.partner)).dropped = true;
            for (int j = i + 1; j < t.partner; j++)
              if (((Tok) toks.get(j)).kind == Tok.TEXT)
                ((Tok) toks.get(j)).dropped = true;
          }
        }
      }
    }

    /**
     * k becomes the depth just below the deepest container holding both tags; a row is stepped
     * back past, so whole rows repeat. For example, a START in the first cell and an END in the
     * last cell of one row share body, table and row, so k drops from 3 to 2: the START goes
     * before that row's OPEN and the END after its CLOSE. A tag already at depth k stays where it
     * is.
     */
    private void hoist(int s, int e)
    {
      Tok start = (Tok) toks.get(s), end = (Tok) toks.get(e);
      int k = 0;
      while (k < start.path.length && k < end.path.length && start.path[k] == end.path[k])
        k++;
      if (k > 0 && "row".equals(((Tok) toks.get(start.path[k - 1])).type))
        k--;
      if (start.path.length > k)
      {
        start.moved = true;
        ((Tok) toks.get(start.path[k])).before.add(start);
      }
      if (end.path.length > k)
      {
        end.moved = true;
        Tok close = (Tok) toks.get(((Tok) toks.get(end.path[k])).partner);
        close.after.add(end);
      }
    }

    /**
     * Writes tokens in order, with each token's before list ahead of it and its after list behind
     * it, even when the token itself is moved or dropped.
     */
    private void emit(StringBuffer sb, int from, int to)
    {
      for (int i = from; i < to; i++)
      {
        Tok t = (Tok) toks.get(i);
        for (int j = 0; j < t.before.size(); j++)
          tagMarkup(sb, (Tok) t.before.get(j));
        if (!t.moved && !t.dropped)
        {
          switch (t.kind)
          {
            case Tok.OPEN:
            case Tok.CLOSE:
              sb.append(t.s);
              // A line break after each CLOSE and after table and row openings keeps the output
              // readable; FO ignores it there.
              if (t.kind == Tok.CLOSE || "table".equals(t.type) || "row".equals(t.type))
                sb.append('\n');
              break;
            case Tok.TEXT:
              literal(sb, t);
              break;
            case Tok.FIELD:
              // The XPath is escaped for the double-quoted select attribute.
              inline(sb, t.run, null, "<xsl:value-of select=\"" + esc(t.s) + "\"/>");
              break;
            case Tok.PAGENO:
              inline(sb, t.run, null, "<fo:page-number/>");
              break;
            case Tok.BR:
              sb.append("<fo:block/>");
              break;
            default:
              tagMarkup(sb, t);
          }
        }
        for (int j = 0; j < t.after.size(); j++)
          tagMarkup(sb, (Tok) t.after.get(j));
      }
    }

    /**
     * for-each gets select and if gets test. Sorts are written right after the start element,
     * where XSLT requires xsl:sort.
     */
    private void tagMarkup(StringBuffer sb, Tok t)
    {
      if (t.dropped)
        return;
      if (t.kind == Tok.START)
      {
        sb.append("<xsl:").append(t.elem).append(t.elem.equals("if") ? " test=\"" : " select=\"")
          .append(esc(t.s)).append("\">");
        for (int i = 0; i < t.sorts.size(); i++)
          sb.append("<xsl:sort select=\"").append(esc((String) t.sorts.get(i))).append("\"/>");
      }
      else if (t.kind == Tok.END)
      {
        sb.append("</xsl:").append(t.elem).append('>');
      }
    }

    /**
     * In XLIFF mode each non-blank text becomes a trans-unit whose id is the hex hash of the text
     * plus a running number, so equal texts still get distinct ids. The id goes on the text's
     * fo:inline, and maxwidth is twice the text length.
     */
    private void literal(StringBuffer sb, Tok t)
    {
      if (xliff && t.s.trim().length() > 0)
      {
        String id = Integer.toHexString(t.s.hashCode()) + "_" + (unitNo++);
        units.append("<trans-unit id=\"").append(id).append("\" maxwidth=\"").append(t.s.length() * 2)
             .append("\" size-unit=\"char\" translate=\"yes\"><source>").append(esc(t.s))
             .append("</source><target>").append(esc(t.s)).append("</target><note/></trans-unit>\n");
        inline(sb, t.run, id, "<xsl:text>" + esc(t.s) + "</xsl:text>");
      }
      else
        inline(sb, t.run, null, "<xsl:text>" + esc(t.s) + "</xsl:text>");
    }

    /**
     * Only formatting that differs from the defaults becomes attributes; the size is halved from
     * half-points, e.g. fs 20 gives 10.0pt. With no attributes the content is written bare,
     * without an fo:inline.
     */
    private void inline(StringBuffer sb, Run run, String xliffId, String content)
    {
      StringBuffer a = new StringBuffer();
      if (run.b) a.append(" font-weight=\"bold\"");
      if (run.i) a.append(" font-style=\"italic\"");
      if (run.u) a.append(" text-decoration=\"underline\"");
      if (run.fs != 24) a.append(" font-size=\"").append(run.fs / 2.0).append("pt\"");
      if (run.font != null && !run.font.equals(r.defaultFont)) a.append(" font-family=\"").append(esc(run.font)).append('"');
      if (run.color != null) a.append(" color=\"").append(run.color).append('"');
      if (xliffId != null) a.append(" xdofo:xliff-id=\"").append(xliffId).append('"');
      if (a.length() == 0)
        sb.append(content);
      else
        sb.append("<fo:inline").append(a).append('>').append(content).append("</fo:inline>");
    }

    /**
     * Wraps the units that literal collected while the stylesheet was built; before that the body
     * is empty.
     */
    String xliff()
    {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.0\">\n" +
             "<file source-language=\"en-US\" target-language=\"en-US\" datatype=\"XDO\" original=\"orphan.xlf\"" +
             " product-version=\"orphan.xlf\" product-name=\"XDO\">\n<header/>\n<body>\n" + units +
             "</body>\n</file>\n</xliff>\n";
    }
  }

  /**
   * Twips to points; for example, 1800 gives "90.0pt".
   */
  static String pt(int twips)
  {
    return (twips / 20.0) + "pt";
  }

  /**
   * Escapes &, <, > and the double quote, so the result fits in text and in double-quoted
   * attributes. Control characters below 0x20 other than tab, LF and CR are dropped, since XML 1.0
   * does not allow them.
   */
  static String esc(String s)
  {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default:
          if (c < 0x20 && c != '\t' && c != '\n' && c != '\r')
            continue;
          sb.append(c);
      }
    }
    return sb.toString();
  }
}
