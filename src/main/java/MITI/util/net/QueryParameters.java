package MITI.util.net;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keys and values are encoded on the way in, so entrySet yields already escaped pairs.
 */
public class QueryParameters
{
   // Store query parameters as a LinkedHashMap to ensure the insertion order of parameters is preserved
   private LinkedHashMap<String, String> params = new LinkedHashMap<>();

   public boolean isEmpty()
   {
      return params.isEmpty();
   }

   public void put(String key, String val)
   {
      params.put(UrlUtil.encode(key), UrlUtil.encode(val));
   }

   /**
    * The key is encoded the same way as in put so that the stored key matches.
    */
   public void remove(String key)
   {
      params.remove(UrlUtil.encode(key));
   }

   public Set<Map.Entry<String, String>> entrySet()
   {
      return params.entrySet();
   }
}
