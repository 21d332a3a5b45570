package com.obnebex.gopro.download;

import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One thread processes queued items one at a time. Subclasses supply process and onCancelCurrent.
 */
public abstract class QueueWorker<T> extends Thread {
    private final BlockingQueue<T> queue = new LinkedBlockingQueue<T>();

    private T current;

    public QueueWorker(String threadName, int priority) {
        this.setName(threadName);
        this.setPriority(priority);
    }

    public void cancelAll() {
        // The lock keeps current from changing between the check and the cancel.
        synchronized (this) {
            if(current != null) {
                cancel(current);
            }
            queue.clear();
        }
    }

    public void enqueue(T item) {
        queue.add(item);
    }

    public abstract void onCancelCurrent();

    /**
     * @return false if the item is the one being processed and was cancelled, true if it was removed from the queue
     */
    public boolean cancel(T item) {
        synchronized (this) {
            // The item being processed cannot be removed from the queue. The subclass stops it
            // instead, and false tells the caller so.
            if(current != null && current.equals(item)) {
                onCancelCurrent();
                return false;
            }
            queue.remove(item);
            return true;
        }
    }

    public abstract void process(T request);

    @Override
    public void run() {
        // Gives this thread a Looper, so process can create Handlers on it.
        Looper.prepare();
        while(!isInterrupted()) {
            try {
                // The 200 ms timeout lets the loop recheck the interrupt flag even when the queue
                // is empty.
                T request = queue.poll(200, TimeUnit.MILLISECONDS);
                if(!isInterrupted()) {
                    if(request != null) {
                        synchronized (this) {
                            current = request;
                        }
                        process(request);
                        // Done with it, so a later cancel of an equal item finds it in the queue.
                        synchronized (this) {
                            current = null;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which the exception cleared, so the loop exits.
                Thread.currentThread().interrupt();
            }
        }
    }

}
