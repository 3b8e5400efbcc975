package MITI.util.log;

/**
 * Hands log events on to the handler set by {@link #init}.
 */
public class MIRLogger {

    private static final MIRLogger LOGGER = new MIRLogger();

    private XmlLogEventHandler handler;

    private MIRLogger() {
    }

    public static void init(XmlLogEventHandler handler) {
        LOGGER.handler = handler;
    }

    public static MIRLogger getLogger() {
        return LOGGER;
    }

    public void log(LogEvent event) {
        // init must run before any log call, or this throws NullPointerException.
        handler.handle(event);
    }
}
