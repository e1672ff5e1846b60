/*
 * Shows how a caller drives the library: on each transport, a GET with a query string, then a
 * multipart POST with a string part and a file, against the server whose URL is given.
 * Arguments: the server's URL and the path of a local file to upload.
 */
package examples;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.common.http.RIDCHttpClient;
import oracle.stellent.ridc.common.http.RIDCHttpMethod;
import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.util.NameValuePair;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.http.apache3.impl.HttpApache3Client;
import oracle.stellent.ridc.protocol.http.apache4.impl.HttpApache4Client;

public class Example {

  public static void main(String[] args) throws IOException {
    String url = args[0];
    File file = new File(args[1]);
    // Each transport gets its own new client, so cookies the server set during the first run are
    // not present in the second.
    for (RIDCHttpClient client : Arrays.asList(new HttpApache4Client(), new HttpApache3Client())) {
      System.out.println("=== " + client.getClass().getSimpleName());

      RIDCHttpMethod get = client.getGetMethod(url);
      // The transport URL-encodes the pairs, so "a b" goes out as q=a+b, the form
      // TransportJobsTest expects of both transports.
      get.setQueryString(Arrays.asList(new NameValuePair("service", "ping"), new NameValuePair("q", "a b")));
      get.execute();
      System.out.println(get.getStatusLine());
      // Cookies are read from the client, not from the method, and only after execute has stored
      // the ones the server set; the matching cookie prints as name=value.
      for (RIDCCookie cookie : client.getCookies()) {
        if ("session".equals(cookie.getName())) {
          System.out.println("cookie " + cookie);
        }
      }
      // body reads the whole response and then releases the connection, so get's response cannot
      // be read again afterwards.
      System.out.println(body(get));

      // The stream stays open across execute and the reading of the response because the file part
      // holds the stream itself, not its bytes; try-with-resources closes it afterwards, even when
      // a step throws.
      try (InputStream in = new FileInputStream(file)) {
        RIDCHttpPostMethod post = client.getPostMethod(url);
        // The string part's charset name encodes its text, and the file part carries the local
        // file's name and length with a fixed text/plain content type.
        List<RIDCHttpPart<?>> parts = Arrays.asList(
            new RIDCHttpPart<String>("title", "An example", "UTF-8", RIDCHttpPart.PartType.STRING),
            new RIDCHttpPart<TransferFile>("file", new TransferFile(in, file.getName(), file.length(), "text/plain"),
                "UTF-8", RIDCHttpPart.PartType.TRANSFERFILE));
        post.setRequestEntity(parts, "UTF-8");
        // execute returns the status code, for example 200.
        System.out.println("POST status " + post.execute());
        System.out.println(body(post));
      }
    }
  }

  private static String body(RIDCHttpMethod method) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The finally block runs after try-with-resources has closed the stream, and releases the
    // connection even when reading fails.
    try (InputStream in = method.getResponseBodyAsStream()) {
      byte[] buffer = new byte[8192];
      // A read into the 8192-byte buffer blocks until it has at least one byte or returns -1 at
      // the end, so the loop stops only at the end of the body.
      for (int n; (n = in.read(buffer)) > 0;) {
        bytes.write(buffer, 0, n);
      }
    } finally {
      method.releaseConnection();
    }
    // The bytes are decoded as UTF-8 whatever charset the response declares.
    return bytes.toString("UTF-8");
  }
}
