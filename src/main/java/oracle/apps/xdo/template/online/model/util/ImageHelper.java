/*
 * Loads an image definition in two steps. The constructor copies each Property child's key and
 * value into a Properties map. process() then resolves the src property through the resource
 * handler, reads the resource's first line as the image type and the remaining lines as inner
 * text, and takes width and height from the mWidth and mHeight properties. The getters return null
 * until process() has run.
 */
package oracle.apps.xdo.template.online.model.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import oracle.apps.xdo.template.online.common.XDOModelException;
import oracle.apps.xdo.template.online.model.api.XDOReportResourceHandler;
import oracle.apps.xdo.template.online.model.dom.XDOImage;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

public class ImageHelper
{

  XDOImage mNode = null;
  private String mSrc;
  private String mWidth;
  private String mHeight;
  private String mImageType;
  private StringBuffer mInnerText = null;
  private XDOReportResourceHandler mResource;
  private Properties mProp;

  public ImageHelper(XDOImage node, XDOReportResourceHandler resource)
  {
    mNode = node;
    mResource = resource;

    // load and build properties
    mProp = new Properties();
    NodeList n = node.getChildrenByTagName("Property");

    // With no Property list the map stays empty, so process() later fails on the missing src.
    if (n == null)
      return;

    for (int i = 0; i < n.getLength(); i++)
    {
      XMLElement attr = (XMLElement) n.item(i);
      String key = attr.getAttribute("key");
      String value = attr.getAttribute("value");
      // A repeated key keeps the last value.
      mProp.put(key, value);
    }
  }

  public void process() throws IOException, XDOModelException
  {
    // make src
    mSrc = (String) mProp.get("src");

    if (mSrc == null)
    {
      throw new XDOModelException(
        "'src' key not found in xdo template file");
    }

    // Surrounding blanks are trimmed first, so a src made only of spaces is rejected.
    mSrc = mSrc.trim();

    if (mSrc.length() <= 0)
    {
      throw new XDOModelException(
        "invalid 'src' key in xdo template file");
    }

    InputStream in = mResource.getResource(mSrc);
    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
    try
    {
    // first line of the resource holds the image type
    mImageType = reader.readLine();

    // A blank first line counts as no type.
    if (mImageType != null && mImageType.trim().length() == 0)
    {
      mImageType = null;
    }

    if (mImageType == null)
    {
      throw new XDOModelException(
        "Internal error! image type undefined. ERR Code: TOMUIH01");
    }

    String s;

    while ((s = reader.readLine()) != null)
    {
      // Every line, the last one included, ends in CRLF: lines a and b give a\r\nb\r\n. With no
      // lines after the type, the text stays null.
      if (mInnerText == null)
      {
        mInnerText = new StringBuffer();
      }

      mInnerText.append(s);
      mInnerText.append("\r\n");
    }

    }
    finally
    {
    // clean up
    reader.close();
    // The finally block runs even when reading throws, so both streams are also closed on the
    // error path above.
    in.close();
    }

    mWidth = (String) mProp.get("mWidth");
    mHeight = (String) mProp.get("mHeight");

    // Empty width or height values become null, so callers see null both for an absent property
    // and for an empty one.
    if ("".equals(mWidth))
    {
      mWidth = null;
    }
    if ("".equals(mHeight))
    {
      mHeight = null;
    }
  }

  public String getHeight()
  {
    return mHeight;
  }

  public String getSrc()
  {
    return mSrc;
  }

  public String getWidth()
  {
    return mWidth;
  }

  public String getImageType()
  {
    return mImageType;
  }

  public String getInnerText()
  {
    return mInnerText == null ? null : mInnerText.toString();
  }
}
