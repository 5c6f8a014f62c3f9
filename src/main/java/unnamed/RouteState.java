package unnamed;

/**
 * The live guidance state: RouteFollower writes it under its own lock, the guidance screens,
 * the voice and the map header read it. Distances are in metres, times in seconds.
 */
public final class RouteState {
    /**
     * 0 no route, 1 set, 2 taken up by the follower, 3 following, 4 stopped.
     */
    public int phase;
    /**
     * Off the route.
     */
    public boolean offRoute;
    /**
     * Fixes that arrived while the follower was busy.
     */
    public int skippedFixes;
    /**
     * The route being followed.
     */
    public RouteQuery route;
    /**
     * Name of the previous step and of the current one.
     */
    public String previousName;
    public String stepName;
    /**
     * Index of the current step.
     */
    public int stepIndex;
    /**
     * The current step with its turn type and exit count.
     */
    public RouteNode step;
    public int turnType;
    public int exitCount;
    /**
     * The next step (null at the last one), its turn type and its length.
     */
    public RouteNode nextStep;
    public int nextTurnType;
    public int nextLength;
    /**
     * Counters raised on every update and on every visible change.
     */
    public long updateCount;
    public long changeCount;
    /**
     * Distance to the current step's end, -1 off the route.
     */
    public int turnDistance;
    /**
     * Remaining distance and time of the route.
     */
    public int remainingDistance;
    public int remainingTime;
    /**
     * Inside a detour, and a speed warning ahead.
     */
    public boolean inDetour;
    public boolean speedWarning;
}
