package oracle.apps.xdo.servlet.config.runtime;

import java.io.Serializable;

/**
 * One font mapping of an xdo.cfg: a base font (with style and weight for
 * "FOPDF" mappings) and the truetype or type1 font that replaces it.
 */
public class FontMapping implements Serializable
{
  private String m_type;
  private String m_baseFont;
  private String m_style;
  private String m_weight;
  private boolean m_inherited;
  private String m_targetFont;
  private String m_targetFontType;
  private int m_ttcno = -1;

  public FontMapping(String type, String baseFont, String style, String weight,
                     boolean inherited)
  {
    m_type = type;
    m_baseFont = baseFont;
    m_style = style;
    m_weight = weight;
    m_inherited = inherited;
  }

  public FontMapping(String type, String baseFont, boolean inherited)
  {
    this(type, baseFont, null, null, inherited);
  }

  public String getType() { return m_type; }

  public String getBaseFont() { return m_baseFont; }

  public String getStyle() { return m_style; }

  public String getWeight() { return m_weight; }

  public boolean isInherited() { return m_inherited; }

  public String getTargetFont() { return m_targetFont; }

  public void setTargetFont(String targetFont) { m_targetFont = targetFont; }

  /** "truetype" or "type1" */
  public String getTargetFontType() { return m_targetFontType; }

  public void setTargetFontType(String type) { m_targetFontType = type; }

  /** Index of the font in a TrueType collection, -1 if none. */
  public int getTtcno() { return m_ttcno; }

  public void setTtcno(int ttcno) { m_ttcno = ttcno; }
}
