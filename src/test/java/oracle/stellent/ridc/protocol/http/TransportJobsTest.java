/*
 * Runs each test once per transport through the Parameterized runner, with a fresh client of that
 * class before every test, against one local HttpServer shared by the whole class. The server
 * answers each request with its echo as text, request line, headers, a blank line and the body,
 * which echo returns, so most assertions check exactly what the transport sent. Header names
 * appear as the JDK server normalizes them, first letter upper case and the rest lower, hence
 * "X-caller" and "Content-type". The apache4 flag covers where the two HttpClient versions differ:
 * cookie domain checks and trace logging.
 */
package oracle.stellent.ridc.protocol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.common.util.ServiceLog;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.http.apache3.impl.HttpApache3Client;
import oracle.stellent.ridc.protocol.http.apache4.impl.HttpApache4Client;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import com.sun.net.httpserver.HttpServer;

import stubs.StandInServer;

/**
 * The jobs of the library on both transports, against the stand-in document server.
 */
@RunWith(Parameterized.class)
public class TransportJobsTest {
  /**
   * The transports log to loggers named after their classes, children of this package logger, so
   * the handler and level set here receive their records.
   */
  private static final Logger s_logger = Logger.getLogger("oracle.stellent.ridc.protocol.http");
  private static HttpServer s_server;

  /**
   * JUnit injects each value of transports() into this public field before the tests of that run.
   */
  @Parameter
  public Class<? extends RIDCHttpClient> transport;

  private RIDCHttpClient client;
  private boolean apache4;

  /**
   * "{0}" puts the transport class into each test's name.
   */
  @Parameters(name = "{0}")
  public static List<Object> transports() {
    return Arrays.<Object>asList(HttpApache4Client.class, HttpApache3Client.class);
  }

  @BeforeClass
  public static void startServer() throws IOException {
    // Port 0 is passed, so url() reads the real port back from the server address.
    s_server = StandInServer.start(0);
  }

  @AfterClass
  public static void stopServer() {
    s_server.stop(0);
  }

  @Before
  public void makeClient() throws Exception {
    // A new client per test keeps cookies, credentials, proxy and timeout from carrying over;
    // newInstance needs a public no-argument constructor.
    client = transport.newInstance();
    apache4 = client instanceof HttpApache4Client;
  }

  private String url(String path) {
    return "http://localhost:" + s_server.getAddress().getPort() + path;
  }

  /** @return the user and password of the echoed Basic header, or null when none was sent */
  private static String basicOf(String echo, String header) {
    // The leading newline matches only a whole header line, never the request line.
    int start = echo.indexOf("\n" + header + ": Basic ");
    if (start < 0) {
      return null;
    }
    // Skips the header name plus 9 characters, the newline (1) and ": Basic " (8); for
    // "Authorization", 13 + 9 puts start at the Base64 text.
    start += header.length() + 9;
    // Decodes up to the end of the line, giving for example "jo:pw".
    return new String(Base64.getDecoder().decode(echo.substring(start, echo.indexOf('\n', start))), StandardCharsets.UTF_8);
  }

  /** Executes the method and returns the stand-in's echo. */
  private static String echo(RIDCHttpMethod method) throws IOException {
    // Asserting 200 here makes a failed request show at execute rather than as a mismatched echo.
    assertEquals(200, method.execute());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = method.getResponseBodyAsStream()) {
      for (int b; (b = in.read()) >= 0;) {
        bytes.write(b);
      }
    }
    method.releaseConnection();
    // The bytes are decoded together, so a multi-byte character such as é stays whole.
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  private String get(String path) throws IOException {
    return echo(client.getGetMethod(url(path)));
  }

