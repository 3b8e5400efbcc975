package MITI.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class XmlUtilTest {

    @Test
    public void escapesSpecialAndControlCharacters() {
        String text = "a&<>\"'\u0001\t\r\nb";
        assertEquals("a&amp;&lt;&gt;&quot;&apos;&#x1;\t\r\nb", XmlUtil.escapeXml(text, XmlVersion.XML_11));
        assertEquals("a&amp;&lt;&gt;&quot;&apos;\t\r\nb", XmlUtil.escapeXml(text, XmlVersion.XML_10));
        assertEquals("", XmlUtil.escapeXml(null, XmlVersion.XML_11));
    }
}
