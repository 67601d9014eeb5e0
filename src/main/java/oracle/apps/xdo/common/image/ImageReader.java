package oracle.apps.xdo.common.image;

/**
 * Tells an image format from the first bytes of the file.
 */
public class ImageReader
{
  /**
   * @param header the first bytes of the image (the unread rest zero)
   * @return 0 JPEG, 1 GIF, 2 PNG, 3 BMP, 4 DIB, 5 PNM, -1 unknown, -2 when there is no header
   */
  public static int checkFormat(byte[] header)
  {
    if (header == null || header.length < 4) return -2;
    int b0 = header[0] & 0xff, b1 = header[1] & 0xff;
    if (b0 == 0xff && b1 == 0xd8) return 0;
    if (b0 == 'G' && b1 == 'I' && header[2] == 'F' && header[3] == '8') return 1;
    if (b0 == 0x89 && b1 == 'P' && header[2] == 'N' && header[3] == 'G') return 2;
    if (b0 == 'B' && b1 == 'M') return 3;
    if (b0 == 40 && b1 == 0 && header[2] == 0 && header[3] == 0) return 4;
    if (b0 == 'P' && b1 >= '1' && b1 <= '6') return 5;
    return -1;
  }
}
