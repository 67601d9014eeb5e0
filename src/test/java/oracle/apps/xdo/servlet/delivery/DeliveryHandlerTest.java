/*
 * Starts an SMTP test server on a free loopback port. Writes a repository whose delivery
 * configuration names that server as the default. Checks that DeliveryHandler.email sends a
 * package that names no server to it.
 */
package oracle.apps.xdo.servlet.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import oracle.apps.xdo.servlet.GlobalContext;

import org.junit.Test;
import org.subethamail.wiser.Wiser;

/**
 * "Send" of the report viewer's delivery servlet right after the server starts: the e-mail goes
 * through the default server of the repository's delivery configuration, which nothing else has
 * loaded yet.
 */
public class DeliveryHandlerTest {
  @Test
  public void emailGoesThroughTheRepositorysDefaultServer() throws Exception {
    int port;
    // The socket only borrows a free port number and is closed before the SMTP server binds to it.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    Wiser smtp = new Wiser();
    smtp.setPort(port);
    smtp.getServer().setBindAddress(InetAddress.getByName("127.0.0.1"));
    smtp.start();
    try {
      File root = Files.createTempDirectory("xdo-repo").toFile();
      new File(root, "Admin/Delivery").mkdirs();
      new File(root, "Reports").mkdirs();
      Files.write(new File(root, "Admin/Delivery/xdodelivery.cfg").toPath(), ("<config><servers>"
        + "<server name='mail' type='smtp_email' default='true'><host>127.0.0.1</host><port>" + port
        + "</port></server></servers></config>").getBytes("UTF-8"));
      // The context is initialised only after the delivery file exists, from a configuration whose
      // file resource is the temporary root.
      GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\">"
        + "<resource><file path=\"" + root.getAbsolutePath() + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
      File doc = new File(root, "report.pdf");
      Files.write(doc.toPath(), "%PDF-1.4 report".getBytes("UTF-8"));

      // The package names no server, so the default one from xdodelivery.cfg has to be used.
      Package p = new Package();
      p.setTo(new String[] {"a@example.test"});
      p.setFrom("reports@example.test");
      p.setSubject("Report");
      p.setContentType("application/pdf");
      p.setFileName("report.pdf");
      p.setFilePath(doc.getAbsolutePath());
      assertTrue(DeliveryHandler.email(p));

      // The first message received must carry the subject and the recipient set on the package.
      MimeMessage m = smtp.getMessages().get(0).getMimeMessage();
      assertEquals("Report", m.getSubject());
      assertEquals("a@example.test", m.getAllRecipients()[0].toString());
    } finally {
      // The SMTP server is stopped even when an assertion fails.
      smtp.stop();
    }
  }
}
