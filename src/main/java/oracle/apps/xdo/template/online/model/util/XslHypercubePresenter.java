package oracle.apps.xdo.template.online.model.util;

import oracle.apps.xdo.template.online.model.api.TagDef;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class deals with shared aspects of the presentation of a rendered hypercube
 * data source
 */
public abstract class XslHypercubePresenter extends XDOXslPresenter {
    /** 
     * cube information 
     */
    protected XslHypercubeModeler mCubeModeler = null;
    
    /**
     * Presenter Constructor
     */
    protected XslHypercubePresenter(XslHypercubeModeler modeler, XDOXslPresenter.XslContextType xslContext) {
        super(modeler, xslContext);

        // Kept as the cube modeler type for cube-specific calls such as getMeasureCount.
        mCubeModeler = modeler;

        // The counts are read once here; later changes in the modeler are not seen by this
        // presenter.
        mNumRowLevels = modeler.getRowLevelCount();
        mNumColLevels = modeler.getColLevelCount();
        mNumMeasures = modeler.getMeasureCount();
    }

    /**
     * After modelling is complete, this method actually spits out the xsl
     */
    public abstract XMLDocument generateXsl(String outputFile);
    
    /**
     * makes an xsl driver template matching the given node
     * <xsl:template match='...'>
     * @return reference to template
     */
    protected Element makeDriverTemplate(String matchName) {
        XMLDocument mXslDoc    = super.mXslDoc;
        XDOXslModeler mModeler = super.mModeler;
        
        Element tmp = mXslDoc.createElementNS("http://www.w3.org/1999/XSL/Transform", "xsl:template");
        tmp.setAttribute("match", matchName);
        
        // FO output simply appends the driver template at the end of the stylesheet.
        if (mModelContext.getRenderType() == TagDef.FO) {
            mXslRoot.appendChild(tmp);
            return tmp;
        }
        
        // in html scenario
        NodeList nl = ((XMLElement) mXslRoot).getChildrenByTagName("xsl:template");
        // Only the first xsl:template child is examined, and the new driver is always placed
        // before it.
        if (nl !=null && nl.getLength() > 0) {
            Element tmp1 = (Element)nl.item(0);
            String match = tmp1.getAttribute("match");    
            // If that first template matches "/", it loses its match and becomes the named
            // template crosstabModel with a ctxSet param, so the new driver does the matching.
            if (match !=null && match.equals("/")) {
                // turn the existing root template into a named one
                tmp1.removeAttributeNode(tmp1.getAttributeNode("match"));
                tmp1.setAttribute("name", "crosstabModel");
                Node v=tmp1.getFirstChild();
                tmp1.insertBefore(createParam("ctxSet"), v);
                // The ctxSet param goes in ahead of the first child, and a leading xsl:variable is
                // then removed, leaving the param in its place.
                if ("xsl:variable".equals(v.getNodeName())) {
                    ((XMLElement)tmp1).removeChild(v);
                }
            }
            // The driver goes before the existing first template.
            mXslRoot.insertBefore(tmp, tmp1);
        }
        else {
            mXslRoot.appendChild(tmp);
        }
        return tmp;
    }
    
