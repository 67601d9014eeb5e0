/*
 * Defines the scheduler's three database tables (jobs, subscriptions and outputs, the last two
 * tied to jobs by foreign keys on JOB_ID) as TopLink table definitions, and installs either them
 * or a Quartz SQL script into a target database. Every install path first builds a DatabaseSession
 * by filling a sessions XML template with connection values, writing it to a temporary file and
 * loading it through TopLink's SessionManager. installSchema hands that session to the inherited
 * createTables. installQuartzSchema instead picks a bundled script by database type, reads it as a
 * file or classpath resource, splits it into statements and runs each one in its own unit of work.
 * Both public installers log the session out when done, ignoring any logout failure.
 */
package oracle.apps.xdo.servlet.scheduler.toplink;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.DriverManager;

import oracle.apps.xdo.common.log.Logger;
import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.TemporaryStorage;
import oracle.apps.xdo.servlet.scheduler.ProcessingException;
import oracle.apps.xdo.servlet.scheduler.Util;
import oracle.apps.xdo.servlet.util.XMLUtils;
import oracle.toplink.sessions.DatabaseSession;
import oracle.toplink.sessions.Session;
import oracle.toplink.sessions.UnitOfWork;
import oracle.toplink.tools.schemaframework.FieldDefinition;
import oracle.toplink.tools.schemaframework.ForeignKeyConstraint;
import oracle.toplink.tools.schemaframework.TableCreator;
import oracle.toplink.tools.schemaframework.TableDefinition;
import oracle.toplink.tools.sessionconfiguration.XMLSessionConfigLoader;
import oracle.toplink.tools.sessionmanagement.SessionManager;

/**
 * This class encapsulates ddl statements to create tables necessary for 
 * this scheduler.
 */
public class XmlpTableCreator extends TableCreator
{

    /**
     * Column size given to every BLOB field in the three table builders. As an instance field
     * initializer it runs right after super() returns and before the rest of the constructor, so
     * it already holds 1000000000 when the builders read it.
     */
    private int blob_size = 1000000000; 

    /**
     * Sessions XML template for a direct JDBC login. createSessionXML replaces each %%NAME%%
     * marker with a connection value. The session name "install" must equal SESSION_NAME, because
     * createSession looks the session up by that name.
     */
    static final String SESSION_XML =
        "<?xml version = '1.0' encoding = 'UTF-8'?>\n" +
        "<!DOCTYPE toplink-configuration PUBLIC \"-//Oracle Corp.//DTD TopLink Sessions 9.0.4//EN\" " +
        "\"sessions_9_0_4.dtd\">\n" +
        "<toplink-configuration>\n" +
        "   <session>\n" +
        "      <name>install</name>\n" +
        "      <project-xml>./META-INF/toplink_mappings.xml</project-xml>\n" +
        "      <session-type>\n" +
        "         <server-session/>\n" +
        "      </session-type>\n" +
        "      <login>\n" +
        "         <driver-class>%%DRIVER_CLASS%%</driver-class>\n" +
        "         <connection-url>%%CONNECTION_URL%%</connection-url>\n" +
        "         <platform-class>%%PLATFORM_CLASS%%</platform-class>\n" +
        "         <user-name>%%USERNAME%%</user-name>\n" +
        "         <password>%%PASSWORD%%</password>\n" +
        "      </login>\n" +
        "   </session>\n" +
        "</toplink-configuration>\n";

    /**
     * Variant of the sessions template whose login names a data source rather than driver, URL and
     * credentials. createSessionXML(String) fills its single %%DATASOURCE%% marker.
     */
    static final String SESSION_XML_DS =
        "<?xml version = '1.0' encoding = 'UTF-8'?>\n" +
        "<!DOCTYPE toplink-configuration PUBLIC \"-//Oracle Corp.//DTD TopLink Sessions 9.0.4//EN\" " +
        "\"sessions_9_0_4.dtd\">\n" +
        "<toplink-configuration>\n" +
        "   <session>\n" +
        "      <name>install</name>\n" +
        "      <project-xml>./META-INF/toplink_mappings.xml</project-xml>\n" +
        "      <session-type>\n" +
        "         <server-session/>\n" +
        "      </session-type>\n" +
        "      <login>\n" +
        "         <datasource>%%DATASOURCE%%</datasource>\n" +
        "      </login>\n" +
        "   </session>\n" +
        "</toplink-configuration>\n";

    // name of session to use
    final static String SESSION_NAME = "install";

    /**
     * Paths of the Quartz table scripts, one per supported database. They have no leading slash,
     * and executeSQLScript tries each path as a file first, then as a classpath resource both with
     * and without a leading "/".
     */
    public static final String QUARTZ_SQL_SCRIPT_FOR_ORACLE = 
        "oracle/apps/xdo/servlet/scheduler/quartz/resource/1.5.1/tables_oracle.sql";
    public static final String QUARTZ_SQL_SCRIPT_FOR_SQLSERVER = 
        "oracle/apps/xdo/servlet/scheduler/quartz/resource/1.5.1/tables_sqlServer.sql";
    public static final String QUARTZ_SQL_SCRIPT_FOR_DB2_V7 = 
        "oracle/apps/xdo/servlet/scheduler/quartz/resource/1.5.1/tables_db2_v72.sql";
    public static final String QUARTZ_SQL_SCRIPT_FOR_DB2 = 
        "oracle/apps/xdo/servlet/scheduler/quartz/resource/1.5.1/tables_db2_v8.sql";
    public static final String QUARTZ_SQL_SCRIPT_FOR_MYSQL = 
        "oracle/apps/xdo/servlet/scheduler/quartz/resource/1.5.1/tables_mysql.sql";
    public static final String QUARTZ_SQL_SCRIPT_FOR_SYBASE  = 
        "oracle/apps/xdo/servlet/scheduler/quartz/resource/1.5.1/tables_sybase.sql";

	/**
	 * Database type codes. installQuartzSchema uses them to choose a script, and the statement
	 * splitter uses them to decide whether "USE" lines are skipped and whether "GO" ends a
	 * statement.
	 */
	public static final int DATABASE_TYPE_ORACLE     = 0;
	public static final int DATABASE_TYPE_SQLSERVER  = 1;
	public static final int DATABASE_TYPE_DB2        = 2;
	public static final int DATABASE_TYPE_DB2_V7     = 3;
	public static final int DATABASE_TYPE_MYSQL      = 4;
	public static final int DATABASE_TYPE_SYBASE     = 5;

    /**
     * Constructor for this class.
     */
	public XmlpTableCreator()
	{
		// Registers the scheduler tables under the creator name "xdo". blob_size is already set
		// here, so the BLOB columns built below get their intended size.
		super();
        setName("xdo");

        /***********************************************
         * table definitions for scheduler
         ***********************************************/
        addTableDefinition(buildXMLP_SCHED_JOBTable());
        // XMLP_SCHED_JOB is added first. The subscription and output tables both declare foreign
        // keys whose target is its JOB_ID column.
        addTableDefinition(buildXMLP_SCHED_SUBSCRIPTIONTable());
        addTableDefinition(buildXMLP_SCHED_OUTPUTTable());

	}

