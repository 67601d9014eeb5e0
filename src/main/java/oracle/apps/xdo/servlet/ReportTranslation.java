package oracle.apps.xdo.servlet;

import java.util.Hashtable;

import oracle.apps.xdo.common.xliff.TransUnit;

/**
 * Represents a per locale translation object (XLIFF holder).
 */
public class ReportTranslation {
  /**
   * Maps a resname to its TransUnit. The constructor keeps the caller's table itself, so later
   * changes to it show here.
   */
  private Hashtable m_transUnitsTable;
  private long m_creationDate;

  /**
   * Creates a ReportTranslation instance.
   * @param translated The Hashtable that holds TransUnit objects.
   * @param creationDate The creation Date of this translation.
   */
  public ReportTranslation(Hashtable translated, long creationDate) {
    m_transUnitsTable = translated;
    m_creationDate = creationDate;
  }

  /**
   * Get the target value of a specific TransUnit.
   * @param resname The resname (id) of a TransUnit.
   * @return getTranslation The target value of a TransUnit or null if the
   * resname is null or there is no such TransUnit.
   */
  public String getTranslation(String resname) {
    // Hashtable rejects null keys, hence the null check before the lookup.
    if ((resname != null) && m_transUnitsTable.containsKey(resname)) {
      TransUnit unit = (TransUnit) m_transUnitsTable.get(resname);

      return unit.getTargetValue();
    } else {
      return null;
    }
  }

  /**
   * Return the creation date associated with this translation.
   * @return long Returns the creation date associated with this translation.
   */
  public long getCreationDate() {
    return m_creationDate;
  }
}