  private boolean hasCookieOf(String domain) {
    for (RIDCCookie cookie : client.getCookies()) {
      if (domain.equals(cookie.getDomain())) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void getSendsQueryAndHeadersAndReadsTheResponse() throws Exception {
    RIDCHttpMethod get = client.getGetMethod(url("/get"));
    // Name and value are encoded as URLEncoder does, space as plus: q+t=a+b%26c+%C3%A9.
    get.setQueryString(Arrays.asList(new NameValuePair("q t", "a b&c é")));
    get.addRequestHeader("X-Caller", "one");
    // setRequestHeader replaces the header added just before, so only "two" may reach the server.
    get.setRequestHeader("X-Caller", "two");
    String echo = echo(get);
    assertTrue(echo, echo.startsWith("GET /get?q+t=" + URLEncoder.encode("a b&c é", "UTF-8") + " HTTP/1.1\n"));
    assertTrue(echo, echo.contains("\nX-caller: two\n"));
    assertFalse(echo, echo.contains("X-caller: one"));
    assertEquals("HTTP/1.1 200 OK", get.getStatusLine());
    // The lookup uses a different case than the echoed names, and the server sets this header on
    // its echo.
    assertEquals("text/plain; charset=UTF-8", get.getResponseHeader("Content-Type").getValue());
    assertNull(get.getResponseHeader("X-Absent"));
    assertTrue(get.getResponseHeaders().size() >= 3);
  }

  @Test
  public void postSendsFormFieldsAndLoginForm() throws Exception {
    RIDCHttpPostMethod post = client.getPostMethod(url("/form"));
    post.addParameter("title", "a&b c");
    post.addLoginFormCredentials(new IdcContext.LoginForm("user", "pass"), new Credentials.BasicCredentials("jo", "s=1"));
    String echo = echo(post);
    assertTrue(echo, echo.contains("Content-type: application/x-www-form-urlencoded"));
    // The form body follows the blank line, with the fields in the order they were added.
    assertTrue(echo, echo.endsWith("\n\ntitle=a%26b+c&user=jo&pass=s%3D1"));
  }

  @Test
  public void postSendsStringBody() throws Exception {
    RIDCHttpPostMethod post = client.getPostMethod(url("/string"));
    post.setRequestEntity("<doc>é</doc>", "text/xml", "UTF-8");
    String echo = echo(post);
    assertTrue(echo, echo.contains("Content-type: text/xml; charset=UTF-8\n"));
    assertTrue(echo, echo.endsWith("\n\n<doc>é</doc>"));
  }

  @Test
  public void postSendsMultipartWithFile() throws Exception {
    byte[] content = "file content".getBytes(StandardCharsets.UTF_8);
    // The non-ASCII name checks the charset of the part headers; "file content" is 12 bytes.
    TransferFile file = new TransferFile(new ByteArrayInputStream(content), "résumé.txt", content.length, "text/plain");
    RIDCHttpPostMethod post = client.getPostMethod(url("/multipart"));
    post.setRequestEntity(Arrays.asList(new RIDCHttpPart<String>("note", "hello é", "UTF-8", RIDCHttpPart.PartType.STRING),
        new RIDCHttpPart<TransferFile>("upload", file, null, RIDCHttpPart.PartType.TRANSFERFILE)), "UTF-8");
    String echo = echo(post);
    assertTrue(echo, echo.contains("Content-type: multipart/form-data; boundary="));
    assertTrue(echo, echo.contains("name=\"note\"\r\n"));
    assertTrue(echo, echo.contains("\r\n\r\nhello é\r\n"));
    assertTrue(echo, echo.contains("name=\"upload\"; filename=\"résumé.txt\"\r\n"));
    assertTrue(echo, echo.contains("\r\n\r\nfile content\r\n"));
    // Browser compatible mode leaves this header out of every part.
    assertFalse(echo, echo.contains("Content-Transfer-Encoding"));
  }

  @Test
  public void cookiesAreKeptSentAndReset() throws Exception {
    get("/first");
    String session = null;
    for (RIDCCookie cookie : client.getCookies()) {
      // Keeps the value of the last cookie named session, or null if the server set none.
      session = "session".equals(cookie.getName()) ? cookie.getValue() : session;
    }
    // Domain localhost and path / match the server URL, so the cookie goes out with later
    // requests.
    client.addCookie(new RIDCCookie("localhost", "mine", "v1", "/", -1, false));
    String echo = get("/second");
    // Both the cookie the server set and the one added by hand are sent.
    assertTrue(echo, echo.contains("session=" + session));
    assertTrue(echo, echo.contains("mine=v1"));

    get("/foreign/default");
    // Under the default policy the cookie that /foreign/default sets for other.example is refused,
    // since the request went to localhost.
    assertFalse(hasCookieOf("other.example"));
    RIDCHttpMethod all = client.getGetMethod(url("/foreign/all"));
    // Selects the policy name registered in HttpApache3Client's constructor.
    all.setCookiePolicy("idcAllCookies");
    echo(all);
    // HttpClient 4's idcAllCookies policy still checks the domain; HttpClient 3's does not
    assertEquals(!apache4, hasCookieOf("other.example"));

    client.resetState();
    // resetState empties the cookie store.
    assertTrue(client.getCookies().isEmpty());
    RIDCHttpMethod afterReset = client.getGetMethod(url("/after"));
    afterReset.setCookiePolicy("idcAllCookies");
    echo(afterReset);
    // After the reset the policy name still works and exactly one cookie is stored from /after.
    assertEquals(1, client.getCookies().size());
  }

  @Test
  public void credentialsAnswerTheChallengeAndGoPreemptively() throws Exception {
    // Each transport gets a credentials object of its own library, because conversion passes only
    // the matching type through.
    Object library = apache4 ? new org.apache.http.auth.UsernamePasswordCredentials("lib", "pw3")
        : new org.apache.commons.httpclient.UsernamePasswordCredentials("lib", "pw3");
    client.setCredentials("any", new Credentials.HttpClientCredentials(library));
    // The credentials answer the server's challenge on /auth paths with a Basic header.
    assertEquals("lib:pw3", basicOf(get("/auth/library"), "Authorization"));
    client.setCredentials("any", new Credentials.UserNameOnlyCredentials("solo"));
    // Only the user name is checked, not what follows the colon.
    assertTrue(basicOf(get("/auth/solo"), "Authorization").startsWith("solo:"));
    client.setCredentials("any", new Credentials.BasicCredentials("jo", "pw"));
    assertEquals("jo:pw", basicOf(get("/auth/basic"), "Authorization"));
    // The "any" entry still holds the earlier credentials, yet the localhost entry is the one
    // sent.
    client.setCredentials("localhost", new Credentials.BasicCredentials("host", "pw4"));
    assertEquals("host:pw4", basicOf(get("/auth/host"), "Authorization"));

    client.setAuthenticationPreemptive(true);
    // /open answers 200 without a challenge, so the header arrives only because it is sent
    // preemptively, with the best match for localhost.
    assertEquals("host:pw4", basicOf(get("/open"), "Authorization"));
    client.setAuthenticationPreemptive(false);
    // Without preemptive sending no header is sent to /open.
    assertNull(basicOf(get("/open"), "Authorization"));
  }

  @Test
  public void proxyForwardsWithProxyCredentials() throws Exception {
    int port = s_server.getAddress().getPort();
    // The local server is also the proxy; the realm is null.
    client.setProxy("localhost", port, "pu", "pp", null);
    client.setCredentials("any", new Credentials.BasicCredentials("jo", "pw"));
    // Names under .invalid never resolve, so the request can succeed only through the proxy.
    String echo = echo(client.getGetMethod("http://docserver.invalid:" + port + "/auth/x"));
    // Through a proxy the request line carries the absolute URL.
    assertTrue(echo, echo.startsWith("GET http://docserver.invalid:" + port + "/auth/x HTTP/1.1\n"));
    // Proxy and server credentials go in separate headers of the same request.
    assertEquals("pu:pp", basicOf(echo, "Proxy-authorization"));
    assertEquals("jo:pw", basicOf(echo, "Authorization"));
  }

  @Test
  public void socketTimeoutEndsASlowRequestUntilCleared() throws Exception {
    client.setSocketTimeout(300);
    try {
      // The test expects the library's SocketTimeoutException to reach the caller unwrapped, since
      // /slow answers later than 300 ms.
      client.getGetMethod(url("/slow/x")).execute();
      fail();
    } catch (SocketTimeoutException expected) {
    }
    client.clear();
    // After clear the timeout is gone and the same slow path completes.
    assertTrue(get("/slow/y").startsWith("GET /slow/y "));
  }

  @Test
  public void redirectsAreFollowedOnGet() throws Exception {
    RIDCHttpMethod get = client.getGetMethod(url("/redirect/x"));
    get.setFollowRedirects(true);
    // Before execute getURI is the requested URL; after the redirect it is /x.
    assertEquals(url("/redirect/x"), get.getURI().toString());
    assertTrue(echo(get).startsWith("GET /x HTTP/1.1\n"));
    assertEquals(url("/x"), get.getURI().toString());

    RIDCHttpPostMethod post = client.getPostMethod(url("/redirect/x"));
    post.setFollowRedirects(true);
    // The redirect of a POST is not followed even though the flag was set to true.
    assertEquals(302, post.execute());
  }

  @Test
  public void traceLogsUnderTheServiceLogId() throws Exception {
    final List<String> messages = new ArrayList<String>();
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        // Collects the raw message of each record, without formatting.
        messages.add(record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    // FINEST is the level that ILog's TRACE writes at, so trace records pass.
    s_logger.setLevel(Level.FINEST);
    s_logger.addHandler(handler);
    try {
      RIDCHttpPostMethod post = client.getPostMethod(url("/trace"));
      post.setServiceLog(new ServiceLog("log-7"));
      post.addLoginFormCredentials(new IdcContext.LoginForm("user", "password"), new Credentials.BasicCredentials("jo", "secret"));
      echo(post);
    } finally {
      s_logger.removeHandler(handler);
      // Removing the handler and resetting the level in finally keeps this logging out of the
      // other tests.
      s_logger.setLevel(null);
    }
    String log = messages.toString();
    // HttpClient 4 logs the response and its URI, HttpClient 3 the request with the password field
    // masked.
    if (apache4) {
      assertTrue(log, log.contains("[<-]log-7 [RESPONSE]\nPOST response status: 200"));
      assertTrue(log, log.contains("URI: " + url("/trace")));
    } else {
      assertTrue(log, log.contains("[->]log-7 [STANDARD REQUEST]\nPOST " + url("/trace")));
      assertTrue(log, log.contains("  user: jo\n  password: ########\n"));
    }
    // The password value appears in neither transport's log.
    assertFalse(log, log.contains("secret"));
  }
}
