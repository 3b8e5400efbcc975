/*
 * Checks how UrlUtil joins a base, a resource path and encoded query parameters, and how it
 * percent-encodes text.
 */
package MITI.util.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class UrlUtilTest
{
   @Test
   public void appendsResourceAndQuery()
   {
      QueryParameters params = new QueryParameters();
      params.put("a b", "é&");
      // The doubled slash between base and resource collapses to one; é becomes its UTF-8 bytes
      // %C3%A9 and & becomes %26.
      assertEquals("http://h/api/res?a%20b=%C3%A9%26", UrlUtil.append("http://h/api/", "/res", params));
      // A missing slash is added, and the parameters join the existing query with &.
      assertEquals("http://h/api/res?x=1&a%20b=%C3%A9%26", UrlUtil.append("http://h/api", "res?x=1", params));
      assertEquals("http://h?a%20b=%C3%A9%26", UrlUtil.append("http://h", params));
      // A null base gives a path that starts with a slash.
      assertEquals("/res", UrlUtil.append(null, "res"));
      assertEquals("/?a%20b=%C3%A9%26", UrlUtil.append(null, params));
   }

   @Test
   public void encodesNonWordCharacters()
   {
      // Letters, digits and '_' are kept, while '-' becomes %2D and the space %20.
      assertEquals("a%20b%2D%C3%A9_1", UrlUtil.encode("a b-é_1"));
   }
}