    /**
     * Generates the nested for-each loops over the row levels
     * @param table the table element to which the table top-level template should be attached
     * @param numRowLevels the number of row levels
     * @return the template element representing the repeating row
     */
    protected Element attachForEachRepeatingRow(Element table, int numRowLevels) {
        Element row = createElement(TR);
        Element prevForEach = null;
        String sel = null;
        // Levels are built from the innermost outward, and each new for-each wraps the previous
        // one. Example with 3 levels: level 3 holds the row, level 2 holds level 3, and level 1
        // holds level 2 and is the one attached to the table.
        for (int i = numRowLevels; i > 0; i--) {
            // TagDef arrays are indexed up to numRowLevels, so they need at least numRowLevels+1
            // entries.
            String pos = TagDef.POS[i];   
            sel = TagDef.D[i];
            
            // Only the outermost level selects from the cube root variable; inner levels select
            // relative to the enclosing group node.
            if (i==1) {
                sel = "$" + TagDef.RCUBE[0] + "/" + TagDef.D[0] + "/" + TagDef.D[i];
            }
            Element forEach = createForEach(sel);
            forEach.appendChild(createVariable(pos, "position()"));
            forEach.appendChild(createVariable(TagDef.RCUBE[i], "."));
                
            if (i == numRowLevels) {
                forEach.appendChild(row);
            }    
            else {
                // Counts the leaf-level nodes under the current group, i.e. how many rows it
                // spans, and passes that to the level below as RS[i+1].
                String rs = "count(.//" +TagDef.D[numRowLevels]+ ")";
                // Shifts this level's position by the RP offset that generatePositionVariables
                // declares for level 1 and up.
                String posAggr =  "$" + pos + " + $" + TagDef.RP[i];
                // Level 1 indexes into the cube root; deeper levels index into the enclosing
                // level's RCUBE variable.
                String s = i==1?TagDef.RCUBE[0]+"/" + TagDef.D[0]:TagDef.RCUBE[i-1];
                String rt = "$" +  s + "/" + TagDef.D[i] + "[" + posAggr + "]";
                
                forEach.appendChild(createVariable(TagDef.RS[i+1], rs));
                forEach.appendChild(createVariable(TagDef.RT[i], rt));
                
                forEach.appendChild(prevForEach);
            }
            prevForEach = forEach;
        }
        
        // With zero row levels nothing is attached, and the returned row is not in the tree.
        if (prevForEach != null)
            table.appendChild(prevForEach);
        return row;
    }

    /**
     * Generates the decorator and position offset variables for each row or column level
     * @param tbl the element receiving the variables
     * @param lvlCnt the number of levels
     * @param isRow true for row levels, false for column levels
     */
    protected void generatePositionVariables(Element tbl, int lvlCnt, boolean isRow) {
        String ctxSet = isRow?TagDef.RCUBE[0]:TagDef.CCUBE[0];
        
        for (int i=0; i < lvlCnt; i++) {
            String decor = (isRow?TagDef.R_DECOR[i+1]:TagDef.C_DECOR[i+1]);
            
            String sect = isRow?"row-section":"col-section";
            // XPath positions start at 1, hence i+1.
            String decorPath = "$decoration/" + sect + "/decorator[" + (i+1) + "]";
            
            Element var=null;
            tbl.appendChild(createVariable(decor, decorPath));
            
            // Offsets exist only from the second level on; the first level gets just a decorator.
            if (i>0) {
                // position offset of this level
                String pos = isRow ? TagDef.RP[i] : TagDef.CP[i];
                var = createVariable(pos);
                Element callTemplate = createCallTemplate("makePositionOffset");
                var.appendChild(callTemplate);
                String nodeSet = null;
                String midStr1 = TagDef.D[1];
                if (lvlCnt>1) {
                    // Intermediate levels keep only nodes that have v children. Example for i=2:
                    // $ctxSet/D[0]/D[1][count(v)!=0]/D[2]; for i=1 it is $ctxSet/D[0]/D[1].
                    for(int k=1; k<i; k++) {
                        midStr1 += "[count(v)!=0]" + "/" + TagDef.D[k+1];
                    }
                }
                nodeSet = "$" + ctxSet+"/" + TagDef.D[0] + "/" + midStr1;
                callTemplate.appendChild(createWithParam("nodeSet", nodeSet));
                tbl.appendChild(var);
            }
        }
    }
    /**
     * Creates mig/majy page cell templates 
     * @param name the template name, indicating subsect
     * @param bSpanned true if this method concerns a majy/mig section 
     * @return the table template which makes one table cell
     */
    protected Element makeCellTemplate(String name, boolean bSpanned) {
        String fld = "field";
        String decor = "decorator";
        
        Element tmp = createTemplate(name);
        mXslRoot.appendChild(tmp);
        
        // cspan and rspan are declared for every cell template except makeCell.
        if (!"makeCell".equals(name)) {  
            tmp.appendChild(createParam("cspan")); 
            tmp.appendChild(createParam("rspan"));
        }
            
        tmp.appendChild(createParam("cls")); 
        tmp.appendChild(createParam(fld));        
        tmp.appendChild(createParam(decor)); 
        
        Element td = createElement(TD);
        tmp.appendChild(td);
        if (mXslContext==HTML) {
            td.appendChild(createAttribute("class", "$cls"));
        
            if (bSpanned ) {
                td.appendChild(createAttribute("colspan", "$cspan"));
                td.appendChild(createAttribute("rowspan", "$rspan"));
            }
        } else if ("makeCell".equals(name)) {
            // Make a simpler template, with fewer parameters.
            Element ctForCell = createCallTemplate("set-properties");
            ctForCell.appendChild(createWithParam("rset", "$cls"));
            td.appendChild(ctForCell);
        } else {
            // This call passes $rspan and $cspan, which exist only when the params were declared
            // above.
            Element ctForCell = createCallTemplate("set-spanned-cell-properties");
            ctForCell.appendChild(createWithParam("rset", "$cls"));
            ctForCell.appendChild(createWithParam("rspan", "$rspan"));
            ctForCell.appendChild(createWithParam("cspan", "$cspan"));
            
            td.appendChild(ctForCell);
        }

        // Now we make the body of the cell
        Element ct = createCallTemplate("applyDecoration");
        ct.appendChild(createWithParam(decor, "$" + decor));
        ct.appendChild(createWithParam(fld, "$" + fld));

        // The decorated body sits in its own block inside the cell.
        Element blk =  createElement(mDIV);
        blk.appendChild(ct);
        td.appendChild(blk);

        return tmp;
    }

