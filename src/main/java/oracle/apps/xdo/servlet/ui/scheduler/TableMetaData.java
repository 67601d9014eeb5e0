package oracle.apps.xdo.servlet.ui.scheduler;

/**
 * Sizes of the data shown in a job or history table: the rows on this page and the rows in all.
 */
public class TableMetaData
{
  private int m_dataSize;
  private int m_maxDataSize;

  public TableMetaData()
  {
  }

  public void setDataSize(int dataSize)
  {
    m_dataSize = dataSize;
  }

  public void setMaxDataSize(int maxDataSize)
  {
    m_maxDataSize = maxDataSize;
  }

  public int getMaxDataSize()
  {
    return m_maxDataSize;
  }
}
