package unnamed;

/**
 * Read-only view of one route value with its name, unit and id.
 */
public interface RouteInfo {
    String getName();

    String getDetail();

    int getLongitude();

    int getLatitude();
}
