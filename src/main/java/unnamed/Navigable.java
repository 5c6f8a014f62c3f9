package unnamed;

/**
 * Exposes a title and text, and takes and loses the focus.
 */
public interface Navigable {

    boolean focus();

    void unfocus();

    String getTitle();

    String getText();
}
