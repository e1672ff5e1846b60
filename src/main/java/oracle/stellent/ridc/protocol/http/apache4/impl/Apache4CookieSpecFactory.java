package oracle.stellent.ridc.protocol.http.apache4.impl;

import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.cookie.BestMatchSpec;
import org.apache.http.params.HttpParams;

/**
 * Cookie spec factory which creates {@link Apache4CookieSpec} instances.
 */
public class Apache4CookieSpecFactory implements CookieSpecFactory {

  @Override
  public CookieSpec newInstance(HttpParams params) {
    return new Apache4CookieSpec();
  }

  /**
   * Cookie spec with the behaviour of {@link BestMatchSpec}.
   */
  public class Apache4CookieSpec extends BestMatchSpec {
    
  }

}