    /**
     * Builds the job table, which has twenty columns. Each column follows the same pattern: a new
     * FieldDefinition with name, type, size, sub-size, key, identity, unique and null flags set,
     * then addField. JOB_ID, added last, is the only primary-key column.
     */
    public TableDefinition buildXMLP_SCHED_JOBTable(){
		TableDefinition table = new TableDefinition();
		table.setName("XMLP_SCHED_JOB");

		FieldDefinition fieldLAST_UPDATED = new FieldDefinition();
        fieldLAST_UPDATED.setName("LAST_UPDATED");
        // Size 0 is given to every TIMESTAMP column, while VARCHAR2, CHAR, NUMBER and BLOB columns
        // carry an explicit length.
        fieldLAST_UPDATED.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldLAST_UPDATED.setSize(0);
        fieldLAST_UPDATED.setSubSize(0);
        fieldLAST_UPDATED.setIsPrimaryKey(false);
        fieldLAST_UPDATED.setIsIdentity(false);
        fieldLAST_UPDATED.setUnique(false);
        fieldLAST_UPDATED.setShouldAllowNull(true);
		table.addField(fieldLAST_UPDATED);

		FieldDefinition fieldCREATED = new FieldDefinition();
        fieldCREATED.setName("CREATED");
        fieldCREATED.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldCREATED.setSize(0);
        fieldCREATED.setSubSize(0);
        fieldCREATED.setIsPrimaryKey(false);
        fieldCREATED.setIsIdentity(false);
        fieldCREATED.setUnique(false);
        fieldCREATED.setShouldAllowNull(true);
		table.addField(fieldCREATED);

		FieldDefinition fieldBURSTING_PARAMETERS = new FieldDefinition();
        fieldBURSTING_PARAMETERS.setName("BURSTING_PARAMETERS");
        fieldBURSTING_PARAMETERS.setTypeName("BLOB"); // BLOB
        // Each of the four parameter columns in this table is a nullable BLOB sized by blob_size.
        fieldBURSTING_PARAMETERS.setSize(blob_size);
        fieldBURSTING_PARAMETERS.setSubSize(0);
        fieldBURSTING_PARAMETERS.setIsPrimaryKey(false);
        fieldBURSTING_PARAMETERS.setIsIdentity(false);
        fieldBURSTING_PARAMETERS.setUnique(false);
        fieldBURSTING_PARAMETERS.setShouldAllowNull(true);
		table.addField(fieldBURSTING_PARAMETERS);

		FieldDefinition fieldDELIVERY_PARAMETERS = new FieldDefinition();
        fieldDELIVERY_PARAMETERS.setName("DELIVERY_PARAMETERS");
        fieldDELIVERY_PARAMETERS.setTypeName("BLOB"); // BLOB
        fieldDELIVERY_PARAMETERS.setSize(blob_size);
        fieldDELIVERY_PARAMETERS.setSubSize(0);
        fieldDELIVERY_PARAMETERS.setIsPrimaryKey(false);
        fieldDELIVERY_PARAMETERS.setIsIdentity(false);
        fieldDELIVERY_PARAMETERS.setUnique(false);
        fieldDELIVERY_PARAMETERS.setShouldAllowNull(true);
		table.addField(fieldDELIVERY_PARAMETERS);

		FieldDefinition fieldSCHEDULE_PARAMETERS = new FieldDefinition();
        fieldSCHEDULE_PARAMETERS.setName("SCHEDULE_PARAMETERS");
        fieldSCHEDULE_PARAMETERS.setTypeName("BLOB"); // BLOB
        fieldSCHEDULE_PARAMETERS.setSize(blob_size);
        fieldSCHEDULE_PARAMETERS.setSubSize(0);
        fieldSCHEDULE_PARAMETERS.setIsPrimaryKey(false);
        fieldSCHEDULE_PARAMETERS.setIsIdentity(false);
        fieldSCHEDULE_PARAMETERS.setUnique(false);
        fieldSCHEDULE_PARAMETERS.setShouldAllowNull(true);
		table.addField(fieldSCHEDULE_PARAMETERS);

		FieldDefinition fieldREPORT_PARAMETERS = new FieldDefinition();
        fieldREPORT_PARAMETERS.setName("REPORT_PARAMETERS");
        fieldREPORT_PARAMETERS.setTypeName("BLOB"); // BLOB
        fieldREPORT_PARAMETERS.setSize(blob_size);
        fieldREPORT_PARAMETERS.setSubSize(0);
        fieldREPORT_PARAMETERS.setIsPrimaryKey(false);
        fieldREPORT_PARAMETERS.setIsIdentity(false);
        fieldREPORT_PARAMETERS.setUnique(false);
        fieldREPORT_PARAMETERS.setShouldAllowNull(true);
		table.addField(fieldREPORT_PARAMETERS);

		FieldDefinition fieldLOCALE = new FieldDefinition();
        fieldLOCALE.setName("LOCALE");
        fieldLOCALE.setTypeName("VARCHAR2"); // VARCHAR2
        // LOCALE is limited to 5 characters; a longer locale string will not fit this column.
        fieldLOCALE.setSize(5);
        fieldLOCALE.setSubSize(0);
        fieldLOCALE.setIsPrimaryKey(false);
        fieldLOCALE.setIsIdentity(false);
        fieldLOCALE.setUnique(false);
        fieldLOCALE.setShouldAllowNull(true);
		table.addField(fieldLOCALE);

		FieldDefinition fieldXSCHURL = new FieldDefinition();
        fieldXSCHURL.setName("XSCHURL");
        fieldXSCHURL.setTypeName("VARCHAR2"); // VARCHAR2
        fieldXSCHURL.setSize(4000);
        fieldXSCHURL.setSubSize(0);
        fieldXSCHURL.setIsPrimaryKey(false);
        fieldXSCHURL.setIsIdentity(false);
        fieldXSCHURL.setUnique(false);
        fieldXSCHURL.setShouldAllowNull(true);
		table.addField(fieldXSCHURL);

		FieldDefinition fieldDELIVERY_DESCRIPTION = new FieldDefinition();
        fieldDELIVERY_DESCRIPTION.setName("DELIVERY_DESCRIPTION");
        fieldDELIVERY_DESCRIPTION.setTypeName("VARCHAR2"); // VARCHAR2
        fieldDELIVERY_DESCRIPTION.setSize(4000);
        fieldDELIVERY_DESCRIPTION.setSubSize(0);
        fieldDELIVERY_DESCRIPTION.setIsPrimaryKey(false);
        fieldDELIVERY_DESCRIPTION.setIsIdentity(false);
        fieldDELIVERY_DESCRIPTION.setUnique(false);
        fieldDELIVERY_DESCRIPTION.setShouldAllowNull(true);
		table.addField(fieldDELIVERY_DESCRIPTION);

		FieldDefinition fieldSCHEDULE_DESCRIPTION = new FieldDefinition();
        fieldSCHEDULE_DESCRIPTION.setName("SCHEDULE_DESCRIPTION");
        fieldSCHEDULE_DESCRIPTION.setTypeName("VARCHAR2"); // VARCHAR2
        fieldSCHEDULE_DESCRIPTION.setSize(100);
        fieldSCHEDULE_DESCRIPTION.setSubSize(0);
        fieldSCHEDULE_DESCRIPTION.setIsPrimaryKey(false);
        fieldSCHEDULE_DESCRIPTION.setIsIdentity(false);
        fieldSCHEDULE_DESCRIPTION.setUnique(false);
        fieldSCHEDULE_DESCRIPTION.setShouldAllowNull(true);
		table.addField(fieldSCHEDULE_DESCRIPTION);

		FieldDefinition fieldEND_DATE = new FieldDefinition();
        fieldEND_DATE.setName("END_DATE");
        fieldEND_DATE.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldEND_DATE.setSize(0);
        fieldEND_DATE.setSubSize(0);
        fieldEND_DATE.setIsPrimaryKey(false);
        fieldEND_DATE.setIsIdentity(false);
        fieldEND_DATE.setUnique(false);
        fieldEND_DATE.setShouldAllowNull(true);
		table.addField(fieldEND_DATE);

		FieldDefinition fieldSTART_DATE = new FieldDefinition();
        fieldSTART_DATE.setName("START_DATE");
        fieldSTART_DATE.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldSTART_DATE.setSize(0);
        fieldSTART_DATE.setSubSize(0);
        fieldSTART_DATE.setIsPrimaryKey(false);
        fieldSTART_DATE.setIsIdentity(false);
        fieldSTART_DATE.setUnique(false);
        fieldSTART_DATE.setShouldAllowNull(true);
		table.addField(fieldSTART_DATE);

		FieldDefinition fieldBURSTING = new FieldDefinition();
        fieldBURSTING.setName("BURSTING");
        // BURSTING, SHARED_OPTION and RUN_TYPE are nullable single-character CHAR(1) columns.
        fieldBURSTING.setTypeName("CHAR"); // CHAR
        fieldBURSTING.setSize(1);
        fieldBURSTING.setSubSize(0);
        fieldBURSTING.setIsPrimaryKey(false);
        fieldBURSTING.setIsIdentity(false);
        fieldBURSTING.setUnique(false);
        fieldBURSTING.setShouldAllowNull(true);
		table.addField(fieldBURSTING);

		FieldDefinition fieldSHARED = new FieldDefinition();
        fieldSHARED.setName("SHARED_OPTION");
        fieldSHARED.setTypeName("CHAR"); // CHAR
        fieldSHARED.setSize(1);
        fieldSHARED.setSubSize(0);
        fieldSHARED.setIsPrimaryKey(false);
        fieldSHARED.setIsIdentity(false);
        fieldSHARED.setUnique(false);
        fieldSHARED.setShouldAllowNull(true);
		table.addField(fieldSHARED);

		FieldDefinition fieldRUN_TYPE = new FieldDefinition();
        fieldRUN_TYPE.setName("RUN_TYPE");
        fieldRUN_TYPE.setTypeName("CHAR"); // CHAR
        fieldRUN_TYPE.setSize(1);
        fieldRUN_TYPE.setSubSize(0);
        fieldRUN_TYPE.setIsPrimaryKey(false);
        fieldRUN_TYPE.setIsIdentity(false);
        fieldRUN_TYPE.setUnique(false);
        fieldRUN_TYPE.setShouldAllowNull(true);
		table.addField(fieldRUN_TYPE);

		FieldDefinition fieldUSER_DESCRIPTION = new FieldDefinition();
        fieldUSER_DESCRIPTION.setName("USER_DESCRIPTION");
        fieldUSER_DESCRIPTION.setTypeName("VARCHAR2"); // VARCHAR2
        fieldUSER_DESCRIPTION.setSize(4000);
        fieldUSER_DESCRIPTION.setSubSize(0);
        fieldUSER_DESCRIPTION.setIsPrimaryKey(false);
        fieldUSER_DESCRIPTION.setIsIdentity(false);
        fieldUSER_DESCRIPTION.setUnique(false);
        fieldUSER_DESCRIPTION.setShouldAllowNull(true);
		table.addField(fieldUSER_DESCRIPTION);

		FieldDefinition fieldUSER_JOB_NAME = new FieldDefinition();
        fieldUSER_JOB_NAME.setName("USER_JOB_NAME");
        fieldUSER_JOB_NAME.setTypeName("VARCHAR2"); // VARCHAR2
        fieldUSER_JOB_NAME.setSize(1000);
        fieldUSER_JOB_NAME.setSubSize(0);
        fieldUSER_JOB_NAME.setIsPrimaryKey(false);
        fieldUSER_JOB_NAME.setIsIdentity(false);
        fieldUSER_JOB_NAME.setUnique(false);
        fieldUSER_JOB_NAME.setShouldAllowNull(true);
		table.addField(fieldUSER_JOB_NAME);

		FieldDefinition fieldISSUER = new FieldDefinition();
        fieldISSUER.setName("ISSUER");
        fieldISSUER.setTypeName("VARCHAR2"); // VARCHAR2
        fieldISSUER.setSize(100);
        fieldISSUER.setSubSize(0);
        fieldISSUER.setIsPrimaryKey(false);
        fieldISSUER.setIsIdentity(false);
        fieldISSUER.setUnique(false);
        // ISSUER is the first column in this table declared NOT NULL. OWNER, REPORT_URL, JOB_GROUP
        // and JOB_ID follow with the same setting, so an insert must supply all five.
        fieldISSUER.setShouldAllowNull(false);
		table.addField(fieldISSUER);

		FieldDefinition fieldOWNER = new FieldDefinition();
        fieldOWNER.setName("OWNER");
        fieldOWNER.setTypeName("VARCHAR2"); // VARCHAR2
        fieldOWNER.setSize(100);
        fieldOWNER.setSubSize(0);
        fieldOWNER.setIsPrimaryKey(false);
        fieldOWNER.setIsIdentity(false);
        fieldOWNER.setUnique(false);
        fieldOWNER.setShouldAllowNull(false);
		table.addField(fieldOWNER);

		FieldDefinition fieldREPORT_URL = new FieldDefinition();
        fieldREPORT_URL.setName("REPORT_URL");
        fieldREPORT_URL.setTypeName("VARCHAR2"); // VARCHAR2
        fieldREPORT_URL.setSize(1000);
        fieldREPORT_URL.setSubSize(0);
        fieldREPORT_URL.setIsPrimaryKey(false);
        fieldREPORT_URL.setIsIdentity(false);
        fieldREPORT_URL.setUnique(false);
        fieldREPORT_URL.setShouldAllowNull(false);
		table.addField(fieldREPORT_URL);

		FieldDefinition fieldJOB_GROUP = new FieldDefinition();
        fieldJOB_GROUP.setName("JOB_GROUP");
        fieldJOB_GROUP.setTypeName("VARCHAR2"); // VARCHAR2
        fieldJOB_GROUP.setSize(1000);
        fieldJOB_GROUP.setSubSize(0);
        fieldJOB_GROUP.setIsPrimaryKey(false);
        fieldJOB_GROUP.setIsIdentity(false);
        fieldJOB_GROUP.setUnique(false);
        fieldJOB_GROUP.setShouldAllowNull(false);
		table.addField(fieldJOB_GROUP);


		// NUMBER(12) primary key of the job table. XMLP_SCHED_OUTPUT and XMLP_SCHED_SUBSCRIPTION
		// both reference this column through their foreign keys.
		FieldDefinition fieldJOB_ID = new FieldDefinition();
        fieldJOB_ID.setName("JOB_ID");
        fieldJOB_ID.setTypeName("NUMBER"); // NUMBER
        fieldJOB_ID.setSize(12);
        fieldJOB_ID.setSubSize(0);
        fieldJOB_ID.setIsPrimaryKey(true);
        fieldJOB_ID.setIsIdentity(false);
        fieldJOB_ID.setUnique(false);
        fieldJOB_ID.setShouldAllowNull(false);
		table.addField(fieldJOB_ID);

        return table;
    }

