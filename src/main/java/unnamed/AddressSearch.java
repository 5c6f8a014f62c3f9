package unnamed;

/**
 * A search for an address in a city and region.
 */
public final class AddressSearch extends SearchRequest {

    public AddressSearch(String address, String city, Region region) {
        super("address", address, city, region, null, null);
    }
}