    /**
     * Creates the template which renders one data cell from its argument set
     * @return the data cell template
     */
    protected Element makeDataCellTemplate() {
        String templateName = "makeDataCell";        
        Element tmp = createTemplate(templateName);
        
        // Field and spanned (cspan and rspan) settings are not needed
        tmp.appendChild(createParam("cls")); 
        tmp.appendChild(createParam("decorator"));
        tmp.appendChild(createParam("argv"));
        
        Element td = null;

        td = createElement(TD);
        tmp.appendChild(td);
        Element choose0 = createChoose();
            
        if (mXslContext!=HTML) { 
            Element ctForCell = createCallTemplate("set-properties"); 
            ctForCell.appendChild(createWithParam("rset", "$cls"));
            td.appendChild(ctForCell);
        } else {
            td.appendChild(createAttribute("class", "$cls"));
        }
        
        Element blk =  createElement(mDIV);
        td.appendChild(blk);
        
        blk.appendChild(choose0);
        // With no decorator the cell shows the raw argument count, so an empty argv prints 0 here.
        Element when0 = createWhen("count($decorator/node())!=0");
        choose0.appendChild(when0);
        
        Element ot0 = createOtherwise();
        ot0.appendChild(createValueOf("count($argv)"));
        choose0.appendChild(ot0);
        
        Element choose1 = createChoose();
        when0.appendChild(choose1);
        // This test must stay first, so that an empty argv under a decorator outputs nothing
        // instead of the 0 that sum would print.
        Element when10 = createWhen("count($argv)=0");
        Element when11 = createWhen("$decorator/func='sum'");
        when11.appendChild(makeCallTemplateForValueFormatting("sum($argv)"));
        Element when12 = createWhen("$decorator/func='count'");
        when12.appendChild(makeCallTemplateForValueFormatting("count($argv)"));
        // Any func other than sum, count, average, min or max falls back to count.
        Element ot1 = createOtherwise();
        ot1.appendChild(makeCallTemplateForValueFormatting("count($argv)"));
        choose1.appendChild(when10);
        choose1.appendChild(when11);
        choose1.appendChild(when12);
        for (String[] f : new String[][] {{"average", "avg"}, {"min", "min"}, {"max", "max"}}) {
          Element when1f = createWhen("$decorator/func='" + f[0] + "'");
          when1f.appendChild(makeCallTemplateForValueFormatting(f[1] + "($argv)"));
          choose1.appendChild(when1f);
        }
        choose1.appendChild(ot1);

        return tmp;
    }
    
