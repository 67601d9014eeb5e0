package oracle.apps.xdo.template.online.model.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class RepeaterHelper extends BaseNodeHelper
{
  /**
   * Five fixed slots cover repeat levels 0 to 4.
   */
  String[] mGroup       = 
  {
      "GRP_0", "GRP_1", "GRP_2", "GRP_3", "GRP_4"
  }
  ;
  String[] mContextPath = 
  {
    "", "", "", "", ""
  }
   ;
  boolean[] mGrouping   = 
  {
    true, true, true, true, true
  }
   ;

  List<String> mBindings = new ArrayList<String>();
  Map mVarPathMap = new HashMap();
  /**
   * -1 means no repeater context is open.
   */
  private int mLevel = -1;

  public RepeaterHelper( IResultNodeFactory foFactory)
  {       
    super( foFactory);
  }

  public int getHelperType()
  {
    return 180;
  }
  
  public int getCurrentLevel()
  {
    return mLevel;
  }

  public void decrementLevel()
  {
    mLevel--;
  }

  public String getCurrentRepeaterVariable()
  {
    // Out-of-range levels log and return null rather than throw.
    if ((mLevel < 0) || (mLevel > 4))
    {
      sLog.warning("Not supported for repeat level: " + mLevel);

      return null;
    }

    return mGroup[mLevel];
  }

  public String getCurrentContextPath()
  {
    if (mLevel < 0)
    {
      return null;
    }

    return mContextPath[mLevel];
  }

  public void addBinding(String bindingPath)
  {
    mBindings.add(bindingPath);
  }

  public String getLastBinding()
  {
    if (mBindings.size() == 0)
    {
      return null;
    }
    else
    {
      return mBindings.get(mBindings.size() - 1);
    }
  }

  public void setCurrentRepeaterContext(Element elem)
  {
    // The level advances before the slots are written, so a sixth nested context throws
    // ArrayIndexOutOfBoundsException.
    mLevel++;

    String grp = elem.getAttribute("group-by");
    String sel = elem.getAttribute("select");
    // A missing select is stored as a single space, not null.
    mContextPath[mLevel] = (sel == null) ? " " : sel;

    if ((grp == null) || (grp.length() == 0))
    {
      mGrouping[mLevel] = false;
    }
    else
    {
      mGrouping[mLevel] = true;

      // actual context path; variable selects are mapped back to their path
      if (sel.charAt(0) != '$')
      {
        // A plain path is recorded under this level's variable, e.g. "$GRP_1". A later repeater
        // selecting that variable, with or without a predicate after it (a page item's chosen
        // value), then gets the path back. An unknown variable yields null.
        mVarPathMap.put("$" + mGroup[mLevel], sel);
      }
      else
      {
        sel = (String) mVarPathMap.get(sel.replaceFirst("\\[.*", ""));
      }

      mContextPath[mLevel] = sel;
    }
  }

  public void setCurrentGrouping(int index, boolean isGrouping)
  {
    // Sets the level directly instead of advancing it.
    mLevel = index;
    mGrouping[mLevel] = isGrouping;
  }

  public boolean isCurrentGrouping()
  {
    if (mLevel < 0)
    {
      return false;
    }

    return mGrouping[mLevel];
  }

  public String makeContextPath(String fullPath)
  {
    String path = fullPath;

    // With context "/A/B" at level 1, "/A/B/C" becomes "$GRP_1/C". Paths not directly under the
    // context are returned unchanged.
    if ((fullPath != null) && (mLevel != -1))
    {
      int lastIndex = fullPath.lastIndexOf("/");

      // check prefix but attr. contains also col, resource in case crosstab
      String cxtPath = getCurrentContextPath();

      if ((cxtPath != null) && (lastIndex >= 0) &&
       mContextPath[mLevel].equals(fullPath.substring(0, lastIndex)))
      {
        path = "$" + mGroup[mLevel] + fullPath.substring(lastIndex);
      }
    }

    return path;
  }
}
