package oracle.stellent.ridc.protocol.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
  private static final Logger s_logger = Logger.getLogger("oracle.stellent.ridc.protocol.http");
  private static HttpServer s_server;

  @Parameter
  public Class<? extends RIDCHttpClient> transport;

  private RIDCHttpClient client;
  private boolean apache4;

  @Parameters(name = "{0}")
  public static List<Object> transports() {
    return Arrays.<Object>asList(HttpApache4Client.class, HttpApache3Client.class);
  }

  @BeforeClass
  public static void startServer() throws IOException {
    s_server = StandInServer.start(0);
  }

  @AfterClass
  public static void stopServer() {
    s_server.stop(0);
  }

  @Before
  public void makeClient() throws Exception {
    client = transport.newInstance();
    apache4 = client instanceof HttpApache4Client;
  }

  private String url(String path) {
    return "http://localhost:" + s_server.getAddress().getPort() + path;
  }

  /** @return the user and password of the echoed Basic header, or null when none was sent */
  private static String basicOf(String echo, String header) {
    int start = echo.indexOf("\n" + header + ": Basic ");
    if (start < 0) {
      return null;
    }
    start += header.length() + 9;
    return new String(Base64.getDecoder().decode(echo.substring(start, echo.indexOf('\n', start))), StandardCharsets.UTF_8);
  }

  /** Executes the method and returns the stand-in's echo. */
  private static String echo(RIDCHttpMethod method) throws IOException {
    assertEquals(200, method.execute());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = method.getResponseBodyAsStream()) {
      for (int b; (b = in.read()) >= 0;) {
        bytes.write(b);
      }
    }
    method.releaseConnection();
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
    get.setQueryString(Arrays.asList(new NameValuePair("q t", "a b&c é")));
    get.addRequestHeader("X-Caller", "one");
    get.setRequestHeader("X-Caller", "two");
    String echo = echo(get);
    assertTrue(echo, echo.startsWith("GET /get?q+t=" + URLEncoder.encode("a b&c é", "UTF-8") + " HTTP/1.1\n"));
    assertTrue(echo, echo.contains("\nX-caller: two\n"));
    assertFalse(echo, echo.contains("X-caller: one"));
    assertEquals("HTTP/1.1 200 OK", get.getStatusLine());
    assertEquals("text/plain; charset=UTF-8", get.getResponseHeader("Content-Type").getValue());
    assertNull(get.getResponseHeader("X-Absent"));
    assertTrue(get.getResponseHeaders().size() >= 3);
  }
}
