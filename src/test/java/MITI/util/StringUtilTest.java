/*
 * Checks StringUtil joining, camel casing, number recognition, unquoting and trimming on small
 * inputs, including empty and one-sided cases.
 */
package MITI.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class StringUtilTest {

    @Test
    public void joinsAndCamelCases() {
        // The default separator is a comma with no space.
        assertEquals("a,b", StringUtil.join(new String[]{"a", "b"}));
        assertEquals("1 - 2", StringUtil.join(Arrays.asList(1, 2), " - "));
        assertEquals("", StringUtil.join(new String[0]));
        // Underscores and runs of spaces both split words, and each word is capitalised with the
        // rest lowered.
        assertEquals("Hello Big World", StringUtil.toCamelCase("HELLO_big  world"));
    }

    @Test
    public void checksNumbers() {
        // A leading minus and one decimal point are allowed; a trailing minus, a second point or
        // no digit at all are not.
        assertTrue(StringUtil.isNumber("-5"));
        assertTrue(StringUtil.isNumber("1.5"));
        assertFalse(StringUtil.isNumber("1.2.3"));
        assertFalse(StringUtil.isNumber("5-"));
        assertFalse(StringUtil.isNumber("-."));
        assertFalse(StringUtil.isNumber(""));
    }

    @Test
    public void unquotesAndTrims() {
        assertEquals("a", StringUtil.unquote("\"a\"", '"'));
        // Text quoted at only one end keeps its quote, and a lone quote character becomes empty.
        assertEquals("\"a", StringUtil.unquote("\"a", '"'));
        assertEquals("a", StringUtil.unquote("[a]", '[', ']'));
        assertEquals("", StringUtil.unquote("\"", '"'));
        assertEquals("a/b", StringUtil.trimChar("/a/b/", '/'));
        assertEquals("a", StringUtil.trimChar("/a", '/'));
    }
}
