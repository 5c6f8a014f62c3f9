package unnamed;

public abstract class WatchedReader {
    private final BackgroundTask scheduler;
    public long timestamp;

    public abstract void onTick();

    public abstract void onDraw();

    public WatchedReader(BackgroundTask scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Synchronized because a long write is not guaranteed atomic without it.
     */
    public final synchronized void touch() {
        this.timestamp = System.currentTimeMillis();
    }

    public final void start() {
        this.scheduler.resetRetries();
    }

    public final void stop() {
        this.scheduler.releaseBusy();
    }

    public final void resume() {
        this.scheduler.onStop();
    }
}
