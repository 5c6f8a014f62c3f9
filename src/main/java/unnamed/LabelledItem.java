package unnamed;

/**
 * A search for an address in a city and region.
 */
public final class LabelledItem extends SearchRequest {

    public LabelledItem(String address, String city, SavedEntry region) {
        super("address", address, city, region, null, null);
    }
}
