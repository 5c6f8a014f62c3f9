/*
 * Holds status messages by priority and has a worker thread show the head as the router's overlay.
 * enqueue wakes or starts the worker when a message becomes head, and remove wakes it when the
 * head goes. The worker calls begin, sets the overlay and waits while its message stays at index
 * 0; a displaced head stays queued and is shown again later.
 */
package unnamed;

import java.util.Vector;

public final class StatusQueue implements Runnable {

    private static StatusQueue instance = new StatusQueue();

    private Vector queue = new Vector();
    private Thread worker;
    private ScreenManager output;

    public static final StatusQueue getInstance() {
        return instance;
    }

    private StatusQueue() {
        this.queue = new Vector(1);
        // The router is read once here, when the singleton is built at class load.
        this.output = BaseScreen.router;
    }

    public final synchronized int enqueue(final StatusMessage event) {
        int index = 0;

        if (event != null) {

            // Keep the queue ordered by descending priority.
            while (index < this.queue.size()
                    && ((StatusMessage) this.queue.elementAt(index)).priority
                    >= event.priority) {

                // Equal priorities keep arrival order: priorities 5, 3, 3 and a new 3 give index
                // 3; a new 6 gives 0.
                index++;
            }
            this.queue.insertElementAt(event, index);

            if (index == 0) {

                if (this.worker != null && this.worker.isAlive()) {
                    this.notifyAll();

                } else {
                    this.worker = new Thread(this);
                    this.worker.start();
                }
            }
        } else {
            throw new NullPointerException();
        }
        return index;
    }

    public final synchronized int remove(final StatusMessage event) {
        // Returns -1 when absent; removing a non-head needs no wake.
        int index = this.queue.indexOf(event);
        this.queue.removeElement(event);

        if (index == 0) {
            this.notifyAll();
        }
        return index;
    }

    public final void run() {

        while (true) {

            // The overlay is cleared only when the queue is empty.
            if (this.queue.size() == 0 && this.output.overlay != null) {
                this.output.setOverlay(null);
            }

            try {
                StatusMessage event;
                (event = this.awaitHead()).begin();
                this.output.setOverlay(event);
                this.waitUntilDue(event);

            } catch(InterruptedException e) {
            }
        }
    }

    private synchronized StatusMessage awaitHead() throws InterruptedException {

        while (this.queue.size() == 0) {
            this.wait();
        }
        return (StatusMessage) this.queue.firstElement();
    }

    private synchronized void waitUntilDue(final StatusMessage event)
            throws InterruptedException {

        while (this.queue.indexOf(event) == 0) {
            long waitStart = 0L;

            if (event.type == 2) {
                waitStart = System.currentTimeMillis();
                // consume gets the elapsed milliseconds; once duration is 500 or less the message
                // is removed, ending the loop. Other types wait until notified.
                this.wait(event.duration);
                event.consume(System.currentTimeMillis() - waitStart);

                if (event.duration <= 500) {
                    this.queue.removeElement(event);
                }

            } else {
                this.wait();
            }
        }

        // Sweeps from the end so that removals do not shift unvisited entries.
        for (int i = this.queue.size() - 1; i >= 0; i--) {
            this.removeIfExpired((StatusMessage) this.queue.elementAt(i));
        }
    }

    // Drops timed events that are older than one minute.
    private boolean removeIfExpired(final StatusMessage event) {
        boolean result = false;

        if (event.type == 2
                && System.currentTimeMillis() - event.timestamp > 60000L) {

            result = this.queue.removeElement(event);
        }
        return result;
    }
}
