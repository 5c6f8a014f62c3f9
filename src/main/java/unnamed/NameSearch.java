package unnamed;

/**
 * A search for a place by name in a city and region.
 */
public final class NameSearch extends SearchRequest {

    public NameSearch(String name, String city, Region region) {
        super("name", name, city, region, null, null);
    }
}
