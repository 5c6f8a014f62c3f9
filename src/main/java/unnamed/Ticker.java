package unnamed;

/**
 * Background thread that ticks the registered TickListener about once a second, so guidance
 * screens refresh their figures and keep the backlight on.
 */
public final class Ticker implements Runnable {

    private volatile TickListener listener;

    /**
     * Registers the listener to tick, or none when null.
     */
    public final void show(TickListener listener) {
        this.listener = listener;
    }

    public final void run() {
        while (true) {
            // Exceptions from a listener are swallowed, so ticking never stops.
            try {
                Thread.sleep(1000L);
                TickListener current;
                if ((current = listener) != null) {
                    current.updateCommands();
                }
            } catch (InterruptedException e) {
            } catch (Exception e) {
            }
        }
    }
}
