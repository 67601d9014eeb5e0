/*
 * Starts an SMTP, FTP, SFTP and IPP server on the loopback address once for the class, and makes a
 * one-page blank PDF with PDFBox. One DeliveryServiceImpl is built from an inline XML config
 * naming a mail server, two printers, a fax and an unreachable mail server. Each test sends the
 * PDF through one channel, checks the returned DeliveryStatus, then reads what the local server
 * received: the captured mail, the stored file, or the job files the IPP receiver writes into one
 * folder per printer name. The WebDAV test runs its own HTTP server. The four shared servers are
 * stopped after the last test.
 */
package oracle.apps.xdo.service.delivery.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import com.sun.net.httpserver.HttpServer;

import localdevices.IPPReceiver;

import oracle.apps.xdo.service.delivery.DeliveryService;
import oracle.apps.xdo.service.delivery.DeliveryStatus;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;

/**
 * Each channel against a local server: SMTP (Wiser), FTP (Apache FtpServer), SFTP (Apache MINA
 * SSHD), WebDAV (a JDK HTTP server) and IPP (the folder receiver).
 */
public class DeliveryServiceImplTest
{
  /**
   * Temporary root holding the ftp, sftp and ipp folders the servers write into.
   */
  private static File sDir;
  /**
   * The blank PDF sent by every delivery; the checks compare received bytes against it except
   * where the PostScript filter converts it.
   */
  private static byte[] sPdf;
  private static Wiser sSmtp;
  private static int sSmtpPort;
  private static FtpServer sFtp;
  private static int sFtpPort;
  private static SshServer sSsh;
  private static IPPReceiver sIpp;
  private static int sIppPort;
  private static DeliveryServiceImpl sService;

  @BeforeClass
  public static void startServers() throws Exception
  {
    sDir = Files.createTempDirectory("dlvtest").toFile();
    PDDocument doc = new PDDocument();
    doc.addPage(new PDPage());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    doc.save(out);
    doc.close();
    sPdf = out.toByteArray();

    // Wiser and the FTP listener take a port number chosen in advance by freePort, while SSHD and
    // the IPP receiver take 0 and report the port they bound.
    sSmtpPort = freePort();
    sSmtp = new Wiser();
    sSmtp.setPort(sSmtpPort);
    sSmtp.getServer().setBindAddress(InetAddress.getByName("127.0.0.1"));
    sSmtp.start();

    sFtpPort = freePort();
    FtpServerFactory ff = new FtpServerFactory();
    ListenerFactory lf = new ListenerFactory();
    lf.setServerAddress("127.0.0.1");
    lf.setPort(sFtpPort);
    ff.addListener("default", lf.createListener());
    BaseUser u = new BaseUser();
    u.setName("u");
    u.setPassword("p");
    new File(sDir, "ftp").mkdirs();
    u.setHomeDirectory(new File(sDir, "ftp").getAbsolutePath());
    // WritePermission lets user u create folders and files under the ftp home, which the FTP test
    // needs to make out/2024.
    u.setAuthorities(Arrays.asList(new Authority[] {new WritePermission()}));
    ff.getUserManager().save(u);
    sFtp = ff.createServer();
    sFtp.start();

    new File(sDir, "sftp").mkdirs();
    sSsh = SshServer.setUpDefaultServer();
    sSsh.setHost("127.0.0.1");
    // Port 0 lets the server take a free port, read back with getPort in sftpStoresTheFile.
    sSsh.setPort(0);
    sSsh.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    // Accepts only user u with password p, the same pair the FTP user has.
    sSsh.setPasswordAuthenticator((user, pw, session) -> "u".equals(user) && "p".equals(pw));
    sSsh.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
    // SFTP paths resolve under the sftp folder, so /in/new lands in sDir/sftp/in/new.
    sSsh.setFileSystemFactory(new VirtualFileSystemFactory(new File(sDir, "sftp").toPath()));
    sSsh.start();

    // The receiver serves three printer names and writes each job into a folder of that name under
    // ipp.
    sIpp = new IPPReceiver(new File(sDir, "ipp"), new String[] {"printer", "ps", "fax"});
    // start(0) returns the port it bound, which the IPP URIs in the config use.
    sIppPort = sIpp.start(0);

    // mail, printer1 and fax1 are marked default, so calls that name no server use them; psprinter
    // adds the PDF-to-PostScript filter; deadmail points at a port freePort has just released,
    // where no server listens.
    String cfg = "<config><properties/><servers>"
      + "<server name='mail' type='smtp_email' default='true'><host>127.0.0.1</host><port>" + sSmtpPort + "</port></server>"
      + "<server name='printer1' type='ipp_printer' default='true'><uri>ipp://127.0.0.1:" + sIppPort + "/printers/printer</uri></server>"
      + "<server name='psprinter' type='ipp_printer'><uri>ipp://127.0.0.1:" + sIppPort + "/printers/ps</uri>"
      + "<filter>oracle.apps.xdo.delivery.filter.PDF2PSFilterImpl</filter></server>"
      + "<server name='fax1' type='ipp_fax' default='true'><uri>ipp://127.0.0.1:" + sIppPort + "/printers/fax</uri></server>"
      + "<server name='deadmail' type='smtp_email'><host>127.0.0.1</host><port>" + freePort() + "</port></server>"
      + "</servers></config>";
    sService = new DeliveryServiceImpl(new ByteArrayInputStream(cfg.getBytes("UTF-8")));
  }

