package oracle.apps.xdo.template.online.model.util;

import java.util.Locale;

import oracle.apps.xdo.template.online.model.api.TagDef;

/**
 * This class contains information about the context of xsl modelling 
 */
public class XslModelContext implements TagDef {
    /** model context type */
    private ModelContextType mCtxType = null;
    /** render type, FO or HTML */
    private RenderType mRenderType = null;
    /** context root */
    private String mCtxRoot = "";
    /** requesting locale */
    private Locale mLocale = Locale.US;
    /**
     * No constructor sets this; it stays null until setFormatMask is called.
     */
    private String mFormatMask = null;
    
    /**
     * Creates a model context object 
     * @param ctxType model context type
     * @param renderType FO or HTML
     * @param loc requesting locale
     * @param ctxRoot root context
     */
    public XslModelContext(ModelContextType ctxType, RenderType renderType, Locale loc, String ctxRoot) {
        // The given locale replaces the US default, even when it is null.
        mLocale = loc;
        mCtxType = ctxType;
        mRenderType = renderType;   
        
        // A null or empty root keeps the default empty string; setContextRoot has no such check.
        if (ctxRoot !=null && ctxRoot.length() >0) {
            mCtxRoot = ctxRoot;
        }
    }   
    
    /**
     * Gets the format mask 
     * @return format mask
     */
    public String getFormatMask() {
        return mFormatMask;
    }
    
    /**
     * Sets the format mask 
     */
    public void setFormatMask(String  mask) {
        mFormatMask = mask;
    }   
    
    /**
     * Gets locale 
     * @return locale
     */
    public Locale getLocale() {
        return mLocale;
    }
    
    /**
     * Sets the locale 
     */
    public void setLocale(Locale  loc) {
        mLocale= loc;
    }
    
    /**
     * Gets the context root 
     * @return context root
     */
    public String getContextRoot() {
        return mCtxRoot;
    }
    
    /**
     * Sets the context root
     */
    public void setContextRoot(String ctxRoot) {
        mCtxRoot = ctxRoot;
    }

    /**
     * gets the model type
     * @return the model type
     */
    public ModelContextType getModelType() {
        return mCtxType;
    }
    
    /**
     * gets the render type: FO or HTML
     * @return RenderType
     * @see TagDef#FO TagDef#HTML
     */
    public RenderType getRenderType() {
        return mRenderType;
    }    
    public String toString() {
        return "Context Type: " + mCtxType.toString();
    }  
}
