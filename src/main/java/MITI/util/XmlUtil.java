package MITI.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML text utilities.
 */
public class XmlUtil {

    /**
     * Escapes the five XML special characters. Control characters other than tab, line feed and
     * carriage return are written as character references for XML 1.1 and left out for XML 1.0.
     *
     * @return the escaped text, "" for null.
     */
    public static String escapeXml(String text, XmlVersion version) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            // This walks UTF-16 chars, so a surrogate pair passes through as two non-control
            // chars.
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '"':
                        sb.append("&quot;");
                        break;
                    case '\'':
                        sb.append("&apos;");
                        break;
                    // Tab, line feed and carriage return stay as they are in both versions.
                    case '\t':
                    case '\n':
                    case '\r':
                        sb.append(c);
                        break;
                    default:
                        // isISOControl covers U+0000 to U+001F and U+007F to U+009F. Every version
                        // other than XML_11, including null, drops them.
                        if (!Character.isISOControl(c)) {
                            sb.append(c);
                        } else if (version == XmlVersion.XML_11) {
                            // Hex without zero padding, e.g. U+0001 becomes "&#x1;".
                            sb.append("&#x").append(Integer.toHexString(c)).append(";");
                        }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Parses the text without resolving external entities.
     *
     * @return the root element, or null if the text cannot be parsed.
     */
    public static Element parseString(String xml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Both features are off so that a DOCTYPE cannot pull in outside files or URLs.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parse errors are not printed, only answered with null
            db.setErrorHandler(new DefaultHandler());
            // A null xml makes StringReader throw, which is caught and answered with null.
            return db.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            // Any failure, including a feature the factory does not support, yields null rather
            // than an exception.
            return null;
        }
    }
}
