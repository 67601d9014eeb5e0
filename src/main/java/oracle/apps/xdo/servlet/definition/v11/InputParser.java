/*
 * Handles an input element nested in a parameter. On the start tag it collects the label, size,
 * multiple and refreshParameters attributes. On the end tag it adds a text input parameter
 * definition and its default bound value to the report context. The constructor array carries the
 * name, default value, data type and visible flag from the enclosing parameter, and any child
 * element is rejected.
 */
package oracle.apps.xdo.servlet.definition.v11;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.Report;
import oracle.apps.xdo.servlet.TextInputParameterDefinition;
import oracle.apps.xdo.servlet.data.bind.ReportParameterBoundValue;
import oracle.apps.xdo.servlet.definition.DefinitionParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InputParser extends ReportParser {

    private String m_label;
    private String m_size;
    private String m_isMultiple;
    /**
     * The array holds the name at index 0, the default value at 1, the data type at 2 and the
     * visible flag at 3, matching the array that ParameterParser passes in.
     */
    private String[] m_attrs;
    private String m_submit;
    private String m_submitOnChange;

    public InputParser(String[] properties) {
        m_attrs = properties;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes, Report r) throws SAXException {
        if ("input".equals(localName))
           {
                   m_label = getAttrValue("label", attributes);
                   m_size = getAttrValue("size", attributes);
                   m_isMultiple = getAttrValue("multiple", attributes);  
                   // refreshParameters is lowercased and later parsed as the submit-on-change
                   // flag; when it is absent, that setting of the definition is left unchanged.
                   m_submit = getAttrValue("refreshParameters",attributes);
                   if(m_submit != null) {
                       m_submitOnChange = m_submit.toLowerCase();
                   }
           } 
          
    }

    @Override
    public DefinitionParser startChild(String uri, String localName, String qName,
                                       Attributes attributes,
                                       Report r) throws SAXException {
        throw new SAXException("Unexpected element: " + localName);
    }



    @Override
    public void endElement(String uri, String localName, String qName,
                           Report r) throws SAXException {
        if ("input".equals(localName))
			{
				try {
						// Any failure is wrapped in a SAXException so that the parse stops.
						createInputParameter(r, m_attrs, m_label, m_size);
				} catch (Exception e) {
						throw new SAXException(e);
				}
			}
    }

    public void createInputParameter(Report r, String[] attrs, 
                                   String label, String size) {
	TextInputParameterDefinition tp = new TextInputParameterDefinition();
        tp.setLabel(label);
        tp.setName(attrs[0]);
        if (attrs[2] != null){
            tp.setType(attrs[2]);
        }
        if (attrs[3] != null){
            tp.setVisible(Boolean.valueOf(attrs[3]));
        }
        if(size != null){
            try {
                   tp.setSize(Integer.parseInt(size));
            } catch (NumberFormatException nfe) {
                Logger.log(nfe,4);
            }
        }
        // csv stays false unless multiple is "true", and its value chooses the form of the bound
        // value below.
        boolean csv = false;
        if (m_isMultiple != null){
             csv = Boolean.valueOf(m_isMultiple).booleanValue();
             tp.setMultiple( csv);
        }
        boolean isRefresh = false;
        
        if(m_submitOnChange != null) {
           isRefresh = Boolean.valueOf(m_submitOnChange).booleanValue();
           tp.setSubmitOnChange(isRefresh);
        }
        
        r.getReportContext().addParameterDefinition(tp);
	// The three-argument form with the multi-value flag is used only when multiple is true.
	ReportParameterBoundValue bv = csv ? 
        new ReportParameterBoundValue(attrs[0], attrs[1], csv): 
        new ReportParameterBoundValue(attrs[0], attrs[1]);
        r.getReportContext().setBoundValue(attrs[0], bv);
    }

}
