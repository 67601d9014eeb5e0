/* Stand-in for outside code that can't be had: the vendor JDBC driver's own types that the code names, over plain JDBC (the vendor database itself is not available). */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

/** A binary large object held in memory; a "temporary" one lives until freeTemporary. */
public class BLOB implements Blob {
    public static final int DURATION_SESSION = 10;
    public static final int MODE_READWRITE = 1;

    private byte[] data = new byte[0];
    private int length;

    /**
     * Ignores all three arguments and keeps the bytes in memory, unlike the vendor driver, which
     * makes the object in the connection's database session.
     */
    public static BLOB createTemporary(Connection conn, boolean cache, int duration) {
        return new BLOB();
    }

    /**
     * A no-op here; the vendor driver opens the object on the database in the given mode.
     */
    public void open(int mode) {
    }

    public void close() {
    }

    public void freeTemporary() throws SQLException {
        free();
    }

    /** A stream that fills the object from its start. */
    public OutputStream getBinaryOutputStream() throws SQLException {
        return setBinaryStream(1);
    }

    public long length() {
        return length;
    }

    public byte[] getBytes(long pos, int len) throws SQLException {
        check(pos);
        return Arrays.copyOfRange(data, (int)pos - 1, (int)Math.min(length, pos - 1 + len));
    }

    public InputStream getBinaryStream() {
        return new ByteArrayInputStream(data, 0, length);
    }

    public InputStream getBinaryStream(long pos, long len) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int)len));
    }

    public long position(byte[] pattern, long start) throws SQLException {
        check(start);
        outer:
        for (int i = (int)start - 1; i + pattern.length <= length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i + 1;
        }
        return -1;
    }

    public long position(Blob pattern, long start) throws SQLException {
        return position(pattern.getBytes(1, (int)pattern.length()), start);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
        check(pos);
        int end = (int)pos - 1 + len;
        if (end > data.length) {
            data = Arrays.copyOf(data, Math.max(end, data.length * 2));
        }
        System.arraycopy(bytes, offset, data, (int)pos - 1, len);
        length = Math.max(length, end);
        return len;
    }

    public OutputStream setBinaryStream(final long pos) throws SQLException {
        check(pos);
        return new OutputStream() {
            private long at = pos;

            public void write(int b) throws java.io.IOException {
                write(new byte[] { (byte)b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws java.io.IOException {
                try {
                    at += setBytes(at, b, off, len);
                } catch (SQLException e) {
                    throw new java.io.IOException(e.getMessage());
                }
            }
        };
    }

    public void truncate(long len) {
        length = (int)Math.min(len, length);
    }

    /**
     * Leaves the object empty but usable, where java.sql.Blob says later calls other than free
     * throw SQLException.
     */
    public void free() {
        data = new byte[0];
        length = 0;
    }

    private void check(long pos) throws SQLException {
        if (pos < 1 || pos > length + 1) {
            throw new SQLException("Position " + pos + " outside 1.." + (length + 1));
        }
    }
}