    /**
     * Builds the output table, which holds the document and XML data of a job run as BLOBs, each
     * paired with CHAR(1) available and compressed columns and a 100-character content-type
     * column. OUTPUT_ID is the key, and JOB_ID links each row to a job.
     */
    public TableDefinition buildXMLP_SCHED_OUTPUTTable(){
		TableDefinition table = new TableDefinition();
		table.setName("XMLP_SCHED_OUTPUT");

		// DELETED is a nullable CHAR(1) column. Like the other flag columns here, the code sets
		// only its size, not which values it may hold.
		FieldDefinition fieldDELETED = new FieldDefinition();
        fieldDELETED.setName("DELETED");
        fieldDELETED.setTypeName("CHAR"); // CHAR
        fieldDELETED.setSize(1);
        fieldDELETED.setSubSize(0);
        fieldDELETED.setIsPrimaryKey(false);
        fieldDELETED.setIsIdentity(false);
        fieldDELETED.setUnique(false);
        fieldDELETED.setShouldAllowNull(true);
		table.addField(fieldDELETED);

		FieldDefinition fieldLAST_UPDATED = new FieldDefinition();
        fieldLAST_UPDATED.setName("LAST_UPDATED");
        fieldLAST_UPDATED.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldLAST_UPDATED.setSize(0);
        fieldLAST_UPDATED.setSubSize(0);
        fieldLAST_UPDATED.setIsPrimaryKey(false);
        fieldLAST_UPDATED.setIsIdentity(false);
        fieldLAST_UPDATED.setUnique(false);
        fieldLAST_UPDATED.setShouldAllowNull(true);
		table.addField(fieldLAST_UPDATED);

		FieldDefinition fieldCREATED = new FieldDefinition();
        fieldCREATED.setName("CREATED");
        fieldCREATED.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldCREATED.setSize(0);
        fieldCREATED.setSubSize(0);
        fieldCREATED.setIsPrimaryKey(false);
        fieldCREATED.setIsIdentity(false);
        fieldCREATED.setUnique(false);
        fieldCREATED.setShouldAllowNull(true);
		table.addField(fieldCREATED);

		FieldDefinition fieldDOCUMENT_DATA_AVAILABLE = new FieldDefinition();
        fieldDOCUMENT_DATA_AVAILABLE.setName("DOCUMENT_DATA_AVAILABLE");
        fieldDOCUMENT_DATA_AVAILABLE.setTypeName("CHAR"); // CHAR
        fieldDOCUMENT_DATA_AVAILABLE.setSize(1);
        fieldDOCUMENT_DATA_AVAILABLE.setSubSize(0);
        fieldDOCUMENT_DATA_AVAILABLE.setIsPrimaryKey(false);
        fieldDOCUMENT_DATA_AVAILABLE.setIsIdentity(false);
        fieldDOCUMENT_DATA_AVAILABLE.setUnique(false);
        fieldDOCUMENT_DATA_AVAILABLE.setShouldAllowNull(true);
		table.addField(fieldDOCUMENT_DATA_AVAILABLE);

		FieldDefinition fieldDOCUMENT_DATA_COMPRESSED = new FieldDefinition();
        fieldDOCUMENT_DATA_COMPRESSED.setName("DOCUMENT_DATA_COMPRESSED");
        fieldDOCUMENT_DATA_COMPRESSED.setTypeName("CHAR"); // CHAR
        fieldDOCUMENT_DATA_COMPRESSED.setSize(1);
        fieldDOCUMENT_DATA_COMPRESSED.setSubSize(0);
        fieldDOCUMENT_DATA_COMPRESSED.setIsPrimaryKey(false);
        fieldDOCUMENT_DATA_COMPRESSED.setIsIdentity(false);
        fieldDOCUMENT_DATA_COMPRESSED.setUnique(false);
        fieldDOCUMENT_DATA_COMPRESSED.setShouldAllowNull(true);
		table.addField(fieldDOCUMENT_DATA_COMPRESSED);

		FieldDefinition fieldDOCUMENT_DATA_CONTENT_TYPE = new FieldDefinition();
        fieldDOCUMENT_DATA_CONTENT_TYPE.setName("DOCUMENT_DATA_CONTENT_TYPE");
        fieldDOCUMENT_DATA_CONTENT_TYPE.setTypeName("VARCHAR2"); // VARCHAR2
        fieldDOCUMENT_DATA_CONTENT_TYPE.setSize(100);
        fieldDOCUMENT_DATA_CONTENT_TYPE.setSubSize(0);
        fieldDOCUMENT_DATA_CONTENT_TYPE.setIsPrimaryKey(false);
        fieldDOCUMENT_DATA_CONTENT_TYPE.setIsIdentity(false);
        fieldDOCUMENT_DATA_CONTENT_TYPE.setUnique(false);
        fieldDOCUMENT_DATA_CONTENT_TYPE.setShouldAllowNull(true);
		table.addField(fieldDOCUMENT_DATA_CONTENT_TYPE);

		// DOCUMENT_DATA, XML_DATA, MESSAGE and STATUS_DETAIL are the four nullable BLOB columns of
		// this table, all sized by blob_size.
		FieldDefinition fieldDOCUMENT_DATA = new FieldDefinition();
        fieldDOCUMENT_DATA.setName("DOCUMENT_DATA");
        fieldDOCUMENT_DATA.setTypeName("BLOB"); // BLOB
        fieldDOCUMENT_DATA.setSize(blob_size);
        fieldDOCUMENT_DATA.setSubSize(0);
        fieldDOCUMENT_DATA.setIsPrimaryKey(false);
        fieldDOCUMENT_DATA.setIsIdentity(false);
        fieldDOCUMENT_DATA.setUnique(false);
        fieldDOCUMENT_DATA.setShouldAllowNull(true);
		table.addField(fieldDOCUMENT_DATA);

		FieldDefinition fieldXML_DATA_AVAILABLE = new FieldDefinition();
        fieldXML_DATA_AVAILABLE.setName("XML_DATA_AVAILABLE");
        fieldXML_DATA_AVAILABLE.setTypeName("CHAR"); // CHAR
        fieldXML_DATA_AVAILABLE.setSize(1);
        fieldXML_DATA_AVAILABLE.setSubSize(0);
        fieldXML_DATA_AVAILABLE.setIsPrimaryKey(false);
        fieldXML_DATA_AVAILABLE.setIsIdentity(false);
        fieldXML_DATA_AVAILABLE.setUnique(false);
        fieldXML_DATA_AVAILABLE.setShouldAllowNull(true);
		table.addField(fieldXML_DATA_AVAILABLE);

		FieldDefinition fieldXML_DATA_COMPRESSED = new FieldDefinition();
        fieldXML_DATA_COMPRESSED.setName("XML_DATA_COMPRESSED");
        fieldXML_DATA_COMPRESSED.setTypeName("CHAR"); // CHAR
        fieldXML_DATA_COMPRESSED.setSize(1);
        fieldXML_DATA_COMPRESSED.setSubSize(0);
        fieldXML_DATA_COMPRESSED.setIsPrimaryKey(false);
        fieldXML_DATA_COMPRESSED.setIsIdentity(false);
        fieldXML_DATA_COMPRESSED.setUnique(false);
        fieldXML_DATA_COMPRESSED.setShouldAllowNull(true);
		table.addField(fieldXML_DATA_COMPRESSED);

		FieldDefinition fieldXML_DATA_CONTENT_TYPE = new FieldDefinition();
        fieldXML_DATA_CONTENT_TYPE.setName("XML_DATA_CONTENT_TYPE");
        fieldXML_DATA_CONTENT_TYPE.setTypeName("VARCHAR2"); // VARCHAR2
        fieldXML_DATA_CONTENT_TYPE.setSize(100);
        fieldXML_DATA_CONTENT_TYPE.setSubSize(0);
        fieldXML_DATA_CONTENT_TYPE.setIsPrimaryKey(false);
        fieldXML_DATA_CONTENT_TYPE.setIsIdentity(false);
        fieldXML_DATA_CONTENT_TYPE.setUnique(false);
        fieldXML_DATA_CONTENT_TYPE.setShouldAllowNull(true);
		table.addField(fieldXML_DATA_CONTENT_TYPE);

		FieldDefinition fieldXML_DATA = new FieldDefinition();
        fieldXML_DATA.setName("XML_DATA");
        fieldXML_DATA.setTypeName("BLOB"); // BLOB
        fieldXML_DATA.setSize(blob_size);
        fieldXML_DATA.setSubSize(0);
        fieldXML_DATA.setIsPrimaryKey(false);
        fieldXML_DATA.setIsIdentity(false);
        fieldXML_DATA.setUnique(false);
        fieldXML_DATA.setShouldAllowNull(true);
		table.addField(fieldXML_DATA);

		FieldDefinition fieldMESSAGE = new FieldDefinition();
        fieldMESSAGE.setName("MESSAGE");
        fieldMESSAGE.setTypeName("BLOB"); // BLOB
        fieldMESSAGE.setSize(blob_size);
        fieldMESSAGE.setSubSize(0);
        fieldMESSAGE.setIsPrimaryKey(false);
        fieldMESSAGE.setIsIdentity(false);
        fieldMESSAGE.setUnique(false);
        fieldMESSAGE.setShouldAllowNull(true);
		table.addField(fieldMESSAGE);

		FieldDefinition fieldSTATUS_DETAIL = new FieldDefinition();
        fieldSTATUS_DETAIL.setName("STATUS_DETAIL");
        fieldSTATUS_DETAIL.setTypeName("BLOB"); // BLOB
        fieldSTATUS_DETAIL.setSize(blob_size);
        fieldSTATUS_DETAIL.setSubSize(0);
        fieldSTATUS_DETAIL.setIsPrimaryKey(false);
        fieldSTATUS_DETAIL.setIsIdentity(false);
        fieldSTATUS_DETAIL.setUnique(false);
        fieldSTATUS_DETAIL.setShouldAllowNull(true);
		table.addField(fieldSTATUS_DETAIL);

		FieldDefinition fieldSTATUS = new FieldDefinition();
        fieldSTATUS.setName("STATUS");
        fieldSTATUS.setTypeName("CHAR"); // CHAR
        fieldSTATUS.setSize(1);
        fieldSTATUS.setSubSize(0);
        fieldSTATUS.setIsPrimaryKey(false);
        fieldSTATUS.setIsIdentity(false);
        fieldSTATUS.setUnique(false);
        fieldSTATUS.setShouldAllowNull(true);
		table.addField(fieldSTATUS);

		// JOB_ID here is neither a key nor unique, so many output rows can point at one job, but
		// it is NOT NULL, so every output row must name one.
		FieldDefinition fieldJOB_ID = new FieldDefinition();
        fieldJOB_ID.setName("JOB_ID");
        fieldJOB_ID.setTypeName("NUMBER"); // NUMBER
        fieldJOB_ID.setSize(12);
        fieldJOB_ID.setSubSize(0);
        fieldJOB_ID.setIsPrimaryKey(false); 
        fieldJOB_ID.setIsIdentity(false);
        fieldJOB_ID.setUnique(false);
        fieldJOB_ID.setShouldAllowNull(false);
		table.addField(fieldJOB_ID);

		// NUMBER(12) primary key of the output table.
		FieldDefinition fieldOUTPUT_ID = new FieldDefinition();
        fieldOUTPUT_ID.setName("OUTPUT_ID");
        fieldOUTPUT_ID.setTypeName("NUMBER"); // NUMBER
        fieldOUTPUT_ID.setSize(12);
        fieldOUTPUT_ID.setSubSize(0);
        fieldOUTPUT_ID.setIsPrimaryKey(true);
        fieldOUTPUT_ID.setIsIdentity(false);
        fieldOUTPUT_ID.setUnique(false);
        fieldOUTPUT_ID.setShouldAllowNull(false);
		table.addField(fieldOUTPUT_ID);


        //
        // foreign key JOB_ID
        //
		ForeignKeyConstraint foreignKeyFK_JOB_ID_OUTPUT = new ForeignKeyConstraint();
        // Ties XMLP_SCHED_OUTPUT.JOB_ID to XMLP_SCHED_JOB.JOB_ID. The two-line comment above marks
        // this block; the constraint name must stay distinct from FK_JOB_ID_SBSC in the
        // subscription table.
        foreignKeyFK_JOB_ID_OUTPUT.setName("FK_JOB_ID_OUTPUT");
        foreignKeyFK_JOB_ID_OUTPUT.setTargetTable("XMLP_SCHED_JOB");
        foreignKeyFK_JOB_ID_OUTPUT.addSourceField("JOB_ID");
        foreignKeyFK_JOB_ID_OUTPUT.addTargetField("JOB_ID");
		table.addForeignKeyConstraint(foreignKeyFK_JOB_ID_OUTPUT);

        return table;
    }