    /**
     * Utility function to create a calltemplate for applying value formatting
     * @param sel Is the select for rendering the value. 
     *   
     * @return the call template
     */
    private Element makeCallTemplateForValueFormatting(String sel) {
        Element callTempForSum = createCallTemplate("applyValueFormatting");
        callTempForSum.appendChild(createWithParam("value", sel));
        callTempForSum.appendChild(createWithParam("decorator", "$decorator"));   
        
        return callTempForSum;
    }

    
    /**
     * Creates a template to apply value-formatting
     * @return the table template for applying value formatting to cell data
     */
    protected Element makeValueFormattingTemplate() {
        Element tmp = createTemplate("applyValueFormatting");
        
        tmp.appendChild(createParam("value"));
        tmp.appendChild(createParam("decorator"));     
        
        Element chooseElem = createChoose();
        tmp.appendChild(chooseElem);
        
        Element whenElem = createWhen("count($decorator/formatter/text())!=0");

        chooseElem.appendChild(whenElem);
        // The conditional format may add attributes, and XSLT accepts these only before the
        // element gets content, so the call comes before the value.
        whenElem.appendChild(makeCondFormatCall());
        
        String valSel;
         
        // HTML uses XPath format-number; other output uses the xdoxslt extension, which needs
        // $_XDOXSLTCTX in scope.
        if (this.mXslContext == HTML) {
            valSel = "format-number($value, $decorator/formatter)";
        } else {
            valSel = "xdoxslt:xdo_format_number($_XDOXSLTCTX, $value, $decorator/formatter)";
        }
        
        whenElem.appendChild(createValueOf(valSel));

        Element otherwiseElem = createOtherwise();
        chooseElem.appendChild(otherwiseElem);
        // Conditional formatting still applies to unformatted values, again ahead of the content.
        otherwiseElem.appendChild(makeCondFormatCall());
        otherwiseElem.appendChild(createValueOf("$value"));

        return tmp;
    }

    /**
     * Call the conditional formatting template
     * @return the conditional formatting call template
     */
    private Element makeCondFormatCall() {
        Element callTemp = createCallTemplate("conditionalFormatting");
        callTemp.appendChild(createWithParam("val", "$value"));
        String paramVal = "$decorator/conditionalFormatting/disjunction";
        callTemp.appendChild(createWithParam("condSet", paramVal));
        // initial disjunction index
        callTemp.appendChild(createWithParam("condId", "number(1)"));
        
        return callTemp;
    }

