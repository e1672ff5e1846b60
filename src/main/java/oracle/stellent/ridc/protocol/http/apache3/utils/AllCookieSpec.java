/*
 * Defines an HttpClient 3 cookie spec whose validate does nothing, so every cookie the base spec
 * parses is accepted.
 */
package oracle.stellent.ridc.protocol.http.apache3.utils;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.cookie.CookieSpecBase;
import org.apache.commons.httpclient.cookie.MalformedCookieException;

public class AllCookieSpec extends CookieSpecBase {

    // Accepts every cookie without validation.
    @Override
    public void validate(String host, int port, String path, boolean secure, Cookie cookie)
            throws MalformedCookieException {
    }
 
}
