/*
 * Builds and logs HTTP POST requests on an Apache Commons HttpClient 3 PostMethod for the RIDC
 * HTTP layer. The constructor keeps the owning client and wraps a PostMethod for the URL. Form
 * parameters, a string body or a multipart body are then placed on that wrapped method, with RIDC
 * parts turned into HdaStringPart and HdaFilePart objects. At TRACE level, logRequest writes the
 * URI, the client's cookies, the request headers and a body summary chosen by the kind of request
 * entity.
 */
package oracle.stellent.ridc.protocol.http.apache3.impl;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.RIDCCookie;
import oracle.stellent.ridc.auth.Credentials;
import oracle.stellent.ridc.common.http.RIDCHttpPart;
import oracle.stellent.ridc.common.http.RIDCHttpPostMethod;
import oracle.stellent.ridc.common.log.ILog;
import oracle.stellent.ridc.common.log.LogFactory;
import oracle.stellent.ridc.model.TransferFile;
import oracle.stellent.ridc.protocol.http.apache3.obj.HdaFilePart;
import oracle.stellent.ridc.protocol.http.apache3.obj.HdaStringPart;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class HttpApache3PostMethod extends HttpApache3Method<PostMethod>  implements RIDCHttpPostMethod {
  private ILog m_log = LogFactory.getLog(HttpApache3PostMethod.class);
  public HttpApache3PostMethod(String url, HttpApache3Client httpApache3Client) {
    this.ridcClient = httpApache3Client;
    this.apacheMethod = new PostMethod(url);
  }

  @Override
  public void addParameter(String paramName, String paramValue) {
    // PostMethod.addParameter appends, so repeated names are all sent; setParameter below replaces
    // any earlier values for the name.
    this.apacheMethod.addParameter(paramName, paramValue);
  }

  /**
   * Set a parameter on the underlying POST method.
   * 
   * @param parameterName the parameter name
   * @param parameterValue the parameter value, expected to be a String
   */
  public void setParameter(String parameterName, Object parameterValue) {
    // The PostMethod object only takes the string version of the
    // parameter, so the value is cast to a string.
    this.apacheMethod.setParameter(parameterName, (String) parameterValue);

  }

  @Override
  public void setRequestEntity(String content, String contentType, String encoding) throws UnsupportedEncodingException {
    // The content type and encoding form the Content-Type header, and an unknown encoding name
    // raises UnsupportedEncodingException before anything is set.
    this.apacheMethod.setRequestEntity(new StringRequestEntity(content, contentType, encoding));
  }

  @Override
  public void setRequestEntity(List<RIDCHttpPart<?>> multipartParts, String encoding) {
    List<Part> apachePart = new ArrayList<Part>();
    // Parts keep their list order, and a part whose type is neither STRING nor TRANSFERFILE is
    // left out of the body.
    for (RIDCHttpPart<?> p : multipartParts) {
      if (RIDCHttpPart.PartType.STRING == p.getType()) {
        apachePart.add(new HdaStringPart(p.getName(), (String) p.getContent(), p.getEncoding()));
      } else if (RIDCHttpPart.PartType.TRANSFERFILE == p.getType()) {
        apachePart.add(new HdaFilePart(p.getName(), (TransferFile) p.getContent(), p.getEncoding()));
      }
    }
    // The method's parameters go to the multipart entity so it takes its settings, such as the
    // boundary, from them.
    this.apacheMethod.setRequestEntity(new MultipartRequestEntity(apachePart.toArray(new Part[0]), this.apacheMethod.getParams()));

  }

  @Override
  public void addLoginFormCredentials(IdcContext.LoginForm loginForm, Credentials.BasicCredentials credentials) {

    // Login credentials travel as ordinary form parameters under the field names the login form
    // supplies.
    addParameter(loginForm.getUsernameField(), credentials.getUserName());
    addParameter(loginForm.getPasswordField(), credentials.getPassword());

  }

  @Override
  protected void logRequest(String logID, PostMethod method) {
    // All the string building sits behind the TRACE check, so nothing is built when tracing is
    // off.
    if (m_log.isLogEnabled(ILog.Level.TRACE)) {
      StringBuilder sb = new StringBuilder();
      sb.append("POST ");
      try {
        // If the URI cannot be parsed, it is left out and the rest of the entry is still written.
        sb.append(this.getURI());
      } catch (URISyntaxException e) {
      }
      sb.append("\n");
      sb.append("Client cookies: \n");
      for (RIDCCookie cookie : this.getRidcClient().getCookies()) {
        sb.append("  ").append(cookie.toString()).append("; domain=").append(cookie.getDomain()).append("\n");
      }
      sb.append("Request headers: \n");
      for (Header h : method.getRequestHeaders()) {
        sb.append("  ").append(h.getName()).append(": ").append(h.getValue());
        sb.append("\n");
      }
      // The entity kind picks the summary: multipart bodies are logged without content, string
      // bodies in full, byte-array bodies as form parameters, and no entity gives headers only;
      // any other entity type writes no entry.
      RequestEntity entity = method.getRequestEntity();
      if (entity != null) {
        if (entity instanceof MultipartRequestEntity) {
          m_log.log(String.format("[->]%s [MULTIPART REQUEST]\n%s", logID, sb.toString()), ILog.Level.TRACE);
        }
        else if (entity instanceof StringRequestEntity) {
          sb.append("Request data: \n");
          StringRequestEntity data = (StringRequestEntity) entity;
          sb.append(data.getContent()).append("\n");
          m_log.log(String.format("[->]%s [STANDARD REQUEST]\n%s", logID, sb.toString()), ILog.Level.TRACE);
        }
        else if (entity instanceof ByteArrayRequestEntity) {
          sb.append("Request form data: \n");
          for (NameValuePair p : method.getParameters()) {
            sb.append("  ").append(p.getName()).append(": ");
            // Names are trimmed and lower-cased before the test, so " User_Password " becomes
            // "user_password", ends with "password", and its value is logged as "########".
            sb.append(p.getName()!=null && p.getName().trim().toLowerCase().endsWith("password")? "########" : p.getValue());
            sb.append("\n");
          }
          m_log.log(String.format("[->]%s [STANDARD REQUEST]\n%s", logID, sb.toString()), ILog.Level.TRACE);
        }
      }
      else {
        m_log.log(String.format("[->]%s [STANDARD REQUEST]\n%s", logID, sb.toString()), ILog.Level.TRACE);
      }
    }
  }
}
