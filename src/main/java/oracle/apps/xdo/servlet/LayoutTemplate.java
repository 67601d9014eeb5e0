/*
 * Describes one layout template of a report: its name, file name, type, locale, visibility,
 * default flag and output formats, all set through plain accessors. The template bytes are not
 * held here. getDocument fetches them from the global resource provider using the report's
 * absolute path and the file name, so setReportAbsPath and setFileName must be called before
 * either getDocument overload. toSimpleString gives a short text form of name, type and default
 * flag.
 */
package oracle.apps.xdo.servlet;

import java.util.Locale;

import oracle.apps.xdo.servlet.resources.Resource;

/**
 *
 * This class provides functions specific to a layout template within 
 * a report.
 *
 * Implements LayoutTemplate in the xdo.server package.
 *
 */
public class LayoutTemplate
       implements oracle.apps.xdo.server.LayoutTemplate
{

	/**
	 * Type names a template may carry in m_type; nothing in this class compares against them.
	 */
	public static final String RTF = "rtf";
	public static final String PDF = "pdf";
	public static final String XSL = "xsl";
	public static final String XSLFO = "xslfo";
	public static final String EXCEL = "excel";
	public static final String ETEXT = "etext";
	public static final String FLASH = "flash";
	public static final String XPT = "xpt";
	public static final String XPA = "xpa";


	protected String m_url;
    protected String m_reportAbsPath;
	protected String m_name;
	protected String m_fileName;
    protected String m_type;
    protected String m_locale;
    /**
     * Null means the default flag was never set; isDefault and toSimpleString both treat null as
     * false.
     */
    protected Boolean m_isDefault = null;
    /**
     * Starts visible; a template is hidden only after setVisible(false).
     */
    protected Boolean m_isVisible = Boolean.TRUE;
    /**
     * Stored and returned as the same array reference, so a caller's later changes to the array
     * show through here.
     */
    protected String[][] m_formats; 
    
	public LayoutTemplate() {
	}	

	public LayoutTemplate(boolean isDefault)
	{
		// Maps the primitive to the shared Boolean constants, so the flag is never null after this
		// constructor.
		m_isDefault = (isDefault) ? Boolean.TRUE : Boolean.FALSE;
	}

	
	/**
	 * @param isDefault
	 */
	public LayoutTemplate(Boolean isDefault)
	{
		// Accepts null, which leaves the default flag unset.
		m_isDefault = isDefault;
	}
  
	public boolean isDefault()
	{
		return (m_isDefault != null) && m_isDefault.booleanValue();
	}
  
	public boolean isVisible()
	{
		return (m_isVisible != null) && m_isVisible.booleanValue();
	}

    public String getLocale()
    {
        return m_locale;
    }

    public void setLocale(String locale)
    {
        m_locale = locale;
    }

    
    
    /**
    *
    *
    * @return Absolute path to report xdo file.
    */
   public String getReportAbsPath()
   {
        return m_reportAbsPath;
   }

    public void setReportAbsPath(String reportAbsPath)
    {
        m_reportAbsPath = reportAbsPath;
    }

	/**
	 *
	 *
	 * @return URL
	 */
	public String getURL()
	{
		return m_url;
	}

	/**
	 *
	 *
	 * @param url URL
	 */
	public void setURL(String url)
	{
		m_url = url;
	}
		
	/**
	 *
	 * @return Name
	 */
	public String getName()
	{
		return m_name;
	}
    
	/**
	 *
	 * @param name Name
	 */
	public void setName(String name)
	{
		m_name = name;
	}
    
	/**
	 *
	 * @return Filename
	 */
	public String getFileName()
	{
		return m_fileName;
	}
    
	/**
	 *
	 * @param fileName Filename
	 */
	public void setFileName(String fileName)
	{
		m_fileName = fileName;
	}

	/**
	 *
	 * @return the type.
	 */
	public String getType()
	{
		return m_type;
	}

	public void setType(String type)
	{
		m_type = type;
	}


    
    public String[][] getFormats()
    {
        return m_formats;
    }
    
    public void setFormats(String[][] formats)
    {
        m_formats = formats;
    }

	public void setVisible(boolean isVisible) {
		m_isVisible = (isVisible) ? Boolean.TRUE : Boolean.FALSE;
	}

	public Resource getDocument() {
		// Returns a single resource, whereas the Locale overload returns an array for that locale,
		// of which PDFCoreProcessor uses only the first element.
		return GlobalContext.getResourceProvider().getLayoutTemplate(
				m_reportAbsPath, getFileName());
	}

	public Resource[] getDocument(Locale locale) {
		return GlobalContext.getResourceProvider().getLayoutTemplate(
				m_reportAbsPath, getFileName(), locale);
	}

	public String toSimpleString()    {
		StringBuffer b = new StringBuffer("LayoutTemplate=[");
		b.append("name");
		b.append("=");
		b.append(m_name);
		b.append(", type=");
		b.append(m_type);
		b.append(", default=");
		// Calling equals on the TRUE constant prints "false" for both null and FALSE without a
		// null check.
		b.append(Boolean.TRUE.equals(m_isDefault) ? "true" : "false");
		b.append("]");
		return b.toString();
	}
}
