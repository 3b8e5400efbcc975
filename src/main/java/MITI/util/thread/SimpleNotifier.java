/*
 * Runs a task on a daemon thread after signals. signal bumps a counter and wakes the thread, which
 * calls the task whenever the counter has moved since it last looked, then waits on the monitor.
 * Signals arriving during one task call collapse into a single further call, and stop ends the
 * loop.
 */
package MITI.util.thread;

import java.util.concurrent.atomic.AtomicInteger;

public class SimpleNotifier {

    private AtomicInteger count = new AtomicInteger(0);
    private boolean isRunning = true;
    private Object monitor = new Object();

    public SimpleNotifier(String threadName, SimpleTask task) {
        Thread thread = new Thread(threadName) {
            @Override
            public void run() {
                // Starts equal to the counter, so the task first runs only after a signal.
                int i = 0;
                while (isRunning) {
                    if (i != count.intValue()) {
                        i = count.intValue();
                        task.call();
                    }
                    synchronized (monitor) {
                        // Rechecking under the monitor means a signal sent after the count was
                        // read cannot be lost before the wait, because signal must take the same
                        // monitor to notify.
                        if (isRunning && i == count.intValue()) {
                            try {
                                monitor.wait();
                            } catch (InterruptedException ignore) { // NOSONAR
                            }
                        }
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        if (isRunning) {
            synchronized (monitor) {
                isRunning = false;
                monitor.notifyAll();
            }
        }
    }

    public void signal() {
        count.incrementAndGet();
        synchronized (monitor) {
            monitor.notifyAll();
        }
    }
}
