package oracle.apps.xdo.batch.bursting;

import java.util.HashMap;
import java.util.Map;

/**
 * A layout the bursting engine can render: its file (location), its type (rtf, pdf, xsl, xslfo,
 * ...), a translation, and the per-locale templates and translations.
 */
public class LayoutTemplate
{
  public String name;
  public String type;
  public String location;
  public String translation;
  private Map mTranslatedTemplates = new HashMap();
  private Map mTranslations = new HashMap();

  public void addTranslatedTemplate(String locale, String path)
  {
    mTranslatedTemplates.put(locale, path);
  }

  public void addTranslation(String locale, String path)
  {
    mTranslations.put(locale, path);
  }

  public String getTranslatedTemplate(String locale)
  {
    return (String)mTranslatedTemplates.get(locale);
  }

  public String getTranslation(String locale)
  {
    return (String)mTranslations.get(locale);
  }
}
