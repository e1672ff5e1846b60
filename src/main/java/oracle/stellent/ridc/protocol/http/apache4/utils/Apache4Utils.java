/*
 * Static converters between RIDC types and Apache HttpClient 4 types: cookies and response headers
 * become RIDC objects, and RIDC credentials and name-value pairs become Apache objects. Each
 * method builds and returns a new object from its argument without shared state, so calls can be
 * made in any order.
 */
package oracle.stellent.ridc.protocol.http.apache4.utils;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpHeader;
import oracle.stellent.ridc.common.http.impl.RIDCHttpHeaderImpl;
import oracle.stellent.ridc.common.util.NameValuePair;

import org.apache.http.Header;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class Apache4Utils {
  /**
   * Copies domain, name, value, path and secure flag in list order, but always passes -1 for the
   * expiry instead of the cookie's own date; a null list fails on iteration.
   */
  public static List<RIDCCookie> convert(List<Cookie> aCookies)
  {
    List<RIDCCookie> ridcCookies = new ArrayList<RIDCCookie>() ;
    for (Cookie c:aCookies) {
      ridcCookies.add(new RIDCCookie(c.getDomain(), c.getName(), c.getValue(), c.getPath(),
          -1, c.isSecure())) ;
    }
    return ridcCookies ;
  }

  public static List<RIDCHttpHeader> convertToRIDCHeaders(Header[] allHeaders)
  {
    List<RIDCHttpHeader> headers = new ArrayList<RIDCHttpHeader>() ;

    // Keeps array order and duplicate header names, one entry per header; the array must not be
    // null.
    for (Header h:allHeaders)
    {
      headers.add(new RIDCHttpHeaderImpl(h.getName(), h.getValue())) ;
    }
    return headers ;
  }

  /**
   * Picks the Apache type by the RIDC subtype: basic credentials become a user name and password
   * pair, and user-name-only credentials use the single-string NT constructor.
   */
  public static org.apache.http.auth.Credentials convertCredentials(Credentials idcCredentials) {
    org.apache.http.auth.Credentials credentials = null;
    if(idcCredentials != null)
    {
      if(idcCredentials instanceof Credentials.BasicCredentials)
      {
        Credentials.BasicCredentials basicCreds = (Credentials.BasicCredentials)idcCredentials;
        credentials = new UsernamePasswordCredentials(basicCreds.getUserName(), basicCreds.getPassword());
      }
      else if (idcCredentials instanceof Credentials.UserNameOnlyCredentials)
      {
        Credentials.UserNameOnlyCredentials userCreds = (Credentials.UserNameOnlyCredentials)idcCredentials;
        credentials = new NTCredentials(userCreds.getUserName()) ;
      }
      else if(idcCredentials instanceof Credentials.HttpClientCredentials)
      {
        Object wrapped = ((Credentials.HttpClientCredentials)idcCredentials).getCredentials();
        // The instanceof check keeps a wrapped object of another type from causing a cast failure;
        // such objects, other subtypes and null input all yield null.
        if(wrapped instanceof org.apache.http.auth.Credentials)
        {
          credentials = (org.apache.http.auth.Credentials) wrapped;
        }
      }
    }
    return credentials;
  }

  /**
   * Builds a new list of basic pairs in input order; a null list fails on iteration.
   */
  public static List<? extends org.apache.http.NameValuePair> convertNVPair(List<NameValuePair> nvpairList) {
    List<org.apache.http.NameValuePair> apacheNVList = new ArrayList<org.apache.http.NameValuePair>();
    for(NameValuePair nv : nvpairList)
    {
      apacheNVList.add(new BasicNameValuePair(nv.getName(), nv.getValue()));
    }
    return apacheNVList;
  }
}
