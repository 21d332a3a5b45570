/*
 * Runs a QueueWorker whose process blocks on a latch, so the test decides when an item ends. busy
 * tells the test that the first item has started. The field working names the item in process and
 * is what onCancelCurrent records in stopped. The list done holds the finished items in order.
 */
package com.obnebex.gopro.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The download queue's rules: one item after another; cancelling the item in work stops only it and
 * the rest still run; a waiting item is taken out; a finished item is no longer the one in work.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueWorkerTest {

    private final List<String> done = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> stopped = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch busy = new CountDownLatch(1);
    private volatile String working;

    /**
     * A new worker for each test, named "test" at normal priority; each test starts it and
     * interrupts it at the end.
     */
    private final QueueWorker<String> worker = new QueueWorker<String>("test", Thread.NORM_PRIORITY) {
        @Override
        public void onCancelCurrent() {
            stopped.add(working);
        }

        @Override
        public void process(String request) {
            working = request;
            busy.countDown();
            try {
                // Waits at most five seconds, so an item still ends even if a test never releases
                // it.
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            done.add(request);
        }
    };

    @Test
    public void cancellingTheCurrentItemLeavesTheRest() throws Exception {
        worker.start();
        worker.enqueue("a");
        worker.enqueue("b");
        worker.enqueue("c");
        assertTrue(busy.await(5, TimeUnit.SECONDS));

        // "a" is already in work, so cancel returns false, yet onCancelCurrent runs for it, as
        // stopped shows next.
        assertFalse(worker.cancel("a"));
        // "c" is still waiting, so it is taken out and true is returned.
        assertTrue(worker.cancel("c"));
        assertEquals(Collections.singletonList("a"), stopped);
        release.countDown();
        waitFor(2);
        // Leaves time in which the removed "c" would have run if it were still queued.
        Thread.sleep(300);
        assertEquals(Arrays.asList("a", "b"), done);

        worker.interrupt();
    }

    @Test
    public void aFinishedItemIsNoLongerTheCurrentOne() throws Exception {
        worker.start();
        // Released before any work, so process returns at once.
        release.countDown();
        worker.enqueue("a");
        waitFor(1);
        Thread.sleep(300);

        // "a" comes again while nothing is in work: cancelling it takes it out of the queue
        assertTrue(worker.cancel("a"));
        // With no item in work, cancelAll does not call onCancelCurrent.
        worker.cancelAll();
        assertEquals(Collections.emptyList(), stopped);

        worker.interrupt();
    }

    private void waitFor(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Returns silently after five seconds; the assertion that follows reports a shortfall.
        while (done.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
