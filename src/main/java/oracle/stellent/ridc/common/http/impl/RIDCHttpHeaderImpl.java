/*
 * Name and value of a response header, set once in the constructor and never changed;
 * HttpApache3Method builds one for each library header it returns.
 */
package oracle.stellent.ridc.common.http.impl;

import oracle.stellent.ridc.common.http.RIDCHttpHeader;

public class RIDCHttpHeaderImpl implements RIDCHttpHeader {
  private String m_name;
  private String m_value;

  public RIDCHttpHeaderImpl(String name, String value) {
    m_name = name;
    m_value = value;
  }

  @Override
  public String getName() {
    return m_name;
  }

  @Override
  public String getValue() {
    return m_value;
  }
}
