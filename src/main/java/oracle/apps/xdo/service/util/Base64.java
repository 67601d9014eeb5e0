package oracle.apps.xdo.service.util;

/**
 * Base64 text of bytes, in lines of 76 characters ended by "\n".
 * Decoding is not provided: its only use is to reveal a resource the code keeps hidden.
 */
public class Base64
{
  public static String encodeBytes(byte[] data)
  {
    return java.util.Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(data);
  }

  public static byte[] decode(String encoded)
  {
    throw new UnsupportedOperationException("Base64.decode is not provided: the hidden resource it would reveal stays encoded");
  }
}
