package unnamed;

import misc.Slots;

public final class SearchArea {

    public final int code;
    public final String title;
    private final String firstPart;
    private final String secondPart;

    public SearchArea(final int code, final String title,
            final String firstPart, final String secondPart) {
        this.code = code;
        this.title = title;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
    }

    /**
     * The text passes through a Slots entry, which is cleared right after reading.
     */
    public final String format() {
        int id = this.storeText();
        final String result = (String) Slots.slots[id];
        Slots.slots[id] = null;
        return result;
    }

    /**
     * Gives "A, B" for parts "A" and "B". It gives firstPart alone when secondPart is null or
     * equal to it. firstPart must not be null.
     */
    private final int storeText() {
        return Slots.stash(!this.firstPart.equals(this.secondPart)
                && this.secondPart != null
            ? new StringBuffer()
                .append(this.firstPart)
                .append(", ")
                .append(this.secondPart)
                .toString()
            : this.firstPart);
    }
}
