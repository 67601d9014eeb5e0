/*
 * Base report context that builds the parameter map from defaults plus caller overrides and
 * derives the numeric indentation from it.
 */
package oracle.apps.xdo.template.online.model.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.apps.xdo.template.online.model.api.XDOReportContext;

public abstract class XDOAbstractContext
    implements XDOReportContext, Serializable {
    protected Map<XDOReportContext.ParamKey, String> mParamMap;
    String mDataSourceName;
    String mReportInstanceId;
    String mDefaultIndent = "1";
    int mIndent=1;
    String mIndentStr = String.valueOf(mIndent);

    protected int mSrcType;

    /**
     * Parameters are layered: DEFAULT_PARAMS first, then INDENTATION set to "1", then every entry
     * of params, so caller values win. Example: params with INDENTATION "4" gives map value "4"
     * and mIndent 4, while a missing or empty value leaves "1". A non-numeric value makes the
     * Integer constructor throw NumberFormatException.
     */
    protected XDOAbstractContext(String name,
                              Map<XDOReportContext.ParamKey, String> params, int srcType) {

        mParamMap = new HashMap<>();

        // start from the default parameters
        for (Map.Entry<String, String> ent : DEFAULT_PARAMS.entrySet()) {
            XDOReportContext.ParamKey k = new XDOReportContext.ParamKey(ent.getKey());
            mParamMap.put(k, ent.getValue());
        }

        // default indentation
        mParamMap.put(XDOReportContext.INDENTATION, mIndentStr);

        mSrcType = srcType;
        mIndentStr = "1";

        if (params!=null) {
            mParamMap.putAll(params);
            String indStr = params.get(XDOReportContext.INDENTATION);
            if (indStr!=null && indStr.length()>0)
                mIndentStr = indStr;
        }
        Integer v = new Integer(mIndentStr);
        mIndent = v.intValue();

        mReportInstanceId = name;

    }

    public Map getParameterMap() {
        return mParamMap;
    }

    /**
     * Changes only the int; the INDENTATION entry in the parameter map keeps its earlier value.
     */
    public void setIndent(int indent) {
        mIndent = indent;
    }

    public int getIndent() {
        return mIndent;
    }

    public String getReportInstanceId() {
        return mReportInstanceId;
    }

}
