package oracle.apps.xdo.webservice;

/*
 * This class is used to represent a chunk of report data.  It has
 * -- Report Data File ID associated with this chunk.
 * -- Offset within report byte stream represented by this chunk
 * -- Byte array of size chunk requested for downloading 
 */
public class ReportDataChunk {
	private String m_reportDataFileID = null;
	/**
	 * -1 means no offset has been set. A real offset within the byte stream is 0 or more.
	 */
	private long m_reportDataOffset = -1;
	private byte[] m_reportDataChunk = null;

	/**
	 * Constructor
	 */
	public ReportDataChunk() {
		super();
	}

	/**
	 * Returns the ReportDataFileId as a string.
	 */

	public String getReportDataFileID() {
		return m_reportDataFileID;
	}

	/**
	 * Sets the ReportDataFIleId for download service
	 * 
	 * @param fid
	 */

	public void setReportDataFileID(String fid) {
		m_reportDataFileID = fid;
	}

	/**
	 * Returns the offset from which report data is being downloaded
	 */

	public long getReportDataOffset() {
		return m_reportDataOffset;
	}

	/**
	 * Sets the report data offset(offset within report byte stream from where
	 * report byte stream is being downloaded)
	 * 
	 * @param offset
	 */

	public void setReportDataOffset(long offset) {
		m_reportDataOffset = offset;
	}

	/**
	 * Returns the report data chunk as byte array
	 */

	public byte[] getReportDataChunk() {
		return m_reportDataChunk;
	}

	/**
	 * Sets the report data chunk to specified byte array
	 * 
	 * @param bigBytes
	 */

	public void setReportDataChunk(byte[] bigBytes) {
		// The array is kept by reference, not copied. Later writes to the caller's array change
		// this chunk's data.
		m_reportDataChunk = bigBytes;
	}
}
