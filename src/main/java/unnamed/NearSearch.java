package unnamed;

/**
 * The search request for a keyword near a point. Both fields are final.
 */
public final class NearSearch extends SearchRequest {

    public final Place point;
    public final String keyword;

    public NearSearch(final String keyword, final Place point) {
        super("near", keyword, "", null, null, point);
        this.keyword = keyword;
        this.point = point;
    }
}
