/*
 * Each supported resource kind is an enum constant that pairs a file extension (or a marker word
 * for folders), a numeric type code, an icon file name and a hidden flag. A static block groups
 * some constants into unmodifiable maps keyed by type code. ResourceTypes builds its extension and
 * code lookups from values(), and it leaves hidden constants out of ALL_RESOURCE_TYPES.
 */
package oracle.apps.xdo.servlet.resources;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ResourceType {

    // ALL_RESOURCE_TYPES
    PDF(".pdf", (short) 11, "pdf.png"),
    DOC(".doc", (short) 12, "doc.png"),
    RTF(".rtf", (short) 13, "doc.png"),
    XLS(".xls", (short) 15, "xls.png"),
    PPT(".ppt", (short) 14, "ppt.png"),
    SWF(".swf", (short) 16, "default.png"),
    XML(".xml", (short) 17,"xml.png"),
    /**
     * An empty icon means ResourceTypes.getIconName returns "", which is the same value it returns
     * for an unknown code.
     */
    XSL(".xsl", (short) 18, ""),
    XPT(".xpt", (short) 19, ""),
    XPA(".xpa", (short) 20, ""),
    REPORT(".xdo", (short) 2, ""),
    REPORT_SET(".set", (short) 5, "default.png"),
    /**
     * This marker is not a dotted extension, so an extension lookup finds FOLDER only for the
     * literal string "FOLDER".
     */
    FOLDER("FOLDER", (short) 1, ""),
    // hidden: files and types
    XLIFF(".xlf", (short) 4,"",true),
    CONTAINER_FOLDER("CONTAINER_FOLDER", (short) 6, "",true),
    PROFILE(".profile", (short) 21, "", true);
    
    /**
     * Containing all the supported document resource types.
     */
    public static final Map<Short,ResourceType> DOCUMENT;
   
    /**
     * Template types, keyed by code. PDF, RTF, XLS and SWF are in both maps, while XSL, XPT and
     * XPA are templates only.
     */
    public static final Map<Short,ResourceType> TEMPLATE;
    
    static{
    	Map<Short,ResourceType> docMap = new HashMap<Short,ResourceType>();
    	docMap.put(PDF.getType(),PDF);
    	docMap.put(DOC.getType(),DOC);
    	docMap.put(RTF.getType(),RTF);
    	docMap.put(XLS.getType(),XLS);
    	docMap.put(PPT.getType(),PPT);
    	docMap.put(SWF.getType(),SWF);
    	docMap.put(XML.getType(),XML);
    	// The map is wrapped as unmodifiable, so callers of isDocument share one fixed set.
    	DOCUMENT = Collections.unmodifiableMap(docMap);
    	
    	Map<Short,ResourceType> templateMap = new HashMap<Short,ResourceType>();
    	templateMap.put(RTF.getType(),RTF);
    	templateMap.put(PDF.getType(),PDF);
    	templateMap.put(XLS.getType(),XLS);
    	templateMap.put(XSL.getType(),XSL);
    	templateMap.put(SWF.getType(),SWF);
    	templateMap.put(XPT.getType(),XPT);
    	templateMap.put(XPA.getType(),XPA);
    	TEMPLATE = Collections.unmodifiableMap(templateMap);
    }
    
    
    private String extension=null;
    private short type=0;
    private String icon = null;
    /**
     * Only the four-argument constructor sets this flag, so only XLIFF, CONTAINER_FOLDER and
     * PROFILE are hidden.
     */
    private boolean hidden=false; 
    
    
    private ResourceType(String extension, short type, String icon){
    	this.extension=extension;
    	this.type=type;
    	this.icon = icon;
    }
    private ResourceType(String extension, short type, String icon, boolean hidden){
        this(extension, type, icon);
        this.hidden=hidden;
    }
    


    /**
     * Returns the extension.
     *
     * @return Returns the extension.
     */
    public String getExtension()
    {
        return extension;
    }


    /**
     * Returns the type.
     *
     * @return Returns the type.
     */
    public short getType()
    {
        return type;
    }
    
    /**
     * Returns the icon.
     *
     * @return Returns the icon.
     */
    public String getIcon()
    {
        return icon;
    }
    
    public boolean isHidden()
    {
        return hidden;
    }
    
}