    /**
     * Creates a template to writes out the disjunctive condition statements. This is a recursive
     * template
     * @return the table template for applying formatting for the mig/majy decorator 
     */
    protected Element makeConditionalFormattingTemplate() {
        Element tmp = createTemplate("conditionalFormatting");
        
        tmp.appendChild(createParam("val"));
        tmp.appendChild(createParam("condSet"));
        tmp.appendChild(createParam("condId"));
                
        // Recursion stops once condId passes the number of disjunctions, so an empty condSet emits
        // nothing.
        Element ifTest = createIf("count($condSet) >= $condId");
        tmp.appendChild(ifTest);
        
        Element chooseElem = createChoose();
        ifTest.appendChild(chooseElem);
        
        // XPath binds "and" tighter than "or", so each op test pairs only with its own comparison.
        // LT and LE swap the operands, meaning val < value and val <= value.
        String whenPredict = "$condSet[$condId][@op='GT'] and $val > $condSet[$condId]/value " + 
        "or $condSet[$condId][@op='LT'] and $condSet[$condId]/value > $val " + 
        "or $condSet[$condId][@op='EQ'] and $val = $condSet[$condId]/value " +
        "or $condSet[$condId][@op='GE'] and $val >= $condSet[$condId]/value " + 
        "or $condSet[$condId][@op='LE'] and $condSet[$condId]/value >= $val";
        
        // BETWEEN is inclusive at both ends: value[1] <= val <= value[2].
        String whenBetweenPredict = "$condSet[$condId][@op='BETWEEN'] and $val >= $condSet[$condId]/value[1] " + 
        "and $condSet[$condId]/value[2] >= $val";
        
        Element whenElem = createWhen(whenPredict);
        Element whenBetweenElem = createWhen(whenBetweenPredict);
        
        chooseElem.appendChild(whenElem);
        chooseElem.appendChild(whenBetweenElem);
        
        // In HTML the style is an xsl:attribute on the enclosing element, so this must run before
        // that element gets any content.
        if (mXslContext == HTML) {
            whenElem.appendChild(createAttribute("style", "$condSet[$condId]/style"));
            whenBetweenElem.appendChild(createAttribute("style", "$condSet[$condId]/style"));
        } else {
            Element callTemp = createCallTemplate("set-properties");
            callTemp.appendChild(createWithParam("rset", "$condSet[$condId]"));
            whenElem.appendChild(callTemp);
            
            Element callTemp2 = createCallTemplate("set-properties");
            callTemp2.appendChild(createWithParam("rset", "$condSet[$condId]"));
            whenBetweenElem.appendChild(callTemp2);
        }
        
        // The first disjunction whose test holds wins; otherwise the template calls itself with
        // the next index. Example: with three disjunctions where only the second matches, the
        // second one's style applies and the third is never tested.
        Element otherwiseElem = createOtherwise();
        chooseElem.appendChild(otherwiseElem);
        Element callTemp = createCallTemplate("conditionalFormatting");
        callTemp.appendChild(createWithParam("val", "$val"));
        callTemp.appendChild(createWithParam("condSet", "$condSet"));
        callTemp.appendChild(createWithParam("condId", "1+$condId"));
        
        otherwiseElem.appendChild(callTemp);

        return tmp;
    }
    
    
    /**
     * Creates an xsl template for the summary measures. This could either be a
     * repeat-row (for subtotals) or attached to multiple 
     * row-spanned measure cells (grandtotals)
     * @return the summary measures template
     */
    protected Element makeSummaryMeasureTemplate(boolean isSubtotal) {
        int measureCnt = mCubeModeler.getMeasureCount();

        String tempName = isSubtotal?
            "makeSubtotalMeasureTemplate":
            "makeGrandtotalMeasureTemplate";
        
        Element tmp = createTemplate(tempName);
        // style<n> parameters to the template
        for (int i=1; i<=measureCnt; i++) {
            String styleName = "style" + i;
            tmp.appendChild(createParam(styleName));  
        }
        tmp.appendChild(createParam("measure"));
        tmp.appendChild(createParam("measureArgv"));
        
        for (int i=1; i<=measureCnt; i++) {
            Element ctmp = createCallTemplate("makeDataCell");
            
            String total = isSubtotal?"subtotal":"grandtotal";
            String styleVal = "$style" + i;
            // Non-HTML cells take the subtotal or grandtotal properties from that measure's own
            // decorator.
            String clsURI = mXslContext==HTML?styleVal:("$measure/decorator[" + i + "]/" + total);
            
            ctmp.appendChild(createWithParam("cls", clsURI));
            // With a single measure the whole decorator set is passed without an index.
            String measure_decor = measureCnt == 1?
                "$measure/decorator":
                "$measure/decorator[" + i + "]";
            ctmp.appendChild(createWithParam("decorator", measure_decor));

            ctmp.appendChild(createWithParam("argv", "$measureArgv/" + TagDef.M[i]));
            tmp.appendChild(ctmp);
        }
        
        return tmp;
    }

    /**
     * Creates measure label reusable xsl templates
     * Once for every cube's definition. uses the label decorators
     *   to render the headers
     * @return the measure labels template
     */
    protected Element createMeasureLabelTemplate() {
        String labelSet = "labelSet";
        String decor = "label-decorator";
        String decorParam = "labelDecor";
        // Shares the name measureLabelTemplate with makeMeasureLabelTemplate; XSLT rejects two
        // named templates with the same name at one import precedence.
        Element tmp = createTemplate("measureLabelTemplate");
        tmp.appendChild(createParam("label-decorator"));
        tmp.appendChild(createParam(labelSet));  
        tmp.appendChild(createParam(decorParam));  

        Element forEach = createXslElement("for-each");
        forEach.setAttribute("select", "$" + decor);

        Element ctmp = createCallTemplate("makeCell");
        forEach.appendChild(ctmp);

        // HTML takes the class from the cls attribute; other output passes the decorator node
        // itself as the property set.
        String clsID = mXslContext == HTML?"./@cls":".";
        ctmp.appendChild(createWithParam("cls", clsID));
        ctmp.appendChild(createWithParam("field", "./label"));
        ctmp.appendChild(createWithParam("decorator", "$" + decorParam));
        tmp.appendChild(forEach);
        
        return tmp;
    }

