package unnamed;

// Receives a pair of integer codes; returns true if they were handled.
public interface PairFilter
{
    /**
     * ItemDetailScreen claims only pairs whose second code is 8, consuming them in read-only mode.
     */
    public boolean accept( int i, int j );
}
