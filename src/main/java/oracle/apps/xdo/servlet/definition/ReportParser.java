package oracle.apps.xdo.servlet.definition;

import java.util.Stack;

import oracle.apps.xdo.servlet.Report;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The base parser for Report version 1.0
 * This is the super class for all report sub-elements.
 */
public class ReportParser implements DefinitionParser {

	// Namespaces Tags
	public static final String NAMESPACE_URI = "http://xmlns.oracle.com/xdo/servlet";
	/**
	 * Same value as NAMESPACE_URI, so a check against either constant accepts the same documents.
	 */
	public static final String NAMESPACE_URI_XDO = "http://xmlns.oracle.com/xdo/servlet";
	public static final String NAMESPACE_URI_XAPI = "http://xmlns.oracle.com/oxp/xapi/";

	// Report Model Tags

	public static final String ELEM_REPORT = "report";
	public static final String ELEM_DESCRIPTION = "description";
	public static final String ELEM_TYPE = "type";
	public static final String ELEM_VARIABLE = "variable";
	public static final String ELEM_DATASETS = "dataSets";
	public static final String ELEM_DATASET = "dataSet";
	public static final String ELEM_DATASOURCEREF = "dataSourceRef";
	public static final String ELEM_REFNAME = "refName";
	public static final String ELEM_PROCESS = "process";
	public static final String ELEM_PROCESSOMMAND = "processCommand";
	public static final String ELEM_QUERY = "query";
	public static final String ELEM_QUERYCOMMAND = "queryCommand";
	public static final String ELEM_SERIALIZE = "serialize";
	public static final String ELEM_REPORTPARAMETERS = "reportParameters";
	public static final String ELEM_CHOOSE = "choose";
	public static final String ELEM_WHEN = "when";
	public static final String ELEM_OTHERWISE = "otherwise";
	public static final String ELEM_FOREACH = "forEach";
	public static final String ELEM_RENDERER = "renderer";
	public static final String ELEM_LAYOUT = "layOut";
	public static final String ELEM_REPORTPARAMETER = "reportParameter";
	public static final String ELEM_SELECT = "select";
	public static final String ELEM_SELECT1 = "select1";
	public static final String ELEM_INPUT = "input";
	public static final String ELEM_CHOICES = "choices";
	public static final String ELEM_ITEM = "item";
	public static final String ELEM_VALUE = "value";
	public static final String ELEM_REQUEST = "request";
	public static final String ELEM_TEMPLATE = "template";
	public static final String ELEM_DOCUMENT = "document";
	public static final String ELEM_MERGE = "merge";
	public static final String ELEM_NODELIST = "nodeList";
	public static final String ELEM_DATA = "data";
	public static final String ELEM_TEMPLATES = "templates";
	public static final String ELEM_PROPERTY = "property";

	// dataSet

	public static final String ELEM_SQLQUERY = "sqlQuery";
	public static final String ELEM_PLSQLQUERY = "plsqlQuery";
	public static final String ELEM_ADVANCEDQUERY = "advancedQuery";
	public static final String ELEM_DATATEMPLATE = "dataTemplate";

	public static final String ELEM_OUTPUT = "output";
	public static final String ELEM_SQL = "sql";
	public static final String ELEM_PLSQL = "plsql";

	// dataSource
	public static final String ELEM_HTTP = "http";
	public static final String ELEM_WEBSERVICE = "webService";
	public static final String ELEM_WSDL = "wsdl";

	//General attributes
	public static final String ATTR_SECURITYMODEL = "securityModel";
	public static final String ATTR_PERMISSION = "permission";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_VALUE = "value";
	public static final String ATTR_CACHE = "cache";
	public static final String ATTR_TIMEOUT = "timeout";

	//Variables
	public static final String ATTR_DEFAULTVALUE = "defaultValue";

	//Report type
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_TEST = "test";

	//dataSet
	public static final String ATTR_BIND = "bind";
	public static final String ATTR_LOCATION = "location";
	public static final String ATTR_OUTPUTTYPE = "output-type";

	//Renderer
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_COLUMNS = "columns";
	public static final String ATTR_LOGO = "logo";
	public static final String ATTR_TOPFRAMEHEIGHT = "topFrameHeight";
	public static final String ATTR_TARGET = "target";
	public static final String ATTR_SUBMITONCHANGE = "submitOnChange";

