/*
 * Checks SerialExecutor on a four-thread pool. Enqueued work must run one item at a time, in
 * order. Work whose task is not yet done must hold back what follows. A failing job must fail only
 * its own task. The tests poll for completion with short sleeps instead of blocking.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The task library wants a main looper, so this runs under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SerialExecutorTest {
    /**
     * Four pool threads would allow overlap, so any concurrency seen in the test has to come from
     * the executor itself.
     */
    private final SerialExecutor serial = new SerialExecutor(Executors.newFixedThreadPool(4));

    @Test
    public void runsWorkOneAtATimeInOrder() throws Exception {
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final AtomicInteger running = new AtomicInteger();
        final AtomicBoolean overlapped = new AtomicBoolean();
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            final int n = i;
            expected.add(n);
            serial.enqueue(() -> {
                // Overlap is detected if a second job enters while another is still counted as
                // running.
                if (running.incrementAndGet() > 1) overlapped.set(true);
                sleep(2);
                order.add(n);
                running.decrementAndGet();
            });
        }
        final TaskCompletionSource<Void> gate = new TaskCompletionSource<>();
        // The callable returns a task that stays unfinished until the gate is opened. The test
        // expects the 99 job to wait for it.
        serial.submit(() -> gate.getTask());
        Task last = serial.enqueue(() -> order.add(99));

        // Waits up to about 5 s for the 20 jobs to finish.
        for (int i = 0; i < 500 && order.size() < 20; i++) sleep(10);
        // The extra 100 ms would give the 99 job time to run if the gate did not hold it back.
        sleep(100);
        assertEquals(expected, order);
        // Opening the gate completes the held task, which should release the last job.
        gate.setResult(null);
        waitFor(last);
        expected.add(99);
        assertEquals(expected, order);
        assertFalse(overlapped.get());
    }

    @Test
    public void aFailingCallableFailsItsTaskAndTheQueueGoesOn() throws Exception {
        Task failed = serial.submit(() -> {
            // A callable that throws should fail its own task without stopping the queue.
            throw new IllegalStateException("failed");
        });
        final AtomicBoolean ran = new AtomicBoolean();
        waitFor(serial.enqueue(() -> ran.set(true)));

        assertTrue(failed.getException() instanceof IllegalStateException);
        assertTrue(ran.get());
    }

    /** Tasks.await refuses the main thread, which a Robolectric test runs on. */
    private static void waitFor(Task task) {
        // Allows up to 500 polls of 10 ms, about 5 s, before the assertion fails.
        for (int i = 0; i < 500 && !task.isComplete(); i++) sleep(10);
        assertTrue(task.isComplete());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