    /**
     * Builds the subscription table: a subscriber and notification details per job.
     * SUBSCRIPTION_ID is the key and a non-null JOB_ID links each row to XMLP_SCHED_JOB.
     */
    public TableDefinition buildXMLP_SCHED_SUBSCRIPTIONTable(){
		TableDefinition table = new TableDefinition();
		table.setName("XMLP_SCHED_SUBSCRIPTION");

		FieldDefinition fieldLAST_UPDATED = new FieldDefinition();
        fieldLAST_UPDATED.setName("LAST_UPDATED");
        fieldLAST_UPDATED.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldLAST_UPDATED.setSize(0);
        fieldLAST_UPDATED.setSubSize(0);
        fieldLAST_UPDATED.setIsPrimaryKey(false);
        fieldLAST_UPDATED.setIsIdentity(false);
        fieldLAST_UPDATED.setUnique(false);
        fieldLAST_UPDATED.setShouldAllowNull(true);
		table.addField(fieldLAST_UPDATED);

		FieldDefinition fieldCREATED = new FieldDefinition();
        fieldCREATED.setName("CREATED");
        fieldCREATED.setTypeName("TIMESTAMP"); // TIMESTAMP
        fieldCREATED.setSize(0);
        fieldCREATED.setSubSize(0);
        fieldCREATED.setIsPrimaryKey(false);
        fieldCREATED.setIsIdentity(false);
        fieldCREATED.setUnique(false);
        fieldCREATED.setShouldAllowNull(true);
		table.addField(fieldCREATED);

		FieldDefinition fieldNOTIFICATION_DESTINATION = new FieldDefinition();
        fieldNOTIFICATION_DESTINATION.setName("NOTIFICATION_DESTINATION");
        fieldNOTIFICATION_DESTINATION.setTypeName("VARCHAR2"); // VARCHAR2
        fieldNOTIFICATION_DESTINATION.setSize(200);
        fieldNOTIFICATION_DESTINATION.setSubSize(0);
        fieldNOTIFICATION_DESTINATION.setIsPrimaryKey(false);
        fieldNOTIFICATION_DESTINATION.setIsIdentity(false);
        fieldNOTIFICATION_DESTINATION.setUnique(false);
        fieldNOTIFICATION_DESTINATION.setShouldAllowNull(true);
		table.addField(fieldNOTIFICATION_DESTINATION);

		FieldDefinition fieldNOTIFICATION_TYPE = new FieldDefinition();
        fieldNOTIFICATION_TYPE.setName("NOTIFICATION_TYPE");
        fieldNOTIFICATION_TYPE.setTypeName("CHAR"); // CHAR
        fieldNOTIFICATION_TYPE.setSize(1);
        fieldNOTIFICATION_TYPE.setSubSize(0);
        fieldNOTIFICATION_TYPE.setIsPrimaryKey(false);
        fieldNOTIFICATION_TYPE.setIsIdentity(false);
        fieldNOTIFICATION_TYPE.setUnique(false);
        fieldNOTIFICATION_TYPE.setShouldAllowNull(true);
		table.addField(fieldNOTIFICATION_TYPE);

		// SUBSCRIBER is VARCHAR2(100) NOT NULL. NOTIFICATION_TYPE and NOTIFICATION_DESTINATION,
		// just above, may be null.
		FieldDefinition fieldSUBSCRIBER = new FieldDefinition();
        fieldSUBSCRIBER.setName("SUBSCRIBER");
        fieldSUBSCRIBER.setTypeName("VARCHAR2"); // VARCHAR2
        fieldSUBSCRIBER.setSize(100);
        fieldSUBSCRIBER.setSubSize(0);
        fieldSUBSCRIBER.setIsPrimaryKey(false);
        fieldSUBSCRIBER.setIsIdentity(false);
        fieldSUBSCRIBER.setUnique(false);
        fieldSUBSCRIBER.setShouldAllowNull(false);
		table.addField(fieldSUBSCRIBER);

		FieldDefinition fieldJOB_ID = new FieldDefinition();
        fieldJOB_ID.setName("JOB_ID");
        fieldJOB_ID.setTypeName("NUMBER"); // NUMBER
        fieldJOB_ID.setSize(12);
        fieldJOB_ID.setSubSize(0);
        fieldJOB_ID.setIsPrimaryKey(false);
        fieldJOB_ID.setIsIdentity(false);
        fieldJOB_ID.setUnique(false);
        fieldJOB_ID.setShouldAllowNull(false);
		table.addField(fieldJOB_ID);


		// NUMBER(12) primary key of the subscription table. JOB_ID, added just before it, stays
		// non-key and non-unique, so one job can have many subscriptions.
		FieldDefinition fieldSUBSCRIPTION_ID = new FieldDefinition();
        fieldSUBSCRIPTION_ID.setName("SUBSCRIPTION_ID");
        fieldSUBSCRIPTION_ID.setTypeName("NUMBER"); // NUMBER
        fieldSUBSCRIPTION_ID.setSize(12);
        fieldSUBSCRIPTION_ID.setSubSize(0);
        fieldSUBSCRIPTION_ID.setIsPrimaryKey(true);
        fieldSUBSCRIPTION_ID.setIsIdentity(false);
        fieldSUBSCRIPTION_ID.setUnique(false);
        fieldSUBSCRIPTION_ID.setShouldAllowNull(false);
		table.addField(fieldSUBSCRIPTION_ID);

        //
        // foreign key JOB_ID
        //
		ForeignKeyConstraint foreignKeyFK_JOB_ID_SUBSCRIPTION = new ForeignKeyConstraint();
        // The constraint is named FK_JOB_ID_SBSC, while the Java variable spells out SUBSCRIPTION.
        // Any code that drops or looks up the constraint must use the name set here.
        foreignKeyFK_JOB_ID_SUBSCRIPTION.setName("FK_JOB_ID_SBSC");
        foreignKeyFK_JOB_ID_SUBSCRIPTION.setTargetTable("XMLP_SCHED_JOB");
        foreignKeyFK_JOB_ID_SUBSCRIPTION.addSourceField("JOB_ID");
        foreignKeyFK_JOB_ID_SUBSCRIPTION.addTargetField("JOB_ID");
		table.addForeignKeyConstraint(foreignKeyFK_JOB_ID_SUBSCRIPTION);

        return table;
    }

