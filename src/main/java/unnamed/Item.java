package unnamed;

/**
 * A landmark on a route step: its distance along the step in metres and the texts shown for it.
 */
public abstract class Item {
    public final int distance;
    public final String label;
    public final String text;
    /**
     * Unit of the distances written in text below one kilometre.
     */
    public final String unit = " m";

    public Item(boolean atTurn, int distance, String label, String text) {
        this.distance = distance;
        this.label = label;
        this.text = text;
    }

    /**
     * Appends the text as it came; subclasses rewrite it for other units.
     */
    public void appendText(StringBuffer buffer, int offset) {
        buffer.append(text);
    }
}
