/*
 * Writes small report definitions in ISO-8859-1, runs PasswordMask.filterPassword on each file in
 * place, and reads the bytes back in the same encoding to check what was written.
 */
package oracle.apps.xdo.servlet.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PasswordMaskTest {

    /**
     * A new folder for each test, so both tests can create sales.xdo.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The users' passwords of a report definition are masked; the rest is written back in the file's encoding. */
    @Test
    public void masksUserPasswordsOfReportDefinition() throws Exception {
        File xdo = tmp.newFile("sales.xdo");
        // Contains a comment, the character reference &#233; and an escaped &amp;, so the checks
        // cover how each is written back.
        String src = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                     + "<report xmlns=\"urn:test:report\" version=\"1.0\">\n"
                     + "  <!-- sales -->\n"
                     + "  <title>Caf&#233; &amp; Bar</title>\n"
                     + "  <security><user name=\"joe\" password=\"secret\"/></security>\n"
                     + "</report>\n";
        Files.write(xdo.toPath(), src.getBytes("ISO-8859-1"));

        PasswordMask.filterPassword(xdo.getPath());

        String out = new String(Files.readAllBytes(xdo.toPath()), "ISO-8859-1");
        assertTrue(out, out.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
        // The whitespace between tags is gone, &#233; comes back as a literal é, and &amp; stays
        // escaped.
        assertTrue(out, out.contains("<report xmlns=\"urn:test:report\" version=\"1.0\"><!-- sales --><title>Caf\u00e9 &amp; Bar</title>"));
        // The password attribute becomes maskedPassword, holding what getMaskedPassword gives for
        // the same plain text.
        assertTrue(out, out.contains("<user name=\"joe\" maskedPassword=\"" + PasswordMask.getMaskedPassword("secret") + "\"/>"));
        // The check is case-sensitive, so the "maskedPassword=" attribute, with its capital P,
        // does not match it.
        assertFalse(out, out.contains("password="));
    }

    /** A report definition saved in its declared single-byte encoding keeps its accented text when masked. */
    @Test
    public void keepsTextWrittenInTheDeclaredEncoding() throws Exception {
        File xdo = tmp.newFile("sales.xdo");
        String src = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n"
                     + "<report version=\"1.0\"><title>Caf\u00e9</title>"
                     + "<security><user name=\"joe\" password=\"secret\"/></security></report>\n";
        Files.write(xdo.toPath(), src.getBytes("ISO-8859-1"));

        PasswordMask.filterPassword(xdo.getPath());

        String out = new String(Files.readAllBytes(xdo.toPath()), "ISO-8859-1");
        // é was written as one ISO-8859-1 byte; if the file were rewritten in UTF-8, this decoding
        // would read two characters instead.
        assertTrue(out, out.contains("<title>Caf\u00e9</title>"));
    }
}
