/*
 * Collects the columns of one template table, keyed by column index, and derives sort settings for
 * each column. Callers first register each column with addColumnSortInfo, which also counts
 * grouping (repeat-row) columns. They then call populateSortInfo, which fills four parallel lists
 * whose positions are column ranks. The get and add accessors and the range checks read those
 * lists, so they fail until populateSortInfo has run.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import oracle.apps.xdo.template.online.common.XDOLoggerManager;
import oracle.apps.xdo.template.online.model.dom.XDOBinding;
import oracle.apps.xdo.template.online.model.shared.XDOElement;

public class TableSortInfo {
    protected static Logger sLog
        = XDOLoggerManager.getLogger("oracle.apps.xdo.template.online.model.util");

    boolean bHasSortInfo = false;
    int mNumCols = 1;
    List mColIndexs;
    List mPriorities;
    List mDataTypes;
    List mSortOrders;
	List mFields;
    int mRepeatRowCnt = 0;

    /**
     * Maps column index to element; a TreeMap, so iteration runs in ascending column index.
     */
    TreeMap mSortInfoMap = new TreeMap();
    /**
     * Maps priority string to list position for sorted non-grouping columns; keys compare as
     * strings.
     */
    TreeMap mForEachSortMap = new TreeMap();

    public int repeatRowLevelCount() {
        return mRepeatRowCnt;
    }

    /**
     * Replaces the value at a list position; the lists exist only after populateSortInfo, and a
     * position outside their size throws IndexOutOfBoundsException.
     */
    public void addPriority(int colIndex, String priority) {
        mPriorities.set(colIndex, priority);
    }
    public String getPriority(int colIndex) {
        return (String) mPriorities.get(colIndex);
    }
    public void addDataType(int colIndex, String dataType) {
        mDataTypes.set(colIndex, dataType);
    }
    public String getDataType(int colIndex) {
        return (String) mDataTypes.get(colIndex);
    }
    public void addSortOrder(int colIndex, String dataType) {
        mSortOrders.set(colIndex, dataType);
    }
    public String getSortOrder(int colIndex) {
        return (String) mSortOrders.get(colIndex);
    }
    public void addField(int colIndex, String dataType) {
        mFields.set(colIndex, dataType);
    }
    public String getField(int colIndex) {
        return (String) mFields.get(colIndex);
    }

    /**
     * Registering the same index twice replaces the element, but the repeat-row count still rises
     * each time bReptRow is true.
     */
    public void addColumnSortInfo(int colIndex, XDOElement elem,
                                  boolean bReptRow) {
        mSortInfoMap.put(new Integer(colIndex), elem);
        if (bReptRow)
            ++mRepeatRowCnt;
    }

    /**
     * List positions are ranks, not column indexes: columns 0, 2 and 5 land at positions 0, 1 and
     * 2. Each call rebuilds the lists but adds to the existing for-each map.
     */
    public void populateSortInfo(Map<String, String> fieldTypes) {
        int cnt = 0;
        int size = mSortInfoMap.size();
        Iterator it = mSortInfoMap.entrySet().iterator();
        mPriorities = new ArrayList();
        mDataTypes = new ArrayList();
        mSortOrders = new ArrayList();
        mFields = new ArrayList();

        while (it.hasNext()) {
            Map.Entry ent = (Map.Entry)it.next();
            XDOElement elem = (XDOElement) ent.getValue();
            String nodeName = elem.getTagName();
            String sortOrder = elem.getAttribute("sortOrder");
            String select =
                (elem instanceof XDOBinding) ? elem.getAttribute("select") : elem.getText();

            mFields.add(select);
            // An unsorted column gets the marker "n" in the sort order, data type and priority
            // lists, which hasSortInfo(int, int) tests for.
            if (sortOrder == null || sortOrder.length() == 0) {
                mSortOrders.add("n");
                mDataTypes.add("n");
                mPriorities.add("n");
            } else {
                bHasSortInfo = true;
                mSortOrders.add(sortOrder);
                // Null when the field is absent from fieldTypes.
                String dataType = fieldTypes.get(select);
                mDataTypes.add(dataType);
                String priority = elem.getAttribute("sortPriority");
                // A sorted column without a priority gets the default 99999.
                if (priority == null || priority.length() == 0)
                    priority = "99999";
                mPriorities.add(priority);
                // Positions below mRepeatRowCnt are the grouping columns and stay out of the
                // for-each map; two columns with the same priority keep only the later position.
                if (cnt >= mRepeatRowCnt) {
                    mForEachSortMap.put(priority, new Integer(cnt));
                }
            }
            ++cnt;
        }


    }

    /**
     * Returns the same map as getForEachSortMap.
     */
    public Map getForEachSortIndexMap() {
        return mForEachSortMap;
    }
    public boolean hasSortInfo() {
        return bHasSortInfo;
    }
    /**
     * Checks list positions from startIndex inclusive to endIndex exclusive; an empty range
     * returns false.
     */
    public boolean hasSortInfo(int startIndex, int endIndex) {
        boolean needSort=false;
        for (int j=startIndex ; j<endIndex; j++) {
            if (!mSortOrders.get(j).equals("n")) {
                needSort = true;
                break;
            }
        }
        return needSort;
    }
    /**
     * Grouping columns occupy the first mRepeatRowCnt list positions.
     */
    boolean hasGroupSortInfo() {
        if (mRepeatRowCnt==0)
            return false;
        return hasSortInfo(0, mRepeatRowCnt);
    }
    /**
     * Covers every position after the grouping columns, up to the number of registered columns.
     */
    boolean hasNonGroupSortInfo() {
        return hasSortInfo(mRepeatRowCnt, mSortInfoMap.size());
    }

    public Map getForEachSortMap() {
        return mForEachSortMap;
    }

    /**
     * Logs each registered column's attributes in index order, then the grouping and total column
     * counts.
     */
    public void print() {

        Iterator it = mSortInfoMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry ent = (Map.Entry)it.next();
            XDOElement elem = (XDOElement) ent.getValue();
            String nodeName = elem.getTagName();
            String select =
                (elem instanceof XDOBinding) ? elem.getAttribute("select") : elem.getText();

            sLog.info("Col Index: "+ent.getKey()+"  Node: "+nodeName+"\n"+
                              "    "+select+"\n"+
                              "    sortPriority: "+elem.getAttribute("sortPriority")+
                              "    sortOrder: "+elem.getAttribute("sortOrder")+
                              "    sortType: "+elem.getAttribute("sortType"));
        }
        sLog.info("Grouping column counter: "+mRepeatRowCnt);
        sLog.info("Total column counter: "+mSortInfoMap.size());
    }

}
