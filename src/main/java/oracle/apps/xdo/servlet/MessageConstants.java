/*
 * Fixed English message texts for data-set, data-type and database-connection errors, kept as
 * constants so the same wording can be used wherever the error is raised.
 */
package oracle.apps.xdo.servlet;

public class MessageConstants
{
	/**
	 * These are compile-time constants that the compiler inlines into callers, so changing a text
	 * requires recompiling every class that uses it.
	 */
	public static final String EXCEPTION_DATASET_ACCESS_ERROR = "Data does not exist in the data set.";
	public static final String EXCEPTION_DATASET_INDEX_OUTOFBOUND = "Data set index out of bound";
	public static final String EXCEPTION_DATATYPE_UNSUPPORTED = "Unsupported data type";
	public static final String EXCEPTION_DATABASE_CONNECTION_FAILED = "Can not establish database connection";
	public static final String EXCEPTION_CLASS_ERROR = "Illegal class";
	public static final String EXCEPTION_DATATYPE_UNSPECIFIED = "Unspecified data type";
	public static final String EXCEPTION_DATASET_KEY_INVALID = "Invalid data set key";
	public static final String EXCEPTION_DATASET_KEY_NULL = "NULL data set key";
	public static final String EXCEPTION_DATATYPE_MISMATCH = "Requested data type does not match with existing data type";
	public static final String EXCEPTION_DATA_UNDEFINED = "Data not defined";

}
