package MITI.util.log;

import MITI.util.XmlUtil;
import MITI.util.XmlVersion;

import java.io.PrintStream;

/**
 * Writes each log event as one XML element.
 */
public class XmlLogEventHandler {

    private PrintStream out;

    public XmlLogEventHandler(PrintStream out) {
        this.out = out;
    }

    /**
     * For example {@code <LogEvent message="Fatal error" level="1" details="">stack trace</LogEvent>}.
     */
    public void handle(LogEvent event) {
        // Escaping keeps quotes and < from breaking the element. A null message, details or trace
        // is written as empty.
        out.println("<LogEvent message=\"" + XmlUtil.escapeXml(event.getMessage(), XmlVersion.XML_10)
            + "\" level=\"" + event.getLevel()
            + "\" details=\"" + XmlUtil.escapeXml(event.getDetails(), XmlVersion.XML_10) + "\">"
            + XmlUtil.escapeXml(event.getStackTrace(), XmlVersion.XML_10) + "</LogEvent>");
    }
}
