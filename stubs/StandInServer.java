/*
 * A stand-in for the document server, for the tests and the example: it is not the document server.
 * It answers every request with 200 and a text body that echoes the request line, the request
 * headers and the request body, and sets a cookie "session=<a counter>; Path=/". Besides:
 *   /redirect/<rest>  302 to /<rest>
 *   /auth/...         407 for a proxied request without Proxy-Authorization, else 401 without Authorization
 *   /slow/...         answers after two seconds
 *   /foreign/...      its cookie carries the domain other.example
 * Start it with: java stubs/StandInServer.java <port>
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StandInServer {
  private static final AtomicInteger s_sessions = new AtomicInteger();

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]));
  }

  /**
   * Starts the stand-in on localhost; port 0 takes a free port.
   */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", StandInServer::answer);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange) throws IOException {
    Headers request = exchange.getRequestHeaders();
    Headers response = exchange.getResponseHeaders();
    String path = exchange.getRequestURI().getPath();
    ByteArrayOutputStream echo = new ByteArrayOutputStream();
    StringBuilder text = new StringBuilder();
    text.append(exchange.getRequestMethod()).append(' ').append(exchange.getRequestURI()).append(' ')
        .append(exchange.getProtocol()).append('\n');
    for (Map.Entry<String, List<String>> header : request.entrySet()) {
      for (String value : header.getValue()) {
        text.append(header.getKey()).append(": ").append(value).append('\n');
      }
    }
    echo.write(text.append('\n').toString().getBytes(StandardCharsets.UTF_8));
    InputStream body = exchange.getRequestBody();
    byte[] buffer = new byte[8192];
    for (int n; (n = body.read(buffer)) > 0;) {
      echo.write(buffer, 0, n);
    }

    int status = 200;
    response.add("Content-Type", "text/plain; charset=UTF-8");
    response.add("Set-Cookie", "session=" + s_sessions.incrementAndGet() + "; Path=/"
        + (path.startsWith("/foreign/") ? "; Domain=other.example" : ""));
    if (path.startsWith("/redirect/")) {
      status = 302;
      response.add("Location", path.substring("/redirect".length()));
    } else if (path.startsWith("/auth/")) {
      if (exchange.getRequestURI().isAbsolute() && !request.containsKey("Proxy-Authorization")) {
        status = 407;
        response.add("Proxy-Authenticate", "Basic realm=\"stand-in\"");
      } else if (!request.containsKey("Authorization")) {
        status = 401;
        response.add("WWW-Authenticate", "Basic realm=\"stand-in\"");
      }
    } else if (path.startsWith("/slow/")) {
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    exchange.sendResponseHeaders(status, echo.size());
    try (OutputStream out = exchange.getResponseBody()) {
      echo.writeTo(out);
    }
  }
}
