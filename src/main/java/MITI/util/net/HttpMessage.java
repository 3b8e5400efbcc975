/*
 * Builds the body of an HTTP request from a raw string, a map of form parameters or a mix of
 * parameters and files, and writes it to an output stream. The three public constructors feed one
 * private constructor that copies the maps into insertion-ordered maps. getPayload and getBoundary
 * compute their values once and cache them, so the Content-Type and Content-Length headers that
 * HttpUtil.send sets before calling print match the bytes print later writes. Simple types write
 * the cached payload, while multipart writes one part per parameter and then one per file.
 */
package MITI.util.net;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class HttpMessage
{
   /**
    * Each constant carries the MIME string that HttpUtil.send puts in the Content-Type header; for
    * multipart it appends the boundary.
    */
   public enum ContentType
   {
      /** multipart/form-data */
      MULTIPART_FORM_DATA("multipart/form-data"),

      /** application/x-www-form-urlencoded */
      WWW_FORM_URLENCODED("application/x-www-form-urlencoded"),

      /** application/json */
      JSON("application/json");

      private String type;

      private ContentType(String type)
      {
         this.type = type;
      }

      public String getType()
      {
         return type;
      }
   }

   private ContentType contentType;
   private Charset charset;

   private String body;
   private Map<String,String> parameters;
   private Map<String,File> files;

   /**
    * Cached once by getPayload; fields have no setters, so the cache cannot go stale.
    */
   private byte[] payload;
   /**
    * Generated once, so the boundary in the request header equals every delimiter print writes.
    */
   private String boundary;

   public HttpMessage(ContentType contentType, String body)
   {
      this(contentType, body, null, null);
   }

   public HttpMessage(ContentType contentType, Map<String,String> parameters)
   {
      this(contentType, "", parameters, null);
   }

   public HttpMessage(ContentType contentType, Map<String,String> parameters, Map<String,File> files)
   {
      this(contentType, "", parameters, files);
   }

   /**
    * A null body becomes "" so isEmpty and getPayload need no null checks; the copies keep the
    * caller's iteration order and are unaffected by later changes to the caller's maps.
    */
   private HttpMessage(ContentType contentType, String body, Map<String,String> parameters, Map<String,File> files)
   {
      this.contentType = contentType;
      this.charset = StandardCharsets.UTF_8;

      this.body = (body != null) ? body : "";

      this.parameters = new LinkedHashMap<>();
      if (parameters != null) this.parameters.putAll(parameters);

      this.files = new LinkedHashMap<>();
      if (files != null) this.files.putAll(files);
   }

   public ContentType getContentType()
   {
      return contentType;
   }

   public Charset getCharset()
   {
      return charset;
   }

   public String getBody()
   {
      return body;
   }

   /**
    * HttpUtil.send uses this to skip writing a body and headers for an empty message.
    */
   public boolean isEmpty()
   {
      return body.isEmpty() && parameters.isEmpty() && files.isEmpty();
   }

   public byte[] getPayload()
   {
      // A non-empty body wins and parameters are ignored; otherwise the parameters are joined as
      // name=value pairs separated by "&".
      if (payload == null)
      {
         StringBuilder buf = new StringBuilder();
         if (!body.isEmpty())
         {
            buf.append(body);
         }
         else
         {
            // Only form-urlencoded escapes names and values: {a="x y", b="1"} gives "a=x%20y&b=1",
            // while JSON with the same parameters gives "a=x y&b=1".
            boolean encode = (contentType == HttpMessage.ContentType.WWW_FORM_URLENCODED);
            for (Map.Entry<String,String> param : parameters.entrySet())
            {
               if (buf.length() > 0) buf.append("&");

               buf.append((encode) ? UrlUtil.encode(param.getKey()) : param.getKey());
               buf.append("=");
               buf.append((encode) ? UrlUtil.encode(param.getValue()) : param.getValue());
            }
         }

         payload = buf.toString().getBytes(charset);
      }
      return payload;
   }

   public String getBoundary()
   {
      if (boundary == null)
      {
         // Two 16-digit hex values joined by "+", giving a 33-character string unlikely to occur
         // inside the part contents.
         boundary = String.format("%016x+%016x", ThreadLocalRandom.current().nextLong(), System.currentTimeMillis());
      }
      return boundary;
   }

   public void print(OutputStream out) throws IOException
   {
      // Multipart content is never built into the payload; it is streamed part by part, so files
      // are not held in memory.
      if (contentType == HttpMessage.ContentType.WWW_FORM_URLENCODED ||
          contentType == HttpMessage.ContentType.JSON)
      {
         out.write(getPayload());
      }
      else if (contentType == HttpMessage.ContentType.MULTIPART_FORM_DATA)
      {
         for (Map.Entry<String,String> parameter : parameters.entrySet())
         {
            printTextFormData(out, parameter.getKey(), parameter.getValue());
         }
         for (Map.Entry<String,File> file : files.entrySet())
         {
            printFileFormData(out, file.getKey(), file.getValue());
         }
         // The trailing "--" after the boundary marks the end of the multipart body.
         println(out, "--" + getBoundary() + "--");
      }
      out.flush();
   }

   private void println(OutputStream out, String line) throws IOException
   {
      // Multipart framing requires CRLF line ends, which a plain "\n" would break.
      out.write((line + "\r\n").getBytes(charset));
   }

   private void printTextFormData(OutputStream out, String name, String value) throws IOException
   {
      println(out, "--" + getBoundary());
      println(out, "Content-Disposition: form-data; name=\"" + name + "\"");
      println(out, "Content-Type: text/plain; charset=" + charset.name());
      println(out, "");
      println(out, value);
      out.flush();
   }

   private void printFileFormData(OutputStream out, String name, File file) throws IOException
   {
      println(out, "--" + getBoundary());
      println(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"");
      println(out, "Content-Type: application/octet-stream");
      println(out, "");
      // File bytes are copied raw; the following empty line supplies the CRLF that must precede
      // the next delimiter.
      Files.copy(file.toPath(), out);
      println(out, "");
      out.flush();
   }
}
