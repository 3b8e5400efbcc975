package MITI.util;

import java.util.Collection;

public class StringUtil {

    /**
     * U+2028, the Unicode line separator.
     */
    public static final String SEPARATOR = "\u2028";
    
    public static<T> String join(T[] array) {
        return join(array, ",");
    }
    
    public static<T> String join(T[] array, String separator) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (Object o : array) {
                // A null element throws NullPointerException.
                sb.append(o.toString()).append(separator);
            }
            if (sb.length() > 0 && separator.length() > 0) {
                // Drops the one separator left after the last element. An empty array gives "".
                sb.setLength(sb.length()-separator.length());
            }
        }
        return sb.toString();
    }

    public static<T> String join(Collection<T> collection) {
        return join(collection, ",");
    }
    
    public static<T> String join(Collection<T> collection, String separator) {
        StringBuilder sb = new StringBuilder();
        if (collection != null) {
            for (Object o : collection) {
                sb.append(o.toString()).append(separator);
            }
            if (sb.length() > 0 && separator.length() > 0) {
                sb.setLength(sb.length()-separator.length());
            }
        }
        return sb.toString();
    }
    
    public static String toCamelCase(String in) {
        StringBuilder sb = new StringBuilder();
        // Splits on runs of spaces and underscores, e.g. "HELLO_big  world" gives "Hello Big
        // World". Null input throws.
        for (String part : in.split("[ _]+")) {
            if (!part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(part.substring(0, 1).toUpperCase()).append(part.substring(1).toLowerCase());
            }
        }
        return sb.toString();
    }
    
    /**
     * Accepts an optional leading minus, at least one digit and at most one '.'. For example, "-5"
     * and "1.5" pass, while "1e3", "1.2.3" and "-." fail.
     */
    public static boolean isNumber(String in) {
        if (in != null && !in.isEmpty()) {
            boolean decimalPoint = false;
            boolean digit = false;
            for (int i = 0; i < in.length(); i++) {
                char c = in.charAt(i);
                if (i == 0 && c == '-') {
                    // minus is allowed for first character
                    continue;
                } else if (c >= '0' && c <= '9') {
                    digit = true;
                } else if (!decimalPoint && (c == '.')){
                    decimalPoint = true;
                } else {
                    return false;
                }
            }
            return digit;
        } else {
            return false;
        }
    }
    
    /**
     * Trims a specific character from the start and end of a string.
     * @param value string to trim
     * @param c character to trim from start and end
     * @return string with the character removed from either end where present
     */
    public static String trimChar(String value, char c) {
        return unquote(value, c, c, false);
    }

    /**
     * Removes quotes from a string.
     * @param value quoted string
     * @param q character to remove from start and end
     * @return unquoted string or original string
     */
    public static String unquote(String value, char q) {
        return unquote(value, q, q, true);
    }
    
    /**
     * Removes quotes from a string.
     * @param value quoted string
     * @param startQuote quote at the beginning of the string
     * @param endQuote quote at the end of the string
     * @return unquoted string or original string
     */
    public static String unquote(String value, char startQuote, char endQuote) {
        return unquote(value, startQuote, endQuote, true);
    }

    private static String unquote(String value, char startQuote, char endQuote, boolean both) {
        if (value != null && !value.isEmpty()) {
            int len = value.length();
            boolean removeLeft = value.charAt(0) == startQuote;
            boolean removeRight = value.charAt(len-1) == endQuote;
            // With both set, quotes are removed only when both ends match. trimChar strips
            // whichever ends carry the character.
            if ((removeLeft || removeRight) && (!both || removeLeft == removeRight)) {
                // Math.max covers a one-character value that is a quote, e.g. "\"" gives ""
                // instead of an inverted range.
                return value.substring(removeLeft ? 1 : 0, Math.max(removeLeft ? 1 : 0, len - (removeRight ? 1 : 0)));
            }
        }
        return value;
    }
}
