package unnamed;

import misc.Slots;

public final class SearchArea {

    public final int type;
    public final String city;
    private final String name;
    private final String location;

    public SearchArea(final int type, final String city,
            final String name, final String location) {
        this.type = type;
        this.city = city;
        this.name = name;
        this.location = location;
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
     * Gives "A, B" for parts "A" and "B". It gives name alone when location is null or
     * equal to it. name must not be null.
     */
    private final int storeText() {
        return Slots.stash(!this.name.equals(this.location)
                && this.location != null
            ? new StringBuffer()
                .append(this.name)
                .append(", ")
                .append(this.location)
                .toString()
            : this.name);
    }
}