	//Report parameters
	public static final String ATTR_SCOPE = "scope";
	public static final String ATTR_LABEL = "label";
	public static final String ATTR_SELECT = "select";
	public static final String ATTR_LOCALE = "locale";

	//Template access
	public static final String ATTR_URL = "url";
	public static final String ATTR_ISDEFAULT = "isDefault";

	//SQL queries
	public static final String ATTR_DATASOURCEREF = "dataSourceRef";
	public static final String ATTR_DATATYPE = "dataType";
	public static final String ATTR_POSITION = "position";

	// HTTP data source
	public static final String ATTR_METHOD = "method";
	// WebService
	public static final String ATTR_REALM = "realm";
	public static final String ATTR_OPERATION = "operation";
	public static final String ATTR_MULTIPLE = "multiple";
	public static final String ATTR_ALL = "all";

	// Formats
	public static final String ATTR_FORMAT = "format";
	public static final String ATTR_OUTPUTFORMAT = "outputFormat";

	// Definition Model Tags

	// datasources

	public static final String ELEM_DATASOURCES = "dataSources";
	public static final String ELEM_DATASOURCE = "dataSource";

	public static final String ELEM_CONNECTION = "connection";
	public static final String ELEM_CONNECTIONTYPE = "connectionType";
	public static final String ELEM_URL = "url";
	public static final String ELEM_USERNAME = "username";
	public static final String ELEM_PASSWORD = "password";
	public static final String ELEM_DRIVER = "driver";
	public static final String ELEM_JNDINAME = "jndiName";

	public static final String ELEM_SECURITY = "security";
	public static final String ELEM_MODEL = "model";
	public static final String ELEM_PERMISSIONS = "permissions";
	public static final String ELEM_PERMISSION = "permission";
	public static final String ELEM_ALLOW = "allow";
	public static final String ELEM_DENY = "deny";
	public static final String ELEM_USER = "user";
	public static final String ELEM_GROUP = "group";
	public static final String ELEM_INCLUDE = "include";
	public static final String ELEM_ROLES = "roles";
	public static final String ELEM_ROLE = "role";
	public static final String ELEM_USERMEMBER = "userMember";
	public static final String ELEM_GROUPMEMBER = "groupMember";
	public static final String ELEM_AUTHENTICATION = "authentication";
	public static final String ELEM_SCHEME = "scheme";

	public static final String ATTR_ROLENAME = "roleName";
	public static final String ATTR_USERNAME = "username";
	public static final String ATTR_PASSWORD = "password";
	public static final String ATTR_MASKEDPASSWORD = "maskedPassword";

	/**
	 * One entry per open element this parser receives, pushed in startElement and popped in
	 * endElement; characters() reads the top to know which element the text belongs to.
	 */
	protected Stack m_localNameStack;
	protected Stack m_namespaceURIStack;
	protected Stack m_qNameStack;

	/**
	 * SAX may deliver one text node in several characters() calls, so text is collected here and
	 * only stored when the report element closes.
	 */
	private StringBuffer m_desc = new StringBuffer();
	private StringBuffer m_reportType = new StringBuffer();

	/** Constructor
	 */
	public ReportParser() {
		m_localNameStack = new Stack();
		m_namespaceURIStack = new Stack();
		m_qNameStack = new Stack();
	}

	/** Process character data
	 * @param ch array of characters in SAX format
	 * @param start where to start in the array
	 * @param length how many positions have to be extracted
	 * @param bv Report instance associated to this object
	 * @throws SAXException for any parsing error
	 */
	public void characters(char[] ch, int start, int length, Report bv)
			throws SAXException {
		// Text arriving while no element is open sees a null name and is ignored.
		String localName = m_localNameStack.isEmpty() ? null : (String) m_localNameStack.peek();
		/* Copy characters from ch to bv according to structure of report */
		if(ELEM_DESCRIPTION.equals(localName)) {
			// Every description element handled by this parser appends to the same buffer, so two
			// of them are joined into one text.
			m_desc.append(new String(ch,start,length));
		} else if(ELEM_TYPE.equals(localName)) {           
			m_reportType.append(new String(ch,start,length));
		}
	}