    /**
     * Executes Table creation DDLs, given JDBC connection information.
     *
     * @param driverClass     driver class name we're going to use
     * @param connectionURL   connection URL we're going to use
     * @param platformClass   platform(dialect) class name we're going to use
     * @param username        user name we're going to use
     * @param password        password we're going to use
     */
	public static void installSchema(String driverClass, String connectionURL, String platformClass, String username, String password) 
            throws ProcessingException 
    {
        // Logs every connection value at level 1 except the password.
        Logger.log("Installing Schema...", 1);
        Logger.log("Driver class : " + driverClass, 1);
        Logger.log("Connection URL : " + connectionURL, 1);
        Logger.log("Platform Class : " + platformClass, 1);
        Logger.log("Username : " + username, 1);
        // The password is never logged. When the UNLIMITED_DEBUG_MODE property is set, only a
        // masked placeholder line is written.
        if(GlobalContext.getProperty("UNLIMITED_DEBUG_MODE") != null){
			Logger.log("Password : ********", 1);
        }

        // Creating the instance runs the constructor, which already holds all three table
        // definitions before the session exists.
        XmlpTableCreator creator = new XmlpTableCreator();

        // This call sits outside the try block. If createSession fails, its
        // InvalidSessionException propagates directly and no logout is attempted, because no
        // session was returned.
        Session session = creator.createSession(
            driverClass, connectionURL, platformClass, username, password
        );

        // createTables is the inherited TableCreator method. It works from the three definitions
        // registered in the constructor.
        try{
            // create tables
            creator.createTables((DatabaseSession)session);
        }catch(Exception e){
            // Any failure during table creation, checked or not, reaches the caller as
            // SchemaInstallationException.
            throw new SchemaInstallationException(e);
        }finally{
            // The session is logged out whether creation succeeded or failed. An exception from
            // logout is swallowed so that it cannot hide the exception thrown from the try block.
            try{
                ((DatabaseSession)session).logout();
            }catch(Exception e){ // ignore
            }
        }
	}

