package MITI.util.net;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil
{
   private static final char DELIM = '/';

   public static String append(String base, String resource)
   {
      return append(base, resource, null);
   }

   public static String append(String base, QueryParameters params)
   {
      return append(base, null, params);
   }

   /**
    * Creates a URL from the specified base and resource. A single separator character (forward slash) is placed
    * between the two arguments, and the given query parameters are appended.
    *
    * @param  base   A URL base; "/" is used if null or empty.
    * @param  resource Optional. A (sub)path, endpoint or resource.
    * @param  params Optional. The already encoded query string parameters.
    * @return The formatted URL.
    */
   public static String append(String base, String resource, QueryParameters params)
   {
      StringBuilder url = new StringBuilder();

      // Base
      if (base != null && !base.isEmpty())
      {
         url.append(base);
      }
      else
      {
         url.append(DELIM);
      }

      // Resource
      if (resource != null && !resource.isEmpty())
      {
         // Check if need to append a separator
         if (DELIM != url.charAt(url.length() - 1)) url.append(DELIM);

         // Append the resource
         url.append(resource.substring(DELIM == resource.charAt(0) ? 1 : 0));
      }

      // Check to make sure there are query parameters
      if (params != null && !params.isEmpty())
      {
         // Start a query unless a query or hash was already given
         if (resource != null)
         {
            if (!resource.contains("?") && !resource.contains("#")) url.append("?");
         }
         else
         {
            if (base == null || !base.contains("?") && !base.contains("#")) url.append("?");
         }

         char lastChar = url.charAt(url.length() - 1);
         // Right after a '?' or '#' the first pair needs no '&' in front.
         boolean firstPairParameter = (lastChar == '?' || lastChar == '#');

         for (Map.Entry<String, String> entry : params.entrySet())
         {
            if (!firstPairParameter) url.append("&");

            // Add the parameter to the query string
            url.append(entry.getKey());
            url.append("=");
            url.append(entry.getValue());

            firstPairParameter = false;
         }
      }

      return url.toString();
   }

   /**
    * \W matches any character outside [a-zA-Z0-9_], so '-', '.', '~' and all non-ASCII characters
    * are escaped too.
    */
   private static final Pattern UNSAFE_CHAR = Pattern.compile("(\\W+)");

   /**
    * URL encode an unicode string to its UTF-8 notation.
    * Example encoding: %20%3A% ...
    *
    * @param  value  Required. String to be encoded.
    * @return The string with all non-word characters url encoded.
    */
   public static String encode(String value)
   {
      return encode(new StringBuffer(), value).toString();
   }

   private static StringBuffer encode(StringBuffer buffer, String value)
   {
      // If there is any match of the UNSAFE_CHAR pattern, then we want to url encode the character(s)
      Matcher m = UNSAFE_CHAR.matcher(value);

      // While there is another unsafe character sequence
      while (m.find())
      {
         // Copy the text before the match, replacing the match itself with nothing
         m.appendReplacement(buffer, "");

         // Convert the matched unsafe characters to utf-8 hex value and prefix with '%'; %=%25
         for (byte b : m.group().getBytes(StandardCharsets.UTF_8))
         {
            // %02X on a negative byte prints two hex digits, e.g. (byte)0xC3 as "C3", because Byte
            // formats with its unsigned value for hex.
            buffer.append("%").append(String.format("%02X", b));
         }
      }

      // Append any remaining unmatched characters to the buffer
      m.appendTail(buffer);

      return buffer;
   }
}
