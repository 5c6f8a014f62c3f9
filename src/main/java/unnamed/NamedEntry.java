package unnamed;

/**
 * A search for a place by name in a city and region.
 */
public final class NamedEntry extends SearchRequest {

    public NamedEntry(String name, String city, SavedEntry region) {
        super("name", name, city, region, null, null);
    }
}
