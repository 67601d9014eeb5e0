/*
 * Checks the HTTP data call against a local HttpServer whose /data context asks for basic
 * credentials and answers every authenticated request with the same UTF-8 XML. The answer handler
 * logs each request's method, raw query and body into requests, and the tests compare the last
 * entry to see how the parameters travelled. fetch builds a Command with URL, method, name/value
 * pairs and credentials, then runs it through the DataCallManager. startServer gives each test a
 * fresh server on a free port, and stopServer removes it.
 */
package oracle.apps.xdo.servlet.data.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import oracle.apps.xdo.servlet.GlobalContext;
import oracle.apps.xdo.servlet.data.DataException;
import oracle.apps.xdo.servlet.data.DataTypes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPCallTest {
  /**
   * The ë turns these 44 characters into 45 UTF-8 bytes, so the exact comparison in the GET test
   * fails unless the reply is decoded as UTF-8.
   */
  private static final String XML = "<ROWSET><ROW><NAME>Zoë</NAME></ROW></ROWSET>";
  private HttpServer server;
  private String base;
  /**
   * Holds one entry per request that passed authentication, as "METHOD query body". A missing
   * query shows as null, and an empty body leaves a trailing space.
   */
  private final List<String> requests = new ArrayList<String>();

  @Before
  public void startServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // The authenticator answers a request without matching credentials with a challenge before
    // answer runs, so only requests that carry the credentials reach the log. Its realm and
    // credentials are the ones fetch sets.
    server.createContext("/data", this::answer).setAuthenticator(new BasicAuthenticator("reports") {
      public boolean checkCredentials(String user, String password) {
        return "scott".equals(user) && "tiger".equals(password);
      }
    });
    server.start();
    // Port 0 at create lets the system choose, so the real port is read back after start.
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void answer(HttpExchange ex) throws IOException {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    InputStream in = ex.getRequestBody();
    for (int b; (b = in.read()) != -1; ) {
      body.write(b);
    }
    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body.toString("UTF-8"));
    byte[] out = XML.getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
    // The length is the byte count, not the character count, so the two-byte ë is sent in full.
    ex.sendResponseHeaders(200, out.length);
    OutputStream os = ex.getResponseBody();
    os.write(out);
    os.close();
  }

  private DataSet fetch(String url, String method, String[][] pairs) throws DataException {
    Vector nvpairs = new Vector();
    for (String[] pair : pairs) {
      nvpairs.add(pair);
    }
    Command cmd = new BaseCommand();
    cmd.setParameter(HTTPCall.HTTP_URL, url);
    cmd.setParameter(HTTPCall.HTTP_METHOD, method);
    cmd.setParameter(HTTPCall.HTTP_NVPAIRS, nvpairs);
    cmd.setParameter(HTTPCall.HTTP_REALM, "reports");
    cmd.setParameter(HTTPCall.HTTP_USERNAME, "scott");
    cmd.setParameter(HTTPCall.HTTP_PASSWORD, "tiger");
    cmd.registerOutData(0, DataTypes.STRING, "data");
    // The output registered as a string named data is what the tests read back with getString(0).
    return DataCallManager.getDataCall(HTTPCall.class.getName()).execute(cmd, 0);
  }

  @Test
  public void getFetchesXmlWithParametersAfterTheBasicChallenge() throws Exception {
    // The pair with one element has no value and is expected to be left out. The ampersand and the
    // spaces are form-encoded, so 10 & 20 becomes 10+%26+20.
    DataSet ds = fetch(base + "/data", "GET", new String[][] { { "dept", "10 & 20" }, { "incomplete" } });

    assertEquals(XML, ds.getString(0));
    assertEquals("GET dept=10+%26+20 ", requests.get(requests.size() - 1));
  }

  @Test
  public void postSendsParametersAsFormBody() throws Exception {
    fetch(base + "/data", "post", new String[][] { { "dept", "10" } });

    assertEquals("POST null dept=10", requests.get(requests.size() - 1));

    // A query in the URL with no pairs is expected to move into the POST body, which gives the
    // same log entry as the first call.
    fetch(base + "/data?dept=10", "post", new String[0][]);

    assertEquals("POST null dept=10", requests.get(requests.size() - 1));
  }

  @Test
  public void fetchReleasesItsKeysLockEvenWhenTheKeyIsEvictedMeanwhile() throws Exception {
    final CountDownLatch asked = new CountDownLatch(1);
    final CountDownLatch answer = new CountDownLatch(1);
    server.createContext("/slow", ex -> {
      asked.countDown();
      try {
        answer.await();
      } catch (InterruptedException e) {
      }
      this.answer(ex);
    });
    final Command cmd = new BaseCommand();
    cmd.setParameter(HTTPCall.HTTP_URL, base + "/slow");
    cmd.setParameter(HTTPCall.HTTP_NVPAIRS, new Vector());
    cmd.setParameter("cache", Boolean.TRUE);
    cmd.registerOutData(0, DataTypes.STRING, "data");
    final DataCall call = DataCallManager.getDataCall(HTTPCall.class.getName());
    DataSetKey key = call.createKey(cmd);
    GlobalContext.init(new ByteArrayInputStream(("<xmlpConfig xmlns=\"http://xmlns.oracle.com/oxp/xmlp\"><resource><file path=\""
      + Files.createTempDirectory("repository") + "\"/></resource></xmlpConfig>").getBytes("UTF-8")));
    DataRepository repository = DataRepository.getRepository(); // reads the cache expiration setting
    GlobalContext.destroy();
    repository.putDataSet(key, new DefaultDataSet(1)); // stored but expired, so it is fetched again
    Thread fetcher = new Thread(() -> {
      try {
        call.execute(cmd, 0);
      } catch (DataException e) {
      }
    });
    fetcher.start();
    // Once the slow handler has been reached, the fetcher is inside its request and, as the test
    // assumes, holds the key's lock. That lock is captured here, before thirty other entries are
    // stored.
    asked.await();
    ReadWriteLock lock = repository.getDataSetLock(key);
    for (int i = 0; i < 30; i++) {
      repository.putDataSet(new MultiStringKey(new String[] { "other", "" + i }), new DefaultDataSet(1));
    }
    answer.countDown();
    fetcher.join();

    // Getting the write lock within a second shows that the fetch released the lock it took, even
    // though the key's entry may be gone by then.
    assertTrue(lock.writeLock().attempt(1000));
    lock.writeLock().release();
  }

  @Test
  public void errorStatusFailsTheCall() {
    // /missing falls outside the /data context, so the server answers 404 without asking for
    // credentials.
    DataException e = assertThrows(DataException.class, () -> fetch(base + "/missing", "GET", new String[0][]));

    assertTrue(e.getMessage(), e.getMessage().contains("HTTPProcess Error"));
  }
}
