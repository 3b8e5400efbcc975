package MITI.util.thread;

/**
 * The task that a {@link SimpleNotifier} runs on its thread.
 */
public interface SimpleTask {

    /**
     * This declares no checked exceptions, so an implementation must handle its own.
     */
    void call();
}
