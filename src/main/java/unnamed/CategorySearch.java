package unnamed;

/**
 * A search for the places of one category in a city and region.
 */
public final class CategorySearch extends SearchRequest {

    public CategorySearch(Category category, String city, Region region) {
        super("category", "", city, region, category, null);
    }
}
