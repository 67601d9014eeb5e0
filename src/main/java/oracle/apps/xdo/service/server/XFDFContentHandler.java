/*
 * SAX handler that collects field values from XFDF-style XML into mValues, mapping the name
 * attribute of each field element to a Vector holding the string contents of its value elements.
 * startElement records the field name and starts a new value, characters gathers text that may
 * arrive in several chunks, and endElement appends each finished value and stores the field's list
 * when the field closes. For example, <field name="a"><value>x</value><value>y</value></field>
 * yields a -> [x, y]; a later field with the same name replaces the earlier entry.
 */
package oracle.apps.xdo.service.server;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.apps.xdo.common.log.Logger;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class XFDFContentHandler extends HandlerBase 
{
    protected Hashtable mValues = new Hashtable();
    protected String mCurrentFieldName = null;
    /**
     * Text gathered since the latest value start; while it is null, the value is taken to be
     * empty.
     */
    protected StringBuffer mCurrentStrValue;
    protected Vector mCurrentFieldValue = null;
    
    public XFDFContentHandler()
    {
        mCurrentStrValue = null;
    }
    
    public Hashtable getValues()
    {
        return mValues;
    }

    
    /**
    * This method is part of the <code>HandlerBase</code> contract. It stores the
    * name of the current field and starts collecting a new value.
    */
   @Override
   public void startElement(String name, AttributeList atts) throws SAXException
   {
       if(name.equals("field"))
       {
           int attrLength = atts.getLength();
           for(int i=0; i<attrLength; i++)
           {
               String attr = atts.getName(i);
               if(attr != null && attr.equals("name"))
               {
                   // Only the first name attribute counts, because of the break.
                   mCurrentFieldName = atts.getValue(i);
                   break;
               }
           }
       }
       else if(name.equals("value"))
       {
           if(mCurrentFieldValue == null)
           {
               mCurrentFieldValue = new Vector(1);
           }
           // Resetting here drops any text gathered before the value opened, such as whitespace
           // between value elements.
           mCurrentStrValue = null;
       }
   }
   
   /**
    * <code>HandlerBase</code> contract. When a field ends, its collected
    * values are stored in the values Hashtable; when a value ends, it is
    * added to the values of the current field.
    */
   @Override
   public void endElement(String name) throws SAXException
   {
       if(name.equals("field"))
       {
           // A field without any value element never creates a list, so it is not stored at all.
           if(mCurrentFieldName != null && mCurrentFieldValue != null)
           {
               if(mCurrentFieldValue.isEmpty())
               {
                   mCurrentFieldValue.addElement("");
               }
               mValues.put(mCurrentFieldName, mCurrentFieldValue);
           }
           // Cleared after every field so that names and text do not carry over into the next one.
           mCurrentFieldName = null;
           mCurrentFieldValue = null;
           mCurrentStrValue = null;
       }
       else if(name.equals("value"))
       {
           // An empty value element adds "" rather than null.
           mCurrentFieldValue.addElement(mCurrentStrValue == null ? "" : mCurrentStrValue.toString());
       }
   }

   @Override
   public void characters(char[] ch, int start, int length) throws SAXException
   {
       if(mCurrentStrValue == null)
       {
           mCurrentStrValue = new StringBuffer(new String(ch, start, length));
       }
       else
       {
           mCurrentStrValue.append(new String(ch, start, length));
       }
   }
   
   /**
    * Manual driver: it parses a fixed local file with the JAXP SAX parser and logs every field and
    * its values.
    */
   public static void main(String[] args)
   {
       try 
       {
           XFDFContentHandler contentHandler = new XFDFContentHandler();
           InputStream inStream = new FileInputStream("F:\\work\\HelloWorld\\fp-test\\foobar.xfdf");
           SAXParser saxParser = SAXParserFactory.newInstance().newSAXParser();
           saxParser.parse(inStream, contentHandler);
           Hashtable values = contentHandler.getValues();
           Enumeration names = values.keys();
           while(names.hasMoreElements())
           {
               String fieldName = (String) names.nextElement();
               Vector fieldValue = (Vector) values.get(fieldName);
               Logger.log("Field: " + fieldName, 1);
               for(int i=0; i<fieldValue.size(); i++)
               {
                   Logger.log("\tValue:" + fieldValue.elementAt(i), 1);
               }
           }
       }
       catch(Exception e)
       {
           Logger.log(e);
       }

   }
}
