package oracle.stellent.ridc.protocol.http.util;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.cookie.CookieSpecBase;
import org.apache.commons.httpclient.cookie.MalformedCookieException;

/**
 * This is a dummy cookie specification accepting all cookies.
 */
@Deprecated
public class AllCookieSpec extends CookieSpecBase {

  /**
   * The empty body skips CookieSpecBase's domain and path checks, so cookies from any host or path
   * are accepted.
   */
  @Override
  //
  // This is a no op for the dummy cookie spec
  //
  public void validate(String host, int port, String path, boolean secure, Cookie cookie)
      throws MalformedCookieException {
  }
}
