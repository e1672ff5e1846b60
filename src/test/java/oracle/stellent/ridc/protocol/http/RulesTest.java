/*
 * Pins edge cases of small helpers: HttpUtils query replacement, credential conversion for
 * HttpClient 4 in Apache4Utils, and byte encoding in HdaFilePart, including the exact exception
 * types and RIDCMessages texts on bad input.
 */
package oracle.stellent.ridc.protocol.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.util.HttpUtils;
import oracle.stellent.ridc.i18n.locale.RIDCMessages;
import oracle.stellent.ridc.protocol.http.apache3.obj.HdaFilePart;
import oracle.stellent.ridc.protocol.http.apache4.utils.Apache4Utils;

import org.apache.commons.httpclient.HttpClientError;
import org.junit.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
public class RulesTest {

  @Test
  public void replaceQueryStringKeepsTheRestAndEncodesNothingTwice() {
    URI uri = URI.create("http://host:81/a%20b/c?old=1&x=2#part");
    // The old query old=1&x=2 is dropped, the %20 in the path and the #part fragment stay, and %26
    // is not turned into %2526.
    assertEquals("http://host:81/a%20b/c?q=a%26b+%C3%A9#part", HttpUtils.replaceQueryString(uri, "q=a%26b+%C3%A9").toString());
    // An empty query removes the question mark too.
    assertEquals("http://host:81/a%20b/c#part", HttpUtils.replaceQueryString(uri, "").toString());
  }

  @Test
  public void convertCredentialsGivesNullForWhatHttpClient4CannotUse() {
    // An anonymous Credentials of no known kind gives null.
    assertNull(Apache4Utils.convertCredentials(new Credentials() {
    }));
    // A wrapped object that is not HttpClient 4 credentials, here a String, gives null.
    assertNull(Apache4Utils.convertCredentials(new Credentials.HttpClientCredentials("not credentials")));
  }

  @Test
  public void getCharsetBytesDefaultsToUtf8AndRefusesNullAndUnknownCharsets() {
    // A blank charset name falls back to UTF-8, so é becomes its two UTF-8 bytes.
    assertArrayEquals("é".getBytes(StandardCharsets.UTF_8), HdaFilePart.getCharsetBytes("é", " "));
    try {
      // A null value is refused with IllegalArgumentException carrying protocol_null_parameter's
      // text.
      HdaFilePart.getCharsetBytes(null, "UTF-8");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals(RIDCMessages.protocol_null_parameter(), e.getMessage());
    }
    try {
      // An unknown charset raises HttpClient 3's HttpClientError carrying
      // protocol_requires_support's text with the name.
      HdaFilePart.getCharsetBytes("a", "no-such-charset");
      fail();
    } catch (HttpClientError e) {
      assertEquals(RIDCMessages.protocol_requires_support("no-such-charset"), e.getMessage());
    }
  }
}
