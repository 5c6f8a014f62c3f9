package unnamed;

/**
 * A GPS source read over a serial link. Its thread first runs initialize, which may scan for
 * devices and wait for the user's choice and leaves the device URL in name, then reads the link
 * with an NmeaReader. The reader is watched: one that has read no sentence for TIMEOUT ms is
 * closed, and one that has ended is replaced after RETRY_DELAY ms, at most MAX_RETRIES times in a
 * row without data. A task that ends (no device chosen, stopped, or out of tries) leaves the
 * receiver without a source.
 */
public abstract class SerialGpsSource implements GpsSource, Runnable {
    private static final long TIMEOUT = 10000L;
    private static final long RETRY_DELAY = 3000L;
    private static final int MAX_RETRIES = 5;

    protected final GpsReceiver owner;
    protected String name;
    private boolean busy;
    private boolean stopped;
    private int retries;

    public SerialGpsSource(GpsReceiver owner) {
        this.owner = owner;
    }

    /**
     * Runs on the task's thread before reading; false ends the task.
     */
    public abstract boolean initialize();

    /**
     * The user chose a device.
     */
    public abstract void deviceChosen();

    /**
     * The user cancelled the choice.
     */
    public abstract void choiceCancelled();

    public final void onStart() {
        new Thread(this).start();
    }

    /**
     * Ends the reading; the task's thread closes the reader.
     */
    public final synchronized void onStop() {
        stopped = true;
        notifyAll();
    }

    /**
     * The reader receives data, so the attempts are counted afresh.
     */
    public final synchronized void resetRetries() {
        retries = 0;
    }

    /**
     * The reader has ended.
     */
    public final synchronized void releaseBusy() {
        busy = false;
        notifyAll();
    }

    /**
     * The task has ended for good: the receiver no longer counts it as its source, so it reports
     * no fix and the next connect starts a new task.
     */
    private void forget() {
        if (owner.source == this) {
            owner.source = null;
        }
    }

    public final void run() {
        if (!initialize()) {
            forget();
            return;
        }
        while (true) {
            synchronized (this) {
                if (stopped || retries >= MAX_RETRIES) {
                    forget();
                    return;
                }
                retries++;
                busy = true;
            }
            NmeaReader reader = new NmeaReader(name, owner, this);
            reader.touch();
            reader.open();
            boolean close = false;
            while (true) {
                synchronized (this) {
                    if (!busy) {
                        break;
                    }
                    try {
                        wait(TIMEOUT / 2);
                    } catch (InterruptedException e) {
                    }
                }
                long last;
                synchronized (reader) {
                    last = reader.timestamp;
                }
                synchronized (this) {
                    close = busy && (stopped || System.currentTimeMillis() - last > TIMEOUT);
                }
                // Closed outside the lock: closing may wait for a read in progress, and the
                // reader's end calls releaseBusy.
                if (close) {
                    reader.close();
                }
            }
            synchronized (this) {
                if (!stopped) {
                    try {
                        wait(RETRY_DELAY);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