    /**
     * Creating stream for reading session xml.
     */
    static InputStream createSessionXML(
        String driverClass, String connectionURL, String platformClass, String username, String password
    ){
        // insert values into toplink sessions xml
        String tmp = SESSION_XML;
        // Values are XML-escaped, so a URL or password holding & or < (e.g.
        // "?useUnicode=true&characterEncoding=utf8") is read back whole.
        tmp = tmp.replace("%%DRIVER_CLASS%%", XMLUtils.escapeXML(driverClass));
        // String.replace swaps every occurrence of a marker. Each marker appears exactly once in
        // SESSION_XML, so each value is inserted once.
        tmp = tmp.replace("%%CONNECTION_URL%%", XMLUtils.escapeXML(connectionURL));
        tmp = tmp.replace("%%PLATFORM_CLASS%%", platformClass);
        tmp = tmp.replace("%%USERNAME%%", XMLUtils.escapeXML(username));
        tmp = tmp.replace("%%PASSWORD%%", XMLUtils.escapeXML(password));

        // createSession copies this in-memory stream into the temporary session file and closes it
        // in its finally block.
        return new ByteArrayInputStream(tmp.getBytes());
    }

    /**
     * Creating stream for reading session xml.
     */
    static InputStream createSessionXML(String dataSource){
        // insert values into toplink sessions xml
        String tmp = SESSION_XML_DS;
        // A null dataSource throws NullPointerException here.
        tmp = tmp.replace("%%DATASOURCE%%", dataSource);

        // The data source name is inserted as given, without escaping, and is the only value
        // substituted into SESSION_XML_DS.
        return new ByteArrayInputStream(tmp.getBytes());
    }