	/** Handles the openning of an element
	 * @param uri The Namespace URI (if any) of the element
	 * @param localName The local name
	 * @param qName The qualified name
	 * @param attrs The set of element attributes
	 * @param bv Report instance associated to this object
	 * @throws SAXException for any parsing error
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attrs, Report bv)
			throws SAXException {
		// The element's own startElement also arrives here when startChild returned this, so
		// nested elements handled in place are tracked too.
		m_localNameStack.push(localName);
		m_namespaceURIStack.push(uri);
		m_qNameStack.push(qName);
	}

	/** Returns the parser to be used for processing an element encloused in the current one
	 * @param uri The Namespace URI (if any) of the child element
	 * @param localName The child local name
	 * @param qName The qualified name
	 * @param attrs The set of attributes defined on the child
	 * @param bv Report instance associated to this object
	 * @return a DefinitionParser instance, this instance if it continues handling the child
	 * @throws SAXException for any parsing error
	 */
	public DefinitionParser startChild(String uri, String localName,
			String qName, Attributes attrs, Report bv)
			throws SAXException {
		// Only report and reportParameters must be in NAMESPACE_URI; the other names match in any
		// namespace.
		if(ELEM_REPORT.equals(localName) && NAMESPACE_URI.equals(uri)) {
			return this;
		}
		else if(ELEM_DESCRIPTION.equals(localName)) {
			return this;
		}
		else if(ELEM_TYPE.equals(localName)){
			return this;
		}
		else if(ELEM_VARIABLE.equals(localName)) {
			return new VariableParser();
		}
		else if(ELEM_DATASET.equals(localName)) {
			return new DataSetParser();
		}
		else if(ELEM_RENDERER.equals(localName)) {
			// renderer and layOut both go to a fresh LayoutParser.
			return new LayoutParser();
		}
		else if(ELEM_REPORTPARAMETERS.equals(localName) && NAMESPACE_URI.equals(uri)) {
			return new ParameterParser();
		}
		else if(ELEM_DATASETS.equals(localName)) {
			// dataSets is only a container; its dataSet children come back here and get their own
			// DataSetParser.
			return this;
		}
		else if(ELEM_LAYOUT.equals(localName)) {
			return new LayoutParser();
		} else {
			// Any element not listed stops the parse, so a new child element must be added to this
			// chain.
			throw new SAXException("Unexpected element: "+localName);
		}
	}

	/** Handles the closing of an element
	 * @param uri The Namespace URI (if any) of the element
	 * @param localName The local name
	 * @param qName The qualified name
	 * @param bv Report instance associated to this object
	 * @throws SAXException for any parsing error
	 */
	public void endElement(String uri, String localName, String qName,
			Report bv)
			throws SAXException {
		// Must mirror startElement: one pop on each stack.
		m_localNameStack.pop();
		m_namespaceURIStack.pop();
		m_qNameStack.pop();
		// Description and type are stored once, when report closes, with surrounding whitespace
		// trimmed; they are empty strings if none was given.
		if(ELEM_REPORT.equals(localName)) {
			bv.getReportContext().setDescription(m_desc.toString().trim());
			bv.getReportContext().setType(m_reportType.toString().trim());
		}
	}

	/** Handles the closure of an child element
	 * @param uri The child Namespace URI (if any)
	 * @param localName The child local name
	 * @param qName The child qualified name
	 * @param bv Report instance associated to this object
	 * @throws SAXException for any parsing error
	 */
	public void endChild(String uri, String localName, String qName,
			Report bv)
			throws SAXException {
	}

	// Helper method: looks up by qualified name first, then by local name; the result is trimmed.
	protected String getAttrValue(String name, Attributes attrs) {
		// getValue(String) matches the qualified name, so an attribute with a prefix is only found
		// by the local-name loop below.
		String value = attrs.getValue(name);
		if (value == null) {
			// The first attribute with that local name wins, whatever its namespace.
			int len = attrs.getLength();
			for (int i = 0; i < len; ++i) {
				if (attrs.getLocalName(i).equals(name)) {
					value = attrs.getValue(i);
					break;
				}
			}
		}
		// Absent attributes stay null; present ones are trimmed, so "  " becomes "" and callers
		// test length as well as null.
		return value==null?value:value.trim();
	}   
}
