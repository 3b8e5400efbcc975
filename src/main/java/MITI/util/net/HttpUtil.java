/*
 * Opens HTTP or HTTPS connections, sends an HttpMessage with a chosen method and reads the
 * response as a stream, a string or a file. openConnection installs the TLS socket factory and,
 * for localhost, a localhost-trusting host name verifier. download and get delegate to open, which
 * delegates to send; send sets the headers, writes the body through HttpMessage.print and triggers
 * the request by reading the response code. open turns any status outside the accepted set into a
 * RemoteException carrying the error body.
 */
package MITI.util.net;

import MITI.util.file.FileUtil;
import MITI.util.ssl.SSLUtil;
import MITI.util.ssl.TrustLocalhostVerifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtil
{
   public enum Method
   {
      /** HTTP DELETE */
      DELETE,

      /** HTTP GET */
      GET,

      /** HTTP POST */
      POST,

      /** HTTP PUT */
      PUT;
   }

   public static HttpURLConnection openConnection(URL url)
      throws IOException, GeneralSecurityException
   {
      return openConnection(url, null);
   }

   /**
    * The cast assumes an http or https URL; the localhost verifier applies only when the host is
    * literally "localhost" in any case, not to a loopback IP address.
    */
   public static HttpURLConnection openConnection(URL url, Proxy proxy)
      throws IOException, GeneralSecurityException
   {
      HttpURLConnection con = (proxy != null) ?
         (HttpURLConnection) url.openConnection(proxy) :
         (HttpURLConnection) url.openConnection();

      // Initialize SSL context if TLS connection
      if (con instanceof HttpsURLConnection)
      {
         // Initialize SSL context
         SSLContext ctx = SSLUtil.getSslContext(url, proxy, true, false);

         // Use the socket factory of the prepared SSL context
         ((HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());

         // For localhost URLs use a host name verifier that trusts localhost
         if ("localhost".equalsIgnoreCase(url.getHost()))
         {
            ((HttpsURLConnection) con).setHostnameVerifier(new TrustLocalhostVerifier());
         }
      }

      return con;
   }

   /**
    * Returns true only for an accepted status code; any security or I/O failure yields false.
    */
   public static boolean testConnection(URL url)
   {
      boolean status = false;
      HttpURLConnection conn = null;
      try
      {
         conn = openConnection(url, null);
         // 10000 ms gives a 10 second connect timeout; read time is not limited here.
         conn.setConnectTimeout(10000);
         conn.setDoOutput(false);

         // Get response code
         int code = conn.getResponseCode();
         status = HttpUtil.isOkReponseCode(code);

         // Flush input stream
         try (InputStream istr = conn.getInputStream())
         {
            if (istr != null) while(istr.read() != -1) {}
         }
         catch (IOException ioe) {}

         // Flush error stream
         try (InputStream istr = conn.getErrorStream())
         {
            if (istr != null) while(istr.read() != -1) {}
         }
         catch (IOException ioe) {}
      }
      catch (GeneralSecurityException | IOException ge)
      {
         // Disconnect happens only on failure; after success the drained connection is left open.
         if (conn != null) conn.disconnect();
      }
      return status;
   }

   public static final void download(File file, HttpURLConnection conn, Method method, HttpMessage mesg)
      throws IOException, RemoteException
   {
      // The stream from open is closed by try-with-resources even if the copy fails.
      try (InputStream istr = open(conn, method, mesg))
      {
         if (!FileUtil.copy(istr, file)) throw new IOException("Cannot write " + file);
      }
   }

   public static final String get(HttpURLConnection conn, Method method, HttpMessage mesg)
      throws IOException, RemoteException
   {
      try (InputStream istr = open(conn, method, mesg))
      {
         // The response is always decoded as UTF-8, whatever charset the server declares.
         return FileUtil.readContent(istr, StandardCharsets.UTF_8);
      }
   }

   public static final InputStream open(HttpURLConnection conn, Method method, HttpMessage mesg)
      throws IOException, RemoteException
   {
      // Fire the HTTP request and retrieve the response code
      int code = send(conn, method, mesg);

      // Check if status was ok
      if (isOkReponseCode(code))
      {
         // Return the input stream
         return conn.getInputStream();
      }

      // Report the response code, response message and error body
      String rsp = conn.getResponseMessage();
      String rspMsg = getErrorMessage(conn);
      // A 404 with message "Not Found" and body "gone" yields "404 Not Found gone"; a null message
      // leaves two spaces between code and body.
      String errMsg = String.join(" ", String.valueOf(code), ((rsp != null) ? rsp : ""), rspMsg);
      throw new RemoteException(errMsg);
   }

   public static boolean isOkReponseCode(int code)
   {
      // Accepts 200, 201, 202 and 204; redirects and every other code count as failure.
      switch(code)
      {
         case HttpURLConnection.HTTP_OK:
         case HttpURLConnection.HTTP_CREATED:
         case HttpURLConnection.HTTP_ACCEPTED:
         case HttpURLConnection.HTTP_NO_CONTENT :
            return true;
      }
      return false;
   }

   /**
    * Request method and properties must be set before the output stream or response code is
    * requested, because the connection refuses them once connected.
    */
   public static final int send(HttpURLConnection conn, Method method, HttpMessage mesg) throws IOException
   {
      conn.setRequestProperty("Accept-Charset", StandardCharsets.UTF_8.name());
      conn.setRequestMethod(method.name());

      if (method == Method.POST || method == Method.PUT)
      {
         conn.setDoOutput(true);
      }

      if (mesg != null && !mesg.isEmpty())
      {
         conn.setRequestProperty("Content-Charset", mesg.getCharset().name());

         if (mesg.getContentType() == HttpMessage.ContentType.WWW_FORM_URLENCODED  ||
             mesg.getContentType() == HttpMessage.ContentType.JSON)
         {
            conn.setRequestProperty("Content-Type", mesg.getContentType().getType());
            // The payload is computed here and cached, so the length header equals the bytes print
            // writes next.
            conn.setRequestProperty("Content-Length", String.valueOf(mesg.getPayload().length));

            // Queue the payload
            mesg.print(conn.getOutputStream());
         }
         else if (mesg.getContentType() == HttpMessage.ContentType.MULTIPART_FORM_DATA)
         {
            // Multipart sends no Content-Length because the size of the file parts is not computed
            // beforehand.
            conn.setRequestProperty("Content-Type", mesg.getContentType().getType() + "; boundary=" + mesg.getBoundary());

            // Queue the payload
            mesg.print(conn.getOutputStream());
         }
      }
      else if (method == Method.POST || method == Method.PUT)
      {
         // POST or PUT without a body still opens and flushes an empty output stream with a zero
         // length.
         conn.setRequestProperty("Content-Length", String.valueOf(0));
         conn.getOutputStream().flush();
      }

      // Read the input stream or get an error response
      return conn.getResponseCode();
   }

   public static String getErrorMessage(HttpURLConnection conn) throws IOException
   {
      try (InputStream estr = conn.getErrorStream())
      {
         // The error stream is null when the server sent no error body, which becomes an empty
         // message.
         if (estr == null) return "";
         return FileUtil.readContent(estr, StandardCharsets.UTF_8);
      }
   }
}