    /**
     * Creates measure label reusable xsl templates
     * Once for every cube's definition. uses $labelSet
     *   to render the headers
     * @return the measure labels template
     */
    protected Element makeMeasureLabelTemplate() {
        mCubeModeler.getMeasureCount();
        Element tmp = createTemplate("measureLabelTemplate");
        String labelSet = "labelSet";
        String decor = "label-decorator";
        String decorParam = "labelDecor";
        tmp.appendChild(createParam(decor));
        tmp.appendChild(createParam(labelSet));  
        tmp.appendChild(createParam(decorParam));
        
        Element forEach = createXslElement("for-each");
        // Unlike createMeasureLabelTemplate, this loops over the label set, and every cell gets
        // the same label-decorator class.
        forEach.setAttribute("select", "$" + labelSet);
        Element ctmp = createCallTemplate("makeCell");
        forEach.appendChild(ctmp);
        
        ctmp.appendChild(createWithParam("cls", "$" + decor));
        ctmp.appendChild(createWithParam("field", "label"));
        ctmp.appendChild(createWithParam("decorator", "$" + decorParam));

        tmp.appendChild(forEach);
        
        return tmp;
    }

    /**
     * Creates an empty template for the summary only measures
     * @return the summary only measures template
     */
    protected Element makeTotalMeasureTemplate() {
        mCubeModeler.getMeasureCount();
        // Has the same name as createMeasureTemplate(true), so only one of them should be emitted.
        Element tmp = createTemplate("totalMeasureTemplate");
        return tmp;
        
    }
            
    /**
     * Creates an xsl template for the measures 
     * attached to each cube cell
     * @return the measures template
     */
    protected Element makeMeasureTemplate() {
        Element tmp = createTemplate("makeMeasureTemplate");
        
        // measure parameter to the template
        tmp.appendChild(createParam("measure"));
        tmp.appendChild(createParam("measureArgv"));

        int measureCnt = mCubeModeler.getMeasureCount();
        // Measures are numbered from 1 to match XPath positions and M[i].
        for (int i=1; i<=measureCnt; i++) {
            Element ctmp = createCallTemplate("makeDataCell");
            // HTML uses the measure's MCREF class; other output uses the decorator's tile
            // properties.
            String clsURI = mXslContext==HTML?TagDef.MCREF[i]:("$measure/decorator[" + i + "]/tile");
            
            ctmp.appendChild(createWithParam("cls", clsURI));
            String measure_decor = measureCnt == 1?
                "$measure/decorator":
                "$measure/decorator[" + i + "]";

            ctmp.appendChild(createWithParam("decorator", measure_decor));
            ctmp.appendChild(createWithParam("argv", "$measureArgv/" + TagDef.M[i]));
            tmp.appendChild(ctmp);
        }
        
        return tmp;
    }

    /**
     * Creates a template looping over the measure decorators and
     * rendering one data cell per measure
     * @return the measure template
     */
    protected Element createMeasureTemplate(boolean forSummary) {
        String tmpName = forSummary?"totalMeasureTemplate":"measureTemplate";
        Element tmp = createTemplate(tmpName);
        tmp.appendChild(createParam("measure-decorator"));
        tmp.appendChild(createParam("measure"));
        tmp.appendChild(createParam("measureArgv"));
        Element forEach = createXslElement("for-each");
        
        String loopOver = "$measure-decorator";
        // a row without a value of the measure (an empty m) is left out, as sum, avg, min and max take numbers
        String predict = "[$index][. != '']";
        forEach.setAttribute("select", loopOver);      
        tmp.appendChild(forEach);
        
        // The position is captured in a variable because inside a predicate, position() refers to
        // the predicate's node set, not the loop.
        forEach.appendChild(createXslVariable("index", "position()"));
                
        Element ctmp = createCallTemplate("makeDataCell");
        forEach.appendChild(ctmp);
        
        String clsURI = mXslContext == HTML ? "./@cls" : ".";
            
        ctmp.appendChild(createWithParam("cls", clsURI));
        ctmp.appendChild(createWithParam("decorator", "$measure/decorator[$index]"));
        // The n-th argument set under M[0] belongs to the n-th decorator of the loop.
        ctmp.appendChild(createWithParam("argv", "$measureArgv/" + TagDef.M[0] + predict));
        
        return tmp;
    }
}
