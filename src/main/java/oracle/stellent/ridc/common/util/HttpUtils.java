package oracle.stellent.ridc.common.util;

import java.net.URI;

public class HttpUtils {

  /**
   * Replaces the query of the URI; the fragment stays.
   *
   * @param uri the URI
   * @param query the new query, already encoded: it is not encoded again
   * @return the URI with the new query, or with none when the query is empty
   */
  public static URI replaceQueryString(URI uri, String query) {
    String rest = uri.toString();
    int hash = rest.indexOf('#');
    String fragment = hash < 0 ? "" : rest.substring(hash);
    rest = hash < 0 ? rest : rest.substring(0, hash);
    int question = rest.indexOf('?');
    rest = question < 0 ? rest : rest.substring(0, question);
    return URI.create(StringTools.isEmpty(query) ? rest + fragment : rest + "?" + query + fragment);
  }
}
