/*
 * An ArrayList carrying a max data size setting, -1 until set; the list itself does not enforce
 * it.
 */
package oracle.apps.xdo.servlet.scheduler;

import java.util.ArrayList;

public class DataList extends ArrayList {

  private int mMaxDataSize = -1;

  public DataList() {
    super();
  }

  public int getMaxDataSize() {
    return mMaxDataSize;
  }

  public void setMaxDataSize(int pMaxDataSize) {
    this.mMaxDataSize = pMaxDataSize;
  }
}
