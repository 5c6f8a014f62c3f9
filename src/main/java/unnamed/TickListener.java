package unnamed;

/**
 * A screen part that the Ticker thread ticks about once a second while it is registered.
 */
public interface TickListener {

    /**
     * Called periodically from the Ticker thread.
     */
    void updateCommands();
}
