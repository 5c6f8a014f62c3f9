package unnamed;

/**
 * A search for the places of one category in a city and region.
 */
public final class StopItem extends SearchRequest {

    public StopItem(LabelPair category, String city, SavedEntry region) {
        super("category", "", city, region, category, null);
    }
}
