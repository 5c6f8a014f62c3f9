package unnamed;

/**
 * The search request for a keyword near a point: label is the keyword and value the point. Both
 * fields are final.
 */
public final class NearSearch extends SearchRequest {

    public final Place value;
    public final String label;

    public NearSearch(final String label, final Place value) {
        super("near", label, "", null, null, value);
        this.label = label;
        this.value = value;
    }
}
