package unnamed;

/**
 * Exposes a title and text along with a readiness flag and a reset.
 */
public interface Navigable {

    boolean isReady();

    void reset();

    String getTitle();

    String getText();
}