    /**
     * Creates session from sessions xml given database connection information
     *
     * @param driverClass     driver class name we're going to use
     * @param connectionURL   connection URL we're going to use
     * @param platformClass   platform(dialect) class name we're going to use
     * @param username        user name we're going to use
     * @param password        password we're going to use
     *
     * @return              database session
     */
    DatabaseSession createSession(
        String driverClass, String connectionURL, String platformClass, String username, String password
    ) throws ProcessingException{
        // A null driver defaults to the Oracle JDBC driver and a null platform defaults to the
        // Oracle10 TopLink platform. URL, user name and password get no defaults.
        if(driverClass == null){
            driverClass = "oracle.jdbc.OracleDriver";
        }
        if(platformClass == null){
            platformClass = "oracle.toplink.platform.database.oracle.Oracle10Platform";
        }
        DatabaseSession session = null;

        // create temporary file and write sessions xml in it
        File tmpfile = null;
        // in, out and tmpfile start as null and are reset to null once handled, so the finally
        // block closes only what is still open.
        InputStream in = null;
        OutputStream out = null;
        try{
            // The temporary file holds the filled-in sessions XML that XMLSessionConfigLoader
            // reads below.
            tmpfile = TemporaryStorage.getFile(); // for session xml
            Logger.log("Tmp file for toplink session xml : "  + tmpfile, 1);

            out = new BufferedOutputStream(new FileOutputStream(tmpfile));

            // The class loader is given the temporary file's directory as a search path. The
            // config loader below receives only the file's bare name, and this search path is how
            // that name can be found.
            ToplinkClassLoader cl = new ToplinkClassLoader(getClass().getClassLoader());
            cl.addSearchPath(tmpfile.getParent()); 

            if(Logger.isEnabled(1)){
                // When level-1 logging is on, JDBC DriverManager logging goes to standard output.
                // setLogWriter is JVM-wide, so it also affects every other DriverManager user in
                // the process.
                DriverManager.setLogWriter(new PrintWriter(System.out));
            }
            in = createSessionXML(driverClass, connectionURL, platformClass, username, password);
            // Writes the template with values substituted into the temporary file. The file is
            // flushed and closed before SessionManager reads it, so the loader sees the whole
            // document.
            Util.copyData(in, out); 
            out.flush();
            out.close();
            // Clearing out marks the stream as already closed, so the finally block does not close
            // it a second time.
            out = null;

            // read xml
            session = (DatabaseSession) SessionManager.getManager().getSession(
                new XMLSessionConfigLoader(tmpfile.getName())
                , SESSION_NAME
                , cl
                , true, false, true);

            // Once the session is built the temporary file is no longer needed and is released at
            // once. Nulling tmpfile keeps the finally block from releasing it again.
            TemporaryStorage.close(tmpfile);
            tmpfile = null;

        }catch(Exception e){
            // Any failure in writing, loading or casting the session is logged and rethrown as
            // InvalidSessionException, so callers never receive a null session from this method.
            Logger.log(e, 1);
            throw new InvalidSessionException(e);
        }finally{
            // Cleanup mirrors the try block: each resource that is still non-null was not handled
            // on the normal path, and any exception while closing it is ignored.
            if(out != null){
                try{
                    out.close(); // may have been closed, but anyway
                }catch(Exception e){ // ignore
                }
            }
            if(in != null){
                try{
					in.close();
                }catch(Exception e){ // ignore
                }
            }
            // tmpfile is non-null here only if an exception was thrown before the session was
            // loaded.
            if(tmpfile != null){ // something went wrong, so just in case
                try{
					TemporaryStorage.close(tmpfile);
                }catch(Exception e){ // ignore
                }
            }

            out = null;
            in = null;
            tmpfile = null;
        }

        // Returned session is logged in. Callers own it and must log it out, as installSchema and
        // installQuartzSchema do.
        return session;
    }

	/**
	 * Runs the Oracle Quartz script through a new session, reading it as ISO-8859-1. The method
	 * does not log the session out afterward.
	 */
	public static void installQuartzSchemaToOracle(
        String driverClass
    ,   String connectionURL
    ,   String platformClass
    ,   String username
    ,   String password
    ) throws ProcessingException 
    {
        XmlpTableCreator creator = new XmlpTableCreator();
        Session session = creator.createSession(driverClass, connectionURL, platformClass, username, password);
        creator.executeSQLScript(session, QUARTZ_SQL_SCRIPT_FOR_ORACLE, "iso-8859-1", DATABASE_TYPE_ORACLE);
	}

	/**
	 * Installs the Quartz tables by running the bundled script chosen by databaseType, such as
	 * DATABASE_TYPE_MYSQL (4) selecting tables_mysql.sql.
	 */
	public static void installQuartzSchema(
        String driverClass
    ,   String connectionURL
    ,   String platformClass
    ,   String username
    ,   String password
    ,   int databaseType
    ) throws ProcessingException 
    {
        Logger.log("Installing Quartz Schema...", 1);
        Logger.log("Driver class : " + driverClass, 1);
        Logger.log("Connection URL : " + connectionURL, 1);
        Logger.log("Platform Class : " + platformClass, 1);
        Logger.log("Username : " + username, 1);
        if(GlobalContext.getProperty("UNLIMITED_DEBUG_MODE") != null){
			Logger.log("Password : ********", 1);
        }

        XmlpTableCreator creator = new XmlpTableCreator();
        // The session is created before the try block, so a session failure propagates without a
        // logout attempt.
        Session session = creator.createSession(driverClass, connectionURL, platformClass, username, password);

		try{
		// Each case passes a different script path and the same ISO-8859-1 encoding. A
		// databaseType outside 0–5 matches no case, so no script runs, but the finally block still
		// logs the session out.
		switch(databaseType){
			case DATABASE_TYPE_ORACLE     : {
                                                creator.executeSQLScript(session, QUARTZ_SQL_SCRIPT_FOR_ORACLE, "iso-8859-1", databaseType);
                                                break;
                                            }
			case DATABASE_TYPE_SQLSERVER : {
                                                creator.executeSQLScript(session, QUARTZ_SQL_SCRIPT_FOR_SQLSERVER, "iso-8859-1", databaseType);
                                                break;
                                            }
			case DATABASE_TYPE_DB2       : {
                                                creator.executeSQLScript(session, QUARTZ_SQL_SCRIPT_FOR_DB2, "iso-8859-1", databaseType);
                                                break;
                                            }
			case DATABASE_TYPE_DB2_V7    : {
                                                creator.executeSQLScript(session, QUARTZ_SQL_SCRIPT_FOR_DB2_V7, "iso-8859-1", databaseType);
                                                break;
                                            }
			case DATABASE_TYPE_MYSQL     : {
                                                creator.executeSQLScript(session, QUARTZ_SQL_SCRIPT_FOR_MYSQL, "iso-8859-1", databaseType);
                                                break;
                                            }
			case DATABASE_TYPE_SYBASE    : {
                                                creator.executeSQLScript(session, QUARTZ_SQL_SCRIPT_FOR_SYBASE, "iso-8859-1", databaseType);
                                                break;
                                            }
 		}
		}finally{
            // Logout always follows the switch, even when executeSQLScript throws; an exception
            // from logout itself is ignored.
            try{
                ((DatabaseSession)session).logout();
            }catch(Exception e){ // ignore
            }
		}
	}

