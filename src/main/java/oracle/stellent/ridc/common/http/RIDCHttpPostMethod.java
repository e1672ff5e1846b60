/*
 * Adds to a request the three ways of giving a POST a body: form fields, one string with its
 * content type, or multipart parts; a login form is sent as two form fields named by the form.
 */
package oracle.stellent.ridc.common.http;

import java.io.UnsupportedEncodingException;
import java.util.List;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.auth.Credentials;

/**
 * A POST request: form fields, a string body or a multipart body.
 */
public interface RIDCHttpPostMethod extends RIDCHttpMethod {

  void addParameter(String paramName, String paramValue);

  void setRequestEntity(String content, String contentType, String encoding) throws UnsupportedEncodingException;

  void setRequestEntity(List<RIDCHttpPart<?>> multipartParts, String encoding) throws UnsupportedEncodingException;

  /**
   * HttpApache4PostMethod sends the user name and then the password, each through addParameter.
   */
  void addLoginFormCredentials(IdcContext.LoginForm loginForm, Credentials.BasicCredentials credentials);
}
