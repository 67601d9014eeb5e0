/*
 * Maps data type names from configuration onto int codes, with one table of "xdo:" names and a
 * second of "xsd:" names for version 1.1. Both lookups return the same codes, so callers can
 * switch on them whichever naming was used.
 */
package oracle.apps.xdo.servlet.data;

import oracle.apps.xdo.common.log.Logger;

/**
 * This manages some of the different types of data.
 *
 */
public class DataTypes
{

  /**
   * No name in either lookup below maps to CLOB or VALUESET, so neither method ever returns those
   * two codes.
   */
  public final static int BOOLEAN = 10;
  public final static int DATE = 11;
  public final static int FLOAT = 20;
  public final static int INTEGER = 21;
  public final static int MAP = 22;
  public final static int STRING = 30;
  public final static int XML = 31;
  public final static int STRINGARRAY = 32;
  public final static int CLOB = 33;
  public final static int VALUESET = 40;

  // for the datatypes
  private final static String s_BOOLEAN = "xdo:BOOLEAN";
  private final static String s_DATE = "xdo:DATE";
  private final static String s_FLOAT = "xdo:FLOAT";
  private final static String s_INTEGER = "xdo:INTEGER";
  private final static String s_MAP = "xdo:MAP";
  private final static String s_STRING = "xdo:STRING";
  private final static String s_XML = "xdo:XML";
  private final static String s_STRINGARRAY = "xdo:STRINGARRAY";

  // for version 1.1
  private final static String s_BOOLEAN11 = "xsd:boolean";
  private final static String s_DATE11 = "xsd:date";
  private final static String s_FLOAT11 = "xsd:float";
  private final static String s_INTEGER11 = "xsd:integer";
  private final static String s_STRING11 = "xsd:string";
  private final static String s_STRINGARRAY11 = "xsd:stringarray";                                 
                                                                   
  
  /**
   * Names are compared exactly and case-sensitively, so "xdo:string" is unsupported and null also
   * falls through. Unknown names are logged and yield -1, which matches no constant.
   */
  public static int getType(String type) {
    // basic datatype
    if(s_STRING.equals(type))
      return STRING;

    if(s_XML.equals(type))
      return XML;

    if(s_STRINGARRAY.equals(type))
      return STRINGARRAY;

    if(s_MAP.equals(type))
      return MAP;
    
    if(s_INTEGER.equals(type))
      return INTEGER;

    if(s_BOOLEAN.equals(type))
      return BOOLEAN;

    if(s_DATE.equals(type))
      return DATE;

    if(s_FLOAT.equals(type))
      return FLOAT;

    Logger.log("Unsupported data type:"+type, 4);

    return -1;
  }

  /**
   * Same lookup for the "xsd:" names; there is no xsd name for MAP or XML, so those codes come
   * only from getType.
   */
  public static int getV11Type(String type) {
    // basic datatype
    if(s_STRING11.equals(type))
      return STRING;

    if(s_STRINGARRAY11.equals(type))
      return STRINGARRAY;

    if(s_INTEGER11.equals(type))
      return INTEGER;

    if(s_BOOLEAN11.equals(type))
      return BOOLEAN;

    if(s_DATE11.equals(type))
      return DATE;

    if(s_FLOAT11.equals(type))
      return FLOAT;

    Logger.log("Unsupported data type:"+type, 4);

    return -1;
      
  }
}
