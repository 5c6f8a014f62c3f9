package unnamed;

/**
 * One search result: a name with its category, an optional location text and a position in binary
 * angles (0, 0 when the server gave none). It can serve as a route end point.
 */
public abstract class BaseItem implements Place {

    public final String category;
    public final String text;
    public final String detail;
    public final int lat;
    public final int lon;

    public BaseItem(String category, String text, String detail, int lat, int lon) {
        this.category = category;
        this.text = text;
        this.detail = detail;
        this.lat = lat;
        this.lon = lon;
    }

    /** The text shown as the item's value. */
    public abstract String getText();

    /** The text with its detail, built fresh on each call. */
    public abstract String takeText();

    /** An item without lat and lon cannot be shown on the map or used for a route. */
    public final boolean hasPosition() {
        return (lat != 0) || (lon != 0);
    }

    public final String getName() {
        return text;
    }

    public final String getDetail() {
        return detail;
    }

    public final int getLatitude() {
        return lat;
    }

    public final int getLongitude() {
        return lon;
    }
}
