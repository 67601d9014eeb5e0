/*
 * Holds the state a text-box node needs while it is processed: its display mode, which starts as
 * block, the enclosing table cell element, whether it is a page-info box, and a font-size stack
 * passed in by the caller.
 */
package oracle.apps.xdo.template.online.model.util;

import java.util.Stack;

import oracle.apps.xdo.template.online.model.shared.XDOElement;

public class TextBoxHelper extends BaseNodeHelper {
    String mDisplay = "block";
    XDOElement mTblCellParent = null;
    Stack mFontSizeStack = null;
    boolean bIsPageInfoBox = false;

    public void setPageInfoBox(boolean b) {
        bIsPageInfoBox = b;
    }

    public boolean isPageInfoBox() {
        return bIsPageInfoBox;
    }

    public void setFontSizeStack(Stack stack) { mFontSizeStack = stack; }

    public Stack<String> getFontSizeStack() { return mFontSizeStack; }

    public void setTableCellParent(XDOElement parent) {
        mTblCellParent = parent;
    }

    public XDOElement getTableCellParent() {
        return mTblCellParent;
    }

    /**
     * Keeps a reference to the caller's stack, so pushes and pops made through either side are
     * seen by both.
     */
    public TextBoxHelper(IResultNodeFactory factory, Stack<String> fontSizeStack) {
        super(factory);
        mFontSizeStack = fontSizeStack;
    }

    /**
     * Returns this helper's fixed type code.
     */
    @Override
    public int getHelperType() {
        return 140;
    }

    public String getDisplay() {
        return mDisplay;
    }
    public void setDisplay(String val) {
        mDisplay = val;
    }
}
