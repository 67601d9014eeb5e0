package oracle.apps.xdo.servlet.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class contains the lookups of all supported file types
 * for resources.
 * 
 * @see oracle.apps.xdo.servlet.resources.ResourceType
 * @see oracle.apps.xdo.servlet.resources.ResourceService
 */
@SuppressWarnings("unchecked")
public class ResourceTypes {
    
    /** 
     * holds array of all resources
     */
    private static final HashMap<String,ResourceType> s_extensions;
    private static final HashMap<Short,ResourceType> s_types;

    /** 
     * ALL resource types, regions and subregions and other hidden 
     * Resources not included
     */ 
    public static final short[] ALL_RESOURCE_TYPES;

    /** 
     * ALL document types, as compared to templates 
     */ 
    public static final short[] DOCUMENT_RESOURCE_TYPES; 
   

    /** 
     * ALL template resourcetypes 
     */ 
    public static final short[] TEMPLATE_RESOURCE_TYPES;

    static{
        ResourceType[] resourceTypes = ResourceType.values();
        s_extensions = new HashMap<String,ResourceType>(resourceTypes.length);
        for(int i=0; i<resourceTypes.length; i++){
            // This is the extension lookup. Each extension must belong to exactly one constant.
            s_extensions.put(resourceTypes[i].getExtension(),resourceTypes[i]);
        }
        
        s_types = new HashMap<Short,ResourceType>(resourceTypes.length);
        for(int i=0; i<resourceTypes.length; i++){
            s_types.put(resourceTypes[i].getType(),resourceTypes[i]);
        }
        
        List<Short> list = new ArrayList<Short>(resourceTypes.length);
        for(int i=0; i<resourceTypes.length; i++){
        	if (!resourceTypes[i].isHidden())
        		list.add(resourceTypes[i].getType());
        }
        
        // Visible types appear in enum declaration order.
        ALL_RESOURCE_TYPES=new short[list.size()];
        for(int i=0; i<list.size(); i++){
        	ALL_RESOURCE_TYPES[i]=list.get(i).shortValue();
        }
        
        // This order follows HashMap iteration, not declaration order, so callers must not rely on
        // it.
        DOCUMENT_RESOURCE_TYPES=new short[ResourceType.DOCUMENT.size()];
        Set<Map.Entry<Short,ResourceType>> docEntrySet = ResourceType.DOCUMENT.entrySet();
    	int i=0;		
        for(Map.Entry<Short,ResourceType> entry: docEntrySet){
	        DOCUMENT_RESOURCE_TYPES[i]= (short)(entry.getKey());
	        i++;
        }
        
	    
        TEMPLATE_RESOURCE_TYPES = new short[ResourceType.TEMPLATE.size()];
        Set<Map.Entry<Short,ResourceType>> templateEntrySet = ResourceType.TEMPLATE.entrySet();
    	i=0;		
        for(Map.Entry<Short,ResourceType> entry: templateEntrySet){
        	TEMPLATE_RESOURCE_TYPES[i]=(short)(entry.getKey());

        	i++;
        }
      
    }
    
    /**
     * Returns the resource type for given file extension.
     *
     * @param extension the extension of the file
     * @return Resource type or 0 for unknown extension
     */
    public static short getType(String extension)
    {
        // An unknown or null extension gives 0, which getTypeMap treats as "skip".
        ResourceType type = s_extensions.get(extension);
        return type == null ? 0 : type.getType();
    }

    /**
     * returns the extension for the given type.
     *
     * @param docType the resource type
     * @return String of the extension
     *
     */
    public static String getExtension(short docType)
    {
        // An unknown code gives "", which callers use to detect the group codes.
        ResourceType type = s_types.get(docType);
        return type == null ? "" : type.getExtension();
    }

    /**
     * returns the iconname for the given type.
     *
     * @param docType the type
     * @return String of the iconname
     * 
     * @see oracle.apps.xdo.servlet.resources.ResourceType
     *
     */
    public static String getIconName(short docType)
    {
        ResourceType type = s_types.get(docType);
        return type == null ? "" : type.getIcon();
    }

    
    /**
     * returns whether the given extension is supported.
     *
     * @param extension the extension of the file
     * @return true if the extension is supported, else false.
     */
    public static boolean contains(String extension)
    {
        return s_extensions.containsKey(extension);
    }
    

    /**
     * returns whether the given type is a document type.
     *
     * @param type the resource type
     * @return true if the type is a document type, else false.
     */
    public static boolean isDocument(short type)
    {
        // The short is boxed to a Short, so it matches the map keys.
        return ResourceType.DOCUMENT.containsKey(type);
    }


    /**
     * returns whether the given type is a template type.
     *
     * @param type the resource type
     * @return true if the type is a template type, else false.
     */
    public static boolean isTemplate(short type)
    {
        return ResourceType.TEMPLATE.containsKey(type);
    }
    
}
