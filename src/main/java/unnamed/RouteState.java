package unnamed;

/**
 * The live guidance state: RouteFollower writes it under its own lock, the guidance screens,
 * the voice and the map header read it. Distances are in metres, times in seconds.
 */
public final class RouteState {
    /**
     * 0 no route, 1 set, 2 taken up by the follower, 3 following, 4 stopped.
     */
    public int count;
    /**
     * Off the route.
     */
    public boolean enabled;
    /**
     * Fixes that arrived while the follower was busy.
     */
    public int right;
    /**
     * The route being followed.
     */
    public RouteQuery segment;
    /**
     * Name of the previous step and of the current one.
     */
    public String title;
    public String description;
    /**
     * Index of the current step.
     */
    public int height;
    /**
     * The current step with its turn type and exit count.
     */
    public RouteNode sourcePoint;
    public int columnIndex;
    public int rowIndex;
    /**
     * The next step (null at the last one), its turn type and its length.
     */
    public RouteNode targetPoint;
    public int left;
    public int top;
    /**
     * Counters raised on every update and on every visible change.
     */
    public long startTime;
    public long endTime;
    /**
     * Distance to the current step's end, -1 off the route.
     */
    public int width;
    /**
     * Remaining distance and time of the route.
     */
    public int bottom;
    public int depth;
    /**
     * Inside a detour, and a speed warning ahead.
     */
    public boolean hidden;
    public boolean locked;
}
