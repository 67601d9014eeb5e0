/*
 * Persists per-user string settings as an XML document in a resource provider, under a path built
 * from the session user's name. loadProfile parses the stored file with a SAX handler into an
 * in-memory map. getValue and setValue load lazily on first use and then work on that map.
 * saveProfile serialises the map to XML, wrapping each key and value in CDATA, and writes it back.
 * It relies on a prior load having created the map, and it refuses to write when the last load
 * could not parse the stored file.
 */
package oracle.apps.xdo.servlet.resources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalUser;
import oracle.apps.xdo.servlet.security.XDOPrincipal;
import oracle.xml.parser.v2.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Very basic implementation for persisting profile based properties.
 *
 * At this point only string properties with string keys are supported.
 */
public class XdoProfileServiceImpl implements XdoProfileService
{
  private static final String XML_PROFILE_TAG = "xmlpProfile";
  private static final String XML_PROFILE_ENTRIES = "entries";
  private static final String XML_PROFILE_ENTRY = "entry";
  private static final String XML_PROFILE_KEY = "key";
  private static final String XML_PROFILE_VALUE = "value";
  /**
   * Keys and values are written inside CDATA sections, which this sequence ends, so setValue
   * rejects any key or value containing it.
   */
  private static final String RESERVE_VALUE = "]]" + ">"; // closes a CDATA section
  
  private ResourceProvider m_service = null;
  /**
   * Null until the first load; getValue and setValue trigger that load, and saveProfile serialises
   * whatever the map holds.
   */
  private Map<String,String> m_map = null;
  // true while the stored profile could not be read: it is then not overwritten
  private boolean m_loadFailed = false;
  
  /**
   * SAX handler for profile files.
   */
  private static class ProfileXmlHandler extends DefaultHandler
  {
    private Map<String,String> profile = null;
    /**
     * Holds element names from the root down to the current one; its top tells characters whether
     * text belongs to a key or a value.
     */
    private Stack<String> tagStack = null;
    private String currentKey = null;
    private String currentValue = null;
    
    private ProfileXmlHandler()
    {
      profile = new HashMap<String,String>();
      tagStack = new Stack<String>();
    }
    
    Map<String,String> getProfile()
    {
      return profile;
    }
    
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
      // SAX may deliver one text node, including a CDATA section, in several chunks, so text is
      // appended to the current key or value rather than replacing it; text in other elements,
      // such as whitespace between tags, is ignored.
      String localName = tagStack.peek();      
      if (XML_PROFILE_KEY.equals(localName))
      {
        currentKey = (currentKey == null) ? new String(ch, start, length) : currentKey + new String(ch, start, length);
      }
      else if (XML_PROFILE_VALUE.equals(localName))
      {
        currentValue = (currentValue == null) ? new String(ch, start, length) : currentValue + new String(ch, start, length);
      }
    }
    
    @Override
    public void startElement(String uri,
                            String localName,
                            String qName,
                            Attributes attributes) throws SAXException
    {
      tagStack.push(localName);
    }
  
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
      if (tagStack.peek().equals(localName))
      {
        tagStack.pop();
      }
      
