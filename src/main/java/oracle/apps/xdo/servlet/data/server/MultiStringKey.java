package oracle.apps.xdo.servlet.data.server;

import java.util.Arrays;

/**
 * Data set key made of several strings (some may be null); equal when all parts are equal.
 */
public class MultiStringKey implements DataSetKey
{
  private final String[] m_parts;

  public MultiStringKey(String[] parts)
  {
    m_parts = parts;
  }

  public boolean equals(Object o)
  {
    return (o instanceof MultiStringKey) && Arrays.equals(m_parts, ((MultiStringKey) o).m_parts);
  }

  public int hashCode()
  {
    return Arrays.hashCode(m_parts);
  }

  public String toString()
  {
    return Arrays.asList(m_parts).toString();
  }
}
