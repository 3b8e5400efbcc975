/*
 * Tests that SimpleNotifier runs its callback on a signal, folds signals that arrive while the
 * callback runs into one more run, and ignores signals after stop. A latch holds the first run
 * open so the later signals are sure to arrive during it.
 */
package MITI.util.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

public class SimpleNotifierTest {

    private final AtomicInteger calls = new AtomicInteger();

    /**
     * Polls for up to 500 times 10 ms, about five seconds, then waits 100 ms more so a surplus
     * call would show before the exact count is asserted.
     */
    private void awaitCalls(int count) throws InterruptedException {
        for (int i = 0; i < 500 && calls.get() < count; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        assertEquals(count, calls.get());
    }

    @Test
    public void signalsWhileRunningLeadToOneMoreCall() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        SimpleNotifier notifier = new SimpleNotifier("test", () -> {
            calls.incrementAndGet();
            try {
                assertTrue(release.await(10, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        notifier.signal();
        awaitCalls(1);
        // Three signals while the first call is blocked must lead to only one more call.
        notifier.signal();
        notifier.signal();
        notifier.signal();
        release.countDown();
        awaitCalls(2);

        notifier.stop();
        // After stop, a signal must not run the callback again.
        notifier.signal();
        awaitCalls(2);
    }
}
