/*
 * Turns a report item's filter definitions into one XPath predicate string. createFilterPredict
 * first takes every Property child whose key is "filter" and uses its value as written. It then
 * builds a comparison for each Filter under the first Filters child, joining all parts with " and
 * " and wrapping the result in brackets. getOpr maps operator names to XPath comparison symbols
 * through a fixed table filled once in the static block. Filters with no Value or an unknown
 * operator are logged and skipped, so the result can be an empty string.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XDOFilterHelper {
  
  protected static Logger sLog =
    XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");

  /**
   * The predicate is set as an attribute value, which escapes '<' itself, so less-than is stored raw.
   */
  private static Map<String, String> OPR_MAP = new HashMap<String, String>();

  static {
    OPR_MAP.put("equal", "=");
    OPR_MAP.put("not_equal", "!=");
    OPR_MAP.put("less", "<");
    OPR_MAP.put("less_or_equal", "<=");
    OPR_MAP.put("greater", ">");
    OPR_MAP.put("greater_or_equal", ">=");
  }
  
  /**
   * Private so the class is used only through its static methods.
   */
  private XDOFilterHelper() {
    
  }
  
  /**
   * For example, "less_or_equal" gives "<=". Names not in the table, including "between" and null,
   * give null.
   */
  public static String getOpr(String oprDef) {
    String oprVal = OPR_MAP.get(oprDef);
    
    if (oprVal != null && oprVal.length() > 0) {
      return oprVal;
    } else {
      return null;
    }
  }
  
  /**
   * reportItem must be an XMLElement because of the casts, and ctxPath must be non-empty because
   * its first character is read. A result looks like "[AMT > number(5)]", or "" when nothing
   * applies.
   */
  public static String createFilterPredict(Element reportItem, String ctxPath, Map<String, String> fieldTypeMap) {
    String filterString = "";

    //Look at all the Property tags
    NodeList pList =
        ((XMLElement)reportItem).getChildrenByTagName("Property");
    
    // Shared by both loops, so only the very first part of the predicate lacks the leading " and
    // ".
    boolean isFirst = true;
    if ((pList != null) && (pList.getLength() > 0)) {
      int len = pList.getLength();
      for (int i = 0; i < len; i++) {
        Element property = (Element)pList.item(i);
        String k = property.getAttribute("key");
        String v = property.getAttribute("value");
        // Property filter values go in verbatim, with no quoting or path rewriting.
        if ("filter".equals(k)) {
          filterString += (isFirst ? v: (" and " + v));
          isFirst = false;
        }
      }
    }
    
    NodeList fList =
      ((XMLElement)reportItem).getChildrenByTagName("Filters");
   
    //Look at all the filters tags
    if ((fList != null) && (fList.getLength() > 0)) {
      // Only the first Filters element is read; any later ones are ignored.
      Element fs = (Element)fList.item(0);
      NodeList filterList =
          ((XMLElement)fs).getChildrenByTagName("Filter");
    
      if ((filterList != null) && (filterList.getLength() > 0)) {
        int fLen = filterList.getLength();
        for (int j = 0; j < fLen; j++) {
          Element filter = (Element)filterList.item(j);
          // The standard DOM getElementsByTagName searches all descendants in document order. Only
          // the first value, or the first two for "between", are used.
          NodeList vList = filter.getElementsByTagName("Value");
          if ((vList == null) || (vList.getLength() < 1)) {
            sLog.warning("The number of Value's for the filter must at least one!");
            continue; //Ignore the filter
          }
          
          String op = filter.getAttribute("operator");
          String uri = filter.getAttribute("column");
          
          List<String> paths = new ArrayList<String>();
          String cpath = null;
          
          if (ctxPath.charAt(0) != '$') {
            paths.add(ctxPath);
            paths.add(uri);
            // The column is cut after the length of the returned path plus one for the separator.
            // For example, a returned path of length 9 with column "/DATA/ROW/AMT" leaves "AMT".
            cpath = BaseNodeHelper.extractMaximalPath(paths);
            //Make the column path relative to the context path
            cpath = uri.substring(cpath.length() + 1);
          } else {
            //is local var like $X
            
            String leaf = "./" + uri.substring(uri.lastIndexOf("/"));
            // The substring starts at the last '/', so it keeps that slash. For example,
            // "/DATA/ROW/AMT" gives ".//AMT".
            cpath = leaf;
          }
          
          //See if this is a number or string
          String ty = fieldTypeMap.get(uri);          
          
          // Only the text and number types are wrapped (a text value holding ' in "). Any other type
          // is inserted unchanged.
          String val1 = ((XMLElement)vList.item(0)).getText();          
          // A text value gets a leading space and is converted by toXPathLiteral. A type missing
          // from fieldTypeMap, or any type other than text or number, leaves the value raw with no
          // leading space, so "greater" with 5 gives "AMT >5".
          if ("text".equals(ty)) {
            val1 = " " + BaseNodeHelper.toXPathLiteral(val1);
          }
          
          // For example, 5 becomes " number(5)", and the comparison is "AMT > number(5)".
          if ("number".equals(ty)) {
            val1 = " number(" + val1 + ")";
          }
          
          String currPredict = null;
          
          
          
          // "between" needs two values. With only one, it falls to the else branch, where
          // getOpr("between") is null, so the filter is logged and skipped. Values 1 and 9 of
          // number type give "AMT >= number(1) and AMT <= number(9)".
          if ("between".equals(op) &&
              (vList.getLength() >= 2)) {
            String val2 = ((XMLElement)vList.item(1)).getText();            
            if ("text".equals(ty)) {
              val2 = " " + BaseNodeHelper.toXPathLiteral(val2);
            }
            
            if ("number".equals(ty)) {
              val2 = "number(" + val2 + ")";
            }
                        
            currPredict = cpath + " >= " + val1 + " and " + cpath + " <= " + val2; 
            
            filterString += (isFirst ? currPredict : (" and " + currPredict));
            isFirst = false;
            
          } else {            
            String opStr = getOpr(op);
            
            if (opStr == null) {
              sLog.warning("Unsupported operator " + op + " was encountered!");
              continue; //Skip this filter
            }
            
            currPredict = cpath + " " + 
                         opStr + val1;
            filterString += (isFirst ? currPredict : (" and " + currPredict));
            isFirst = false;
          }         
        }     
      }
    }
  
    // Brackets are added only when some part was produced, so an item with no usable filters
    // yields "".
    if (filterString.length() > 0) {
      filterString = "[" + filterString + "]";
    }
      
    return  filterString;
  }
}