    /**
     * Executes SQL script from a file given session.
     *
     * @param pSession              database session
     * @param pSQLScriptFileName    sql script file name
     *
     * @exception ProcessingException exception while executing SQL script
     */
    void executeSQLScript(
        Session pSession
    ,   String pSQLScriptFileName
    ,   String pEncoding
    ,   int pDatabaseType
    ) throws ProcessingException 
    {
        // Looks up pSQLScriptFileName and passes its contents to the Reader overload. in stays
        // non-null only while the stream is open, which tells the finally block whether to close
        // it.
        InputStream in = null;
        // look for the script as a file first, then as a resource
        try{
            // A readable file on disk takes precedence. An on-disk file with the same relative
            // path as a bundled script therefore replaces that script.
            File f = new File(pSQLScriptFileName);
            if(f.exists() && f.canRead()){
                in = new FileInputStream(pSQLScriptFileName);
            }else{
                in = getClass().getResourceAsStream(pSQLScriptFileName);
                // Each fallback runs only if the previous lookup returned null. The order is: this
                // class with the plain path, then with a leading slash, then the current thread
                // object's class both ways, then the system class loader both ways.
                if(in == null){
                    in = getClass().getResourceAsStream("/" + pSQLScriptFileName);
                }
                // These two lookups go through the class of the current Thread object, not the
                // thread's context class loader.
                if(in == null){
                    in = Thread.currentThread().getClass().getResourceAsStream(pSQLScriptFileName);
                }
                if(in == null){
                    in = Thread.currentThread().getClass().getResourceAsStream("/" + pSQLScriptFileName);
                }
                // ClassLoader.getSystemResourceAsStream takes names without a leading slash, so
                // the plain form is tried before the slash form.
                if(in == null){
                    in = ClassLoader.getSystemResourceAsStream(pSQLScriptFileName);
                }
                if(in == null){
                    in = ClassLoader.getSystemResourceAsStream("/" + pSQLScriptFileName);
                }
            }
            // When every lookup fails the method stops here with ResourceNotFoundException, and no
            // SQL has been run.
            if(in == null){
                throw new ResourceNotFoundException("Could not find the resource for creating quartz tables : " + pSQLScriptFileName);
            }
            // pEncoding is passed to InputStreamReader, so an unsupported charset name throws
            // UnsupportedEncodingException, an IOException that becomes ProcessingException below.
            executeSQLScript(pSession, new InputStreamReader(in, pEncoding), pDatabaseType);
            // Closing the underlying stream on the success path and then nulling in keeps the
            // finally block from closing it twice.
            in.close();
            in = null;

        }catch(IOException e){
            throw new ProcessingException(e);
        }finally{
            if(in != null){
                try{
                    in.close();
                }catch(Exception e){ // ignore
                }
            }
            in = null;
        }
    }

    /**
     * Executes SQL statements given a SQL script.
     *
     * @param pSession          database session
     * @param pIn               SQL script stream
     * @exception ProcessingException on I/O failure while reading the script
     */
    static void executeSQLScript(
        Session pSession
    ,   Reader pIn
    ,   int pDatabaseType
    ) throws ProcessingException 
    {
        // Splits the script into statements line by line and runs each one. Text before the last
        // ';' on a line ends a statement. On SQL Server and Sybase, a line ending in "GO" also
        // ends one. Any text still buffered when input ends is never executed.
        BufferedReader in = null;
        StringBuffer stmt = new StringBuffer();
        String line = null;
        int idx = 0;
        try{
            in = new BufferedReader(pIn);
            // Every line is trimmed, so indentation never reaches the SQL. Lines without a
            // terminator are joined with single spaces, so "CREATE TABLE T (", "A INT", ");"
            // becomes "CREATE TABLE T ( A INT )".
            while( (line = in.readLine()) != null){
                line = line.trim();
                if(line.startsWith("--") || line.startsWith("#") || line.startsWith("/*")){
                    continue;
                }
                //
				// SyBase, SQLServer: skip "USE" statements.
				//
                if((pDatabaseType == DATABASE_TYPE_SQLSERVER || pDatabaseType == DATABASE_TYPE_SYBASE)
					&& line.toUpperCase().startsWith("USE")
				){
					// For SQL Server and Sybase, lines beginning with "USE" in any case are
					// dropped, so the script runs in the session's current database.
					continue;
				}

                // lastIndexOf takes the last ';' on the line. Everything before it, including any
                // earlier ';', is appended and the whole buffer runs as one statement, while
                // anything after it is discarded.
                if( (idx = line.lastIndexOf(';')) != -1){
                    stmt.append(line.substring(0, idx));
                    try{
                        // A failing statement is logged and skipped, so the rest of the script
                        // still runs. For example, a CREATE for a table that already exists does
                        // not stop the following statements.
                        executeNonSelectingSQL(pSession, stmt.toString());
                    }catch(ProcessingException e){
                        Logger.log(e, 1);
                    }
                    stmt = new StringBuffer();
                }else if( (pDatabaseType == DATABASE_TYPE_SQLSERVER || pDatabaseType == DATABASE_TYPE_SYBASE)
					&& line.toUpperCase().endsWith("GO")
				){
					//
					// SyBase, SQLServer use "GO" as a statement terminator.
					//
                    try{
                        // The "GO" line itself is not appended; only the lines buffered before it
                        // are run. A "GO" with nothing buffered reaches executeNonSelectingSQL as
                        // an empty string and is ignored there.
                        executeNonSelectingSQL(pSession, stmt.toString());
                    }catch(ProcessingException e){
                        Logger.log(e, 1);
                    }
                    stmt = new StringBuffer();
                }else{
                    // The trailing space keeps the last word of this line apart from the first
                    // word of the next.
                    stmt.append(line).append(' ');
                }
            }
        }catch(IOException e){
            // A read failure stops the script at that point. Statements already run stay
            // committed, because each one committed on its own.
            throw new ProcessingException(e);
        }finally{
            stmt = null;
        }
        stmt = null;
    }

    /**
     * Executes sql which does not return rows selected.
     *
     * @param pSession      database session
     * @param pSQLString    sql string does not return rows selected.
     */
    static void executeNonSelectingSQL(Session pSession, String pSQLString) 
        throws ProcessingException
    {
        UnitOfWork uow = null;
        // Blank or whitespace-only statements return without opening a unit of work. This covers
        // an empty buffer at a ';' or "GO" line.
        if(pSQLString.trim().length() == 0){
            return; // ignore empty string
        }
        try{
            // The full SQL text is logged at level 1, with >>> and <<< marking its exact bounds,
            // including any leading or trailing spaces.
            Logger.log("Running SQL : >>>" + pSQLString + "<<<", 1);
            // Each statement gets its own unit of work and is committed right away, so a later
            // failure does not roll back earlier DDL.
            uow = pSession.acquireUnitOfWork();
            uow.executeNonSelectingSQL(pSQLString);
            uow.commit();
            // On success the unit of work is released and nulled, so the finally block skips a
            // second release.
            uow.release();
            uow = null;

        }catch(Exception e){
            // Any failure from acquiring, executing or committing is wrapped in
            // SchemaInstallationException, which the script runner above logs and moves past.
            throw new SchemaInstallationException(e);
        }finally{
            // release unit of work
            if(uow != null){
                try{
                    // Reached only when execution or commit failed. The unit of work is still
                    // released, and any error from that release is ignored so that the wrapped
                    // exception is the one that propagates.
                    uow.release();
                }catch(Exception e){ // ignore
                }
            }
            uow = null;
        }
    }

}
