package unnamed;

/**
 * A screen part that the Loader thread ticks about once a second while it is registered.
 */
public interface GaugeListener {

    /**
     * Called periodically from the Loader thread.
     */
    void updateCommands();
}
