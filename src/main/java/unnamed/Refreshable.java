package unnamed;

public interface Refreshable
{
    /**
     * Two hooks with no arguments or results; any state lives in the implementer.
     */
    void onStart();
    
    void onStop();
}
