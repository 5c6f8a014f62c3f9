package unnamed;

/**
 * One step of a route: the leg of length metres and time seconds that ends where the turn of
 * type turnType (27 destination, 29 start or via point) is made, with its text and landmarks.
 * RouteQuery links the steps through next and previous.
 */
public final class RouteNode {
    public final int turnType;
    public final String name;
    public final int length;
    public final int time;
    /**
     * Exit count of a roundabout, -1 when not given.
     */
    public final int exitCount;
    /**
     * Traffic drives on the right.
     */
    public final boolean driveOnRight;
    /**
     * End of the leg as longitude x and latitude y; both 0 when not given.
     */
    public final int x;
    public final int y;
    /**
     * The landmarks on the leg, null when there are none.
     */
    public final Item[] landmarks;
    public RouteNode next;
    public RouteNode previous;

    /**
     * A start or via point, without distance, time, crossing, exit or position.
     */
    public RouteNode(int type, String text, String streetName, boolean driveOnRight, Rect bbox, Item[] landmarks) {
        this(type, text, 0, 0, streetName, -1, -1, driveOnRight, bbox, 0, 0, landmarks);
    }

    /**
     * latitude and longitude are the position of the turn.
     */
    public RouteNode(int type, String text, int distance, int time, String streetName, int crossingType, int exitsCounter, boolean driveOnRight, Rect bbox, int latitude, int longitude, Item[] landmarks) {
        this.turnType = type;
        this.name = text;
        this.length = distance;
        this.time = time;
        this.exitCount = exitsCounter;
        this.driveOnRight = driveOnRight;
        this.y = latitude;
        this.x = longitude;
        this.landmarks = landmarks;
    }

    public final boolean hasPosition() {
        return x != 0 || y != 0;
    }

    /**
     * The itinerary row: the leg's length, then the text.
     */
    public final void appendTo(StringBuffer buffer) {
        appendText(buffer, length);
    }

    /**
     * The text preceded by the given distance; a distance of 0 or less is left out.
     */
    public final void appendText(StringBuffer buffer, int metres) {
        if (metres > 0) {
            UnitFormatter.appendDistance(metres, buffer);
            buffer.append(' ');
        }
        if (name != null) {
            buffer.append(name);
        }
    }
}
