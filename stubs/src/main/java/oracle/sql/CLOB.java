/* Stand-in for outside code that can't be had: the vendor JDBC driver's own types that the code names, over plain JDBC (the vendor database itself is not available). */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/** A character large object held in memory. */
public class CLOB implements Clob {
    private final StringBuilder text = new StringBuilder();

    /** A writer that fills the object from its start. */
    public Writer getCharacterOutputStream() throws SQLException {
        return setCharacterStream(1);
    }

    public long length() {
        return text.length();
    }

    public String getSubString(long pos, int length) throws SQLException {
        check(pos);
        return text.substring((int)pos - 1, (int)Math.min(text.length(), pos - 1 + length));
    }

    public Reader getCharacterStream() {
        return new StringReader(text.toString());
    }

    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return new StringReader(getSubString(pos, (int)length));
    }

    public InputStream getAsciiStream() {
        return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
    }

    public long position(String pattern, long start) throws SQLException {
        check(start);
        int i = text.indexOf(pattern, (int)start - 1);
        return i < 0 ? -1 : i + 1;
    }

    public long position(Clob pattern, long start) throws SQLException {
        return position(pattern.getSubString(1, (int)pattern.length()), start);
    }

    public int setString(long pos, String str) throws SQLException {
        return setString(pos, str, 0, str.length());
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException {
        check(pos);
        int at = (int)pos - 1;
        int end = Math.min(text.length(), at + len);
        text.replace(at, end, str.substring(offset, offset + len));
        return len;
    }

    public OutputStream setAsciiStream(final long pos) throws SQLException {
        final Writer w = setCharacterStream(pos);
        return new OutputStream() {
            public void write(int b) throws java.io.IOException {
                w.write(b & 0x7f);
            }
        };
    }

    public Writer setCharacterStream(final long pos) throws SQLException {
        check(pos);
        return new Writer() {
            private long at = pos;

            public void write(char[] cbuf, int off, int len) throws java.io.IOException {
                try {
                    at += setString(at, new String(cbuf, off, len));
                } catch (SQLException e) {
                    throw new java.io.IOException(e.getMessage());
                }
            }

            public void flush() {
            }

            public void close() {
            }
        };
    }

    public void truncate(long len) {
        text.setLength((int)Math.min(len, text.length()));
    }

    public void free() {
        // free only empties the text, and every method keeps working afterwards on an empty value.
        // The JDBC Clob contract instead makes any call other than free throw SQLException once
        // free has run.
        text.setLength(0);
    }

    private void check(long pos) throws SQLException {
        if (pos < 1 || pos > text.length() + 1) {
            throw new SQLException("Position " + pos + " outside 1.." + (text.length() + 1));
        }
    }
}