  @AfterClass
  public static void stopServers() throws Exception
  {
    sSmtp.stop();
    sFtp.stop();
    sSsh.stop();
    sIpp.stop();
  }

  private static int freePort() throws Exception
  {
    // Opening on port 0 gets a free loopback port; closing the socket leaves the number free for
    // the server that binds it next.
    ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  private static InputStream pdf()
  {
    // A fresh stream for each call, because each delivery reads its input to the end.
    return new ByteArrayInputStream(sPdf);
  }

  @Test
  public void emailCarriesThePdfAttachment() throws Exception
  {
    // The null server name picks the default mail server; the other null arguments are left unset.
    DeliveryStatus st = sService.deliverToEmail(pdf(), "report.pdf", "application/pdf",
      "reports@example.org", "ann@example.org", null, null, null, "Monthly report", "See the attachment.",
      null, new Properties());
    assertEquals(st.getMessage(), DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    // Wiser keeps every message it receives; the last one is this test's.
    MimeMessage m = sSmtp.getMessages().get(sSmtp.getMessages().size() - 1).getMimeMessage();
    assertEquals("Monthly report", m.getSubject());
    Multipart mp = (Multipart)m.getContent();
    // Part 0 is the body text and part 1 the attachment.
    assertEquals("See the attachment.", mp.getBodyPart(0).getContent());
    Part att = mp.getBodyPart(1);
    assertEquals("report.pdf", att.getFileName());
    assertTrue(att.isMimeType("application/pdf"));
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    InputStream in = att.getInputStream();
    // Reads the decoded attachment byte by byte until read returns -1.
    for (int c; (c = in.read()) >= 0; ) got.write(c);
    assertArrayEquals(sPdf, got.toByteArray());
  }

  @Test
  public void unreachableMailServerIsAnIOError() throws Exception
  {
    // No document is given; the failure comes from connecting to deadmail and is reported as an IO
    // error whose message names the host.
    DeliveryStatus st = sService.deliverToEmail(null, null, null, "reports@example.org",
      "ann@example.org", null, null, null, "s", "body", "deadmail", null);
    assertEquals(DeliveryService.STATUS_FAILED_IO_ERROR, st.getStatus());
    assertTrue(st.getMessage(), st.getMessage().startsWith("Could not connect to SMTP host: 127.0.0.1"));
  }

  @Test
  public void ftpCreatesTheDirectoryAndStoresTheFile() throws Exception
  {
    // out/2024 does not exist yet, so the delivery must create both levels before storing r.pdf.
    DeliveryStatus st = sService.deliverToFTP(pdf(), "application/pdf", null, "127.0.0.1", sFtpPort,
      "out/2024", "r.pdf", "u", "p", null);
    assertEquals(st.getMessage(), DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    assertArrayEquals(sPdf, Files.readAllBytes(new File(sDir, "ftp/out/2024/r.pdf").toPath()));
    // a name beyond ASCII keeps its letters
    st = sService.deliverToFTP(pdf(), "application/pdf", null, "127.0.0.1", sFtpPort,
      "out", "K\u00f6ln \u00dc.pdf", "u", "p", null);
    assertEquals(st.getMessage(), DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    assertArrayEquals(sPdf, Files.readAllBytes(new File(sDir, "ftp/out/K\u00f6ln \u00dc.pdf").toPath()));
    // A wrong password for the same user must come back as invalid user rather than a general
    // failure.
    st = sService.deliverToFTP(pdf(), "application/pdf", null, "127.0.0.1", sFtpPort,
      "out", "r.pdf", "u", "wrong", null);
    assertEquals(DeliveryService.STATUS_FAILED_INVALID_USER, st.getStatus());
  }

  @Test
  public void sftpStoresTheFile() throws Exception
  {
    // /in/new is created beneath the SFTP root before r.pdf is stored.
    DeliveryStatus st = sService.deliverToSFTP(pdf(), "application/pdf", null, "127.0.0.1",
      sSsh.getPort(), "/in/new", "r.pdf", "u", "p", null);
    assertEquals(DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    assertArrayEquals(sPdf, Files.readAllBytes(new File(sDir, "sftp/in/new/r.pdf").toPath()));
  }

  @Test
  public void printJobReachesThePrinterWithItsOptions() throws Exception
  {
    Properties p = new Properties();
    // Each key pairs an IPP option with a type after the colon, such as Integer for copies.
    p.setProperty("IPP_COPIES:Integer", "2");
    p.setProperty("IPP_SIDES:String", "two-sided-long-edge");
    p.setProperty("IPP_PAGE_RANGES:String", "1-3,5");
    p.setProperty("IPP_USE_CHUNKED_BODY:String", "false");
    DeliveryStatus st = sService.deliverToPrinter(pdf(), "application/pdf", "printer1", p);
    assertEquals(st.getMessage(), DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    File[] jobs = new File(sDir, "ipp/printer").listFiles((d, n) -> n.endsWith(".data"));
    // printer1's folder receives only this job in the class, so exactly one .data file is
    // expected.
    assertEquals(1, jobs.length);
    assertArrayEquals(sPdf, Files.readAllBytes(jobs[0].toPath()));
    String attrs = new String(Files.readAllBytes(new File(jobs[0].getPath().replace(".data", ".txt")).toPath()), "UTF-8");
    // The range 1-3,5 arrives as two ranges; the receiver writes the second on a line starting
    // with +, as 5-5.
    assertTrue(attrs, attrs.contains("copies=2\nsides=two-sided-long-edge\npage-ranges=1-3\n+=5-5\n"));
    assertTrue(attrs, attrs.contains("document-format=application/pdf\n"));
  }

  @Test
  public void pdfToPostScriptFilterSendsPostScript() throws Exception
  {
    // psprinter runs the PDF-to-PostScript filter, so the received bytes start with the PostScript
    // header rather than %PDF.
    DeliveryStatus st = sService.deliverToPrinter(pdf(), "application/pdf", "psprinter", null);
    assertEquals(st.getMessage(), DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    // Takes the first .data file listed in ipp/ps.
    byte[] got = Files.readAllBytes(new File(sDir, "ipp/ps/" + new File(sDir, "ipp/ps").list((d, n) -> n.endsWith(".data"))[0]).toPath());
    assertTrue(new String(got, "ISO-8859-1").startsWith("%!PS"));
  }

  @Test
  public void webdavPutsTheFileWithTheCredentials() throws Exception
  {
    final ByteArrayOutputStream got = new ByteArrayOutputStream();
    final String[] seen = new String[2];
    // Port 0 and the default backlog; the handler records the method, raw path and Authorization
    // header, drains the body and answers 201.
    HttpServer dav = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    dav.createContext("/", ex -> {
      seen[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath();
      seen[1] = ex.getRequestHeaders().getFirst("Authorization");
      InputStream in = ex.getRequestBody();
      for (int c; (c = in.read()) >= 0; ) got.write(c);
      // A length of -1 sends the 201 with no response body.
      ex.sendResponseHeaders(201, -1);
      ex.close();
    });
    dav.start();
    try
    {
      DeliveryStatus st = sService.deliverToWebDAV(pdf(), "application/pdf", null, "127.0.0.1",
        dav.getAddress().getPort(), "/dav/My Reports", "r.pdf", "u", "p", null);
      assertEquals(st.getMessage(), DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    }
    finally
    {
      // Stopped in finally so the server goes away even when the delivery fails.
      dav.stop(0);
    }
    // The space in My Reports is percent-encoded in the path, and the file name is appended to the
    // folder.
    assertEquals("PUT /dav/My%20Reports/r.pdf", seen[0]);
    assertEquals("Basic dTpw", seen[1]);
    assertArrayEquals(sPdf, got.toByteArray());
  }

  @Test
  public void faxGoesToTheDefaultFaxWithThePhoneNumber() throws Exception
  {
    // No server name is given, so the default fax1 receives the job along with the number
    // +15551234.
    DeliveryStatus st = sService.deliverToFax(pdf(), "application/pdf", "+15551234", null, null);
    assertEquals(st.getMessage(), DeliveryService.STATUS_SUCCESSFUL, st.getStatus());
    String[] files = new File(sDir, "ipp/fax").list();
    // The fax folder holds one job's .data and .txt files; sorted, .data comes first, so files[1]
    // is the .txt holding the attributes.
    Arrays.sort(files);
    String attrs = new String(Files.readAllBytes(new File(sDir, "ipp/fax/" + files[1]).toPath()), "UTF-8");
    assertTrue(attrs, attrs.contains("phone=+15551234\n"));
  }
}
