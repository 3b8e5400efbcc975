package MITI.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An event to log: a message, a numeric level, details and an optional stack trace.
 */
public class LogEvent {

    private String message;
    private int level;
    private String details;
    /**
     * This stays null unless setStackTrace is called.
     */
    private String stackTrace = null;

    public LogEvent(String message, int level, String details) {
        this.message = message;
        this.level = level;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public int getLevel() {
        return level;
    }

    public String getDetails() {
        return details;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Keeps the stack trace of the throwable as text.
     */
    public void setStackTrace(Throwable throwable) {
        // printStackTrace writes the causes and suppressed exceptions into the text too.
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        stackTrace = writer.toString();
    }
}
