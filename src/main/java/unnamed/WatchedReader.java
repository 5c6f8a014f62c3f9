package unnamed;

/**
 * A reader its task watches: touch marks activity, open and close start and end the reading, and
 * the report methods tell the task that data came, that the reading ended or that it was refused.
 */
public abstract class WatchedReader {
    private final SerialGpsSource scheduler;
    public long timestamp;

    public abstract void open();

    public abstract void close();

    public WatchedReader(SerialGpsSource scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Synchronized because a long write is not guaranteed atomic without it.
     */
    public final synchronized void touch() {
        this.timestamp = System.currentTimeMillis();
    }

    public final void reportData() {
        this.scheduler.resetRetries();
    }

    public final void reportEnd() {
        this.scheduler.releaseBusy();
    }

    public final void reportRefused() {
        this.scheduler.onStop();
    }
}