      // A completed entry is stored with its key and value trimmed. An entry with no key is
      // dropped, one with no value gets "", and a repeated key keeps the last value read.
      if (XML_PROFILE_ENTRY.equals(localName))
      {
        if (currentKey == null) { return; }
        
        if (currentValue == null)
        {
          currentValue = "";
        }
        profile.put(currentKey.trim(), currentValue.trim());
        // Resetting both fields keeps one entry's text from being carried into the next.
        currentKey = null;
        currentValue = null;
      }
    }
  }
  
  /**
   * Constructs a new XdoProfileServiceImpl. 
   * The resource provider is used for storing the properties.
   */
  XdoProfileServiceImpl(ResourceProvider service)
  {
    m_service = service;
  }
  
  /**
   * Retrieves the path of the profile based on the session user.
   */
  private String getUserProfilePath()
  {
    XDOPrincipal user = (XDOPrincipal)GlobalUser.get();
    // A user named u1 gives "/~u1/" followed by PROFILE_FILENAME; with no session user, the empty
    // path means there is no profile to load or save.
    return (user == null) ? "" : "/~" + user.getName() + "/" + PROFILE_FILENAME;
  }
  
  public int loadProfile() throws IOException
  {
    String path = getUserProfilePath();
    // The map and flag are reset before any early return, so entries from an earlier load never
    // survive and callers always find a non-null map afterwards.
    m_map = new HashMap<String,String>();
    m_loadFailed = false;
    if (path == null || "".equals(path)) { return NO_PROFILE_FOUND; }
    
    Resource resource = m_service.getResource(path);
    if (resource == null) { return NO_PROFILE_FOUND; }
    
    // The flag stays true if parsing throws, which makes saveProfile refuse to overwrite the
    // unreadable stored profile; it is cleared only after a successful parse.
    m_loadFailed = true;
    _loadProfileXml(resource);
    m_loadFailed = false;
    return m_map.size();
  }
  
  private Map<String, String> _loadProfile(Resource resource) throws IOException
  {
    m_map = new HashMap<String,String>();
    
    InputStream inStream = resource.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
    try
    {
      String line = null;
      while((line = reader.readLine()) != null)
      {
        // Each line is split on "=": "a" or "a=" yield one part and store "a" with an empty value,
        // "a=b" stores a→b, and a line with more separators, such as "a=b=c", is skipped.
        String[] keyValuePair = line.split(KEY_VALUE_SEPARATOR);
        switch(keyValuePair.length)
        {
          case 1:
          {
            m_map.put(keyValuePair[0], "");
            break;
          }
          case 2:
          {
            m_map.put(keyValuePair[0], keyValuePair[1]);
            break;
          }
          default:
            break;
        }
      }
    }
    finally
    {
      inStream.close();
    }
    return m_map;
  }
  
  private Map<String, String> _loadProfileXml(Resource resource) throws IOException
  {
    m_map = new HashMap<String,String>();
    InputStream content = resource.getInputStream();
    ProfileXmlHandler handler = new ProfileXmlHandler();
    XMLReader parser = new SAXParser();
    parser.setContentHandler(handler);
    try
    {
      // A parse error is logged and rethrown as IOException, so loadProfile leaves m_loadFailed
      // set; the content stream is closed either way.
      parser.parse(new InputSource(content));
    }
    catch (SAXException e)
    {
      Logger.log(e, 4);
      throw new IOException(e.getClass() + ": " + e.getMessage());
    }
    finally
    {
      content.close();
    }
    // The handler's map replaces the empty one only after a full parse, so on failure m_map stays
    // empty rather than partly filled.
    m_map = handler.getProfile();
    return m_map;
  }
  
  /**
   * Builds the current m_map-state into inputstream.
   */
  private InputStream toInputStream()
  {
    StringBuilder builder = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n");
    
    builder.append("<").append(XML_PROFILE_TAG).append(">\n");
    builder.append("  <").append(XML_PROFILE_ENTRIES).append(">\n");
    
    Set<Map.Entry<String,String>> entrySet = m_map.entrySet();
    for (Map.Entry<String,String> entry : entrySet)
    {
      // Entries whose value is null are left out, so setValue(key, null) makes the key disappear
      // after the next save and load.
      if (entry.getValue() != null)
      {
        builder.append("    <").append(XML_PROFILE_ENTRY).append(">\n");
        // key-element
        builder.append("      <").append(XML_PROFILE_KEY).append(">");
        // CDATA lets keys and values hold markup characters such as < or & without escaping.
        builder.append("<![CDATA[");
        builder.append(entry.getKey());
        builder.append(RESERVE_VALUE);
        builder.append("</").append(XML_PROFILE_KEY).append(">\n");
        // value-element
        builder.append("      <").append(XML_PROFILE_VALUE).append(">");
        builder.append("<![CDATA[");
        builder.append(entry.getValue());
        builder.append(RESERVE_VALUE);
        builder.append("</").append(XML_PROFILE_VALUE).append(">\n");
        
        builder.append("    </").append(XML_PROFILE_ENTRY).append(">\n");
      }
    }
    
    builder.append("  </").append(XML_PROFILE_ENTRIES).append(">\n");
    builder.append("</").append(XML_PROFILE_TAG).append(">\n");
    
    try
    {
      return new ByteArrayInputStream(builder.toString().getBytes("UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      Logger.log(e, 4);
    }
    // Every JVM supports UTF-8, so this empty fallback is reached only if that encoding lookup
    // fails.
    return new ByteArrayInputStream("".getBytes());
  }
  
  private boolean _saveProfileXml(String absPath) throws IOException
  {
    InputStream content = toInputStream();
    return m_service.writeResource(absPath, content);
  }

  private boolean _saveProfile(String absPath) throws IOException
  {    
    StringBuilder builder = new StringBuilder();
    
    Set<Map.Entry<String,String>> entrySet = m_map.entrySet();
    for (Map.Entry<String,String> entry : entrySet)
    {
      if (entry.getValue() != null)
      {
        builder.append(entry.getKey()).append(KEY_VALUE_SEPARATOR).append(entry.getValue());
        builder.append("\n");
      }
    }
    
    byte[] bytes = builder.toString().getBytes("UTF-8");
    ByteArrayInputStream content = new ByteArrayInputStream(bytes);
    return m_service.writeResource(absPath, content);
  }
  
  public boolean saveProfile() throws IOException
  {
    String absPath = getUserProfilePath();
    // Returns false without writing when there is no session user or the last load failed; the map
    // must already exist from a load, because toInputStream reads it directly.
    if (absPath == null || "".equals(absPath) || m_loadFailed) { return false; }
    return _saveProfileXml(absPath);
  }

  public String getValue(String key)
  {
    // A failed load is only logged. The map still exists because loadProfile creates it before
    // reading, so an unknown key returns null instead of throwing.
    if (m_map == null)
    {
      try
      {
        loadProfile();
      }
      catch (IOException e)
      {
        Logger.log(e, 4);
      }
    }
    return m_map.get(key);
  }

  public void setValue(String key, String value)
  {
    if (m_map == null)
    {
      try
      {
        loadProfile();
      }
      catch (IOException e)
      {
        Logger.log(e, 4);
      }
    }
    // Validation runs after the lazy load. Key and value are trimmed, so setValue(" k ", " v ")
    // stores "k" → "v", matching the trimming applied when a profile is read back.
    if (key == null)
    {
      throw new NullPointerException("key is null");
    }
    if (key.contains(RESERVE_VALUE))
    {
      throw new IllegalArgumentException("Key: " + key + " contains reserved string: " + RESERVE_VALUE);
    }
    if (value != null && value.contains(RESERVE_VALUE))
    {
      throw new IllegalArgumentException("Value: " + value + " contains reserved string: " + RESERVE_VALUE);
    }
    
    key   = key.trim();
    value = (value == null) ? value : value.trim();
    
    m_map.put(key, value);
  }
}
