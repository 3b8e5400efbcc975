/*
 * Tests HttpUtil against an in-process JDK HTTP server on a loopback port chosen by the system.
 * The server is started once for all tests; its /echo context sends back the request's
 * Content-Type line and body, which lets the tests compare the exact bytes HttpUtil sends for
 * form, JSON and multipart messages. The /data and /missing contexts give a fixed 200 and 404
 * answer for the download, error and connection checks.
 */
package MITI.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.util.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpUtilTest
{
   /**
    * Shared by all tests; created in start and stopped in stop.
    */
   private static HttpServer server;

   @TempDir
   File dir;

   private static void reply(HttpExchange exchange, int code, String body) throws IOException
   {
      byte[] bytes = body.getBytes(FileUtil.UTF8);
      // The length goes out before the body so the response has a fixed Content-Length; close then
      // ends the exchange.
      exchange.sendResponseHeaders(code, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
   }

   @BeforeAll
   public static void start() throws IOException
   {
      // Port 0 lets the system pick a free port, which url reads back through getAddress.
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/echo", exchange -> reply(exchange, 200,
         exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + FileUtil.readContent(exchange.getRequestBody(), FileUtil.UTF8)));
      server.createContext("/data", exchange -> reply(exchange, 200, "payload"));
      server.createContext("/missing", exchange -> reply(exchange, 404, "not here"));
      server.start();
   }

   @AfterAll
   public static void stop()
   {
      server.stop(0);
   }

   private static URL url(String path) throws IOException
   {
      return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
   }

   private static String post(HttpMessage message) throws Exception
   {
      return HttpUtil.get(HttpUtil.openConnection(url("/echo")), HttpUtil.Method.POST, message);
   }

   @Test
   public void sendsFormJsonAndMultipartMessages() throws Exception
   {
      // A LinkedHashMap keeps insertion order, so the encoded body is predictable as a=1 followed
      // by b.
      Map<String,String> params = new LinkedHashMap<>();
      params.put("a", "1");
      params.put("b", "x y");
      // The space in "x y" is encoded as %20, not as '+'.
      assertEquals("application/x-www-form-urlencoded\na=1&b=x%20y", post(new HttpMessage(HttpMessage.ContentType.WWW_FORM_URLENCODED, params)));
      assertEquals("application/json\n{\"k\":1}", post(new HttpMessage(HttpMessage.ContentType.JSON, "{\"k\":1}")));

      File file = new File(dir, "up.txt");
      FileUtil.writeContent(file, "file content", FileUtil.UTF8);
      HttpMessage multipart = new HttpMessage(HttpMessage.ContentType.MULTIPART_FORM_DATA,
         Collections.singletonMap("p", "value"), Collections.singletonMap("f", file));
      String body = post(multipart);
      // Each part starts with "--" plus the boundary and CRLF, and the last boundary is closed by
      // a trailing "--".
      String boundary = "--" + multipart.getBoundary();
      assertTrue(body.startsWith("multipart/form-data; boundary=" + multipart.getBoundary() + "\n" + boundary + "\r\n"), body);
      // Text parts carry a UTF-8 text/plain header; the file part carries the file name and
      // application/octet-stream, with its raw content followed by CRLF.
      assertTrue(body.contains("name=\"p\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nvalue\r\n" + boundary + "\r\n"), body);
      assertTrue(body.endsWith("filename=\"up.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nfile content\r\n" + boundary + "--\r\n"), body);
   }

   @Test
   public void downloadsTestsAndReportsErrors() throws Exception
   {
      File file = new File(dir, "down.txt");
      HttpUtil.download(file, HttpUtil.openConnection(url("/data")), HttpUtil.Method.GET, null);
      assertEquals("payload", FileUtil.readContent(file, FileUtil.UTF8));
      // The target's parent folder does not exist, and the download fails with an IOException
      // instead of creating it.
      assertThrows(IOException.class, () -> HttpUtil.download(new File(dir, "missing/down.txt"),
         HttpUtil.openConnection(url("/data")), HttpUtil.Method.GET, null));

      HttpURLConnection missing = HttpUtil.openConnection(url("/missing"));
      // A 404 answer becomes a RemoteException whose message joins the code, the reason phrase and
      // the body: "404", "Not Found" and "not here".
      String message = assertThrows(RemoteException.class, () -> HttpUtil.get(missing, HttpUtil.Method.GET, null)).getMessage();
      assertTrue(message.startsWith("404 Not Found not here"), message);

      assertTrue(HttpUtil.testConnection(url("/data")));
      assertFalse(HttpUtil.testConnection(url("/missing")));
      int port;
      // Binding a socket and closing it again yields a port with nothing listening, so
      // testConnection meets a refused connection and returns false.
      try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
      {
         port = socket.getLocalPort();
      }
      assertFalse(HttpUtil.testConnection(new URL("http://127.0.0.1:" + port + "/")));
   }
}
