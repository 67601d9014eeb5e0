package oracle.apps.xdo.servlet.config.delivery;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import oracle.xml.parser.v2.DOMParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The sessions file that the migration tool writes from an old server config, read back as the
 * scheduler configuration reads it.
 */
public class MigrationToolTest
{
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** A URL and a password holding escaped characters (&amp; &lt;) come through whole. */
  @Test
  public void connectionValuesWithEscapedCharactersComeThroughWhole() throws Exception
  {
    File old = tmp.newFile("xmlp-server-config.xml");
    File sessions = new File(tmp.getRoot(), "database-config.xml");
    Files.write(old.toPath(), ("<xmlpConfig><connection><url>jdbc:mariadb://localhost:3306/sched?useUnicode=true&amp;characterEncoding=utf8</url>"
      + "<driver>org.mariadb.jdbc.Driver</driver><username>xmlp</username><password>p&amp;w&lt;\u00e9</password>"
      + "</connection></xmlpConfig>").getBytes("UTF-8"));

    MigrationTool.main(new String[] {"5.6.2", "10.1.3.2", old.getPath(), sessions.getPath()});

    DOMParser parser = new DOMParser();
    try (FileInputStream in = new FileInputStream(sessions)) {
      parser.parse(in);
    }
    Document doc = parser.getDocument();
    assertEquals("jdbc:mariadb://localhost:3306/sched?useUnicode=true&characterEncoding=utf8",
                 doc.getElementsByTagName("connection-url").item(0).getFirstChild().getNodeValue());
    assertEquals("p&w<\u00e9", doc.getElementsByTagName("password").item(0).getFirstChild().getNodeValue());
  }
}
