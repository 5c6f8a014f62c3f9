package unnamed;

/**
 * Read-only view of a place: its name, the text under it and its position in binary angles.
 */
public interface Place {
    String getName();

    String getDetail();

    int getLongitude();

    int getLatitude();
}
