package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.log.Logger;

/**
 * Guidance along a route from the stand-in server, with GPS positions fed to the receiver as
 * its NMEA reader feeds them: the guidance panel (21) follows the steps, the voice names the turn
 * and its distance, six fixes off the route ask for a new route (once, after the search screen is
 * left), and arrival ends the following.
 */
public class GuidanceTest {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
        h.startToMenu();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    static Object point(MidletHarness h, double lat, double lon) throws Exception {
        return h.cls("GpsFix").getConstructor(String.class, String.class, int.class, int.class, short.class)
                .newInstance("p", "p", (int) (lat * RoutePlannerTest.DEG), (int) (lon * RoutePlannerTest.DEG), (short) 0);
    }

    /**
     * Sets the endpoints as the planner's pickers do, opens the planner, which asks for the route,
     * and waits until the route map is in (the follower has the route); returns its steps.
     */
    static Object[] route(MidletHarness h) throws Exception {
        Object app = h.get("AppState.instance");
        MidletHarness.call(app, "setStartPoint", point(h, 50.0859, 14.4188));
        MidletHarness.call(app, "setEndPoint", point(h, 50.0755, 14.4378));
        h.menu(1, 21);
        MidletHarness.waitFor("the route map", () -> h.get("AppState.instance.routeMap") != null
                && ((Integer) h.get("AppState.instance.routeState.phase")).intValue() == 1);
        return (Object[]) MidletHarness.call(h.get("AppState.instance.route"), "getLegs");
    }

    /**
     * Starts the planner's demo drive, which makes the simulator the receiver's source, and ends
     * its drive thread once the route is followed (waiting until it has given its last fix): the
     * test then feeds the positions.
     */
    static void simulator(MidletHarness h) throws Exception {
        h.command(h.string(120));
        h.waitScreen(3);
        h.command(h.string(342));
        MidletHarness.waitFor("the following", () -> state(h, "phase") == 3);
        Object simulator = h.get("GpsSimulator.instance");
        Thread drive = (Thread) MidletHarness.get(simulator, "thread");
        MidletHarness.call(simulator, "onStop");
        drive.join(MidletHarness.timeoutMillis);
        assertFalse("the drive thread ended", drive.isAlive());
    }

    static int state(MidletHarness h, String field) {
        Object value = h.get("AppState.instance.routeState." + field);
        return value instanceof Long ? ((Long) value).intValue() : ((Integer) value).intValue();
    }

    /** The route line's point i, or the point at the fraction f of the way on to point i + 1. */
    static int[] along(MidletHarness h, int i, double f) {
        int[][] line = (int[][]) h.get("AppState.instance.routeMap.routeLine");
        int j = Math.min(i + 1, line[0].length - 1);
        return new int[] {line[0][i] + (int) ((line[0][j] - line[0][i]) * f), line[1][i] + (int) ((line[1][j] - line[1][i]) * f)};
    }

    /**
     * Gives the receiver a fix (degrees, minutes, 1/10000 minutes) and waits until the follower
     * has taken it and every fix before it, and waits for the next.
     */
    static void fix(MidletHarness h, int[] p) {
        Object gps = MidletHarness.call(h.cls("GpsReceiver"), "getInstance");
        Object follower = MidletHarness.get(gps, "listener");
        int[] lat = dms(p[0]), lon = dms(p[1]);
        MidletHarness.call(gps, "update", lat[0], lat[1], lat[2], 'N', lon[0], lon[1], lon[2], 'E', (short) 27, (short) 0);
        MidletHarness.waitFor("the follower", () -> {
            if (follower == null) {
                return true; // nothing follows the fixes
            }
            synchronized (follower) {
                return (Boolean) MidletHarness.get(follower, "waiting") && !(Boolean) MidletHarness.get(follower, "hasPending");
            }
        });
    }

    private static int[] dms(int angle) {
        double degrees = angle / RoutePlannerTest.DEG;
        double minutes = (degrees - (int) degrees) * 60;
        return new int[] {(int) degrees, (int) minutes, (int) ((minutes - (int) minutes) * 10000)};
    }

    private String panel() {
        return (String) MidletHarness.get(((Object[]) h.get("BaseScreen.router.screens"))[21], "topLabel.text");
    }

    private String name(Object step) {
        return (String) MidletHarness.get(step, "name");
    }

    private int length(Object step) {
        return ((Integer) MidletHarness.get(step, "length")).intValue();
    }

    @Test
    public void panelAndVoiceFollowTheStepsUntilArrival() throws Exception {
        Object[] steps = route(h);
        simulator(h);
        h.down().down().fire(); // past the destination row to the first button: the guidance panel
        h.waitScreen(21);

        // the clips the voice thread's player is made of, as the emulator opens them for it
        List<String> clips = new CopyOnWriteArrayList<String>();
        MIDletResourceLoader.traceResourceLoading = true;
        Logger.addAppender(event -> {
            String name = String.valueOf(event.getData());
            if ("Loading MIDlet resource".equals(event.getMessage()) && name.endsWith(".mp3")) {
                clips.add(name.substring(1, name.length() - 4));
            }
        });
        fix(h, along(h, 0, 0.25));
        // the turn ahead: right (turn type 3) after 678 m, of which 508 m are left, said in hundreds
        MidletHarness.waitFor("the announcement", () -> clips.size() >= 4);
        assertEquals(Arrays.asList("in", "500", "metres", "turn3"), clips);
        MIDletResourceLoader.traceResourceLoading = false;
        assertEquals(name(steps[1]), h.get("AppState.instance.routeState.stepName"));
        int far = state(h, "turnDistance");
        assertEquals(length(steps[1]) * 3 / 4, far, 10);
        MidletHarness.waitFor("the first turn on the panel", () -> name(steps[1]).startsWith(panel().replace("...", "")));
        fix(h, along(h, 0, 0.75));
        assertEquals(length(steps[1]) / 4, state(h, "turnDistance"), 10);

        fix(h, along(h, 1, 0.25));
        assertEquals(name(steps[2]), h.get("AppState.instance.routeState.stepName"));
        assertEquals(length(steps[2]) * 3 / 4, state(h, "turnDistance"), 10);
        MidletHarness.waitFor("the second turn on the panel", () -> name(steps[2]).startsWith(panel().replace("...", "")));

        int last = ((int[][]) h.get("AppState.instance.routeMap.routeLine"))[0].length - 1;
        fix(h, along(h, last, 0));
        fix(h, along(h, last, 0));
        assertEquals(4, state(h, "phase"));
        assertNull(h.get("GpsReceiver.instance.listener"));
    }

    @Test
    public void aSpeedRecordWhereTheNextStepBeginsLetsTheFollowingGoOn() throws Exception {
        Object[] steps = route(h);
        simulator(h);
        // a type 103 record at the second step's start, seen from the very end of the first
        Object items = java.lang.reflect.Array.newInstance(h.cls("Item"), 1);
        java.lang.reflect.Array.set(items, 0, MidletHarness.call(h.cls("ComponentFactory"), "create",
                103, 0, "", "", false, false, false, false));
        java.lang.reflect.Field field = h.cls("RouteNode").getField("landmarks");
        field.setAccessible(true);
        field.set(steps[2], items);
        fix(h, along(h, 0, 0.5));
        fix(h, along(h, 0, 0.999));
        assertEquals(0, state(h, "turnDistance"));
        fix(h, along(h, 1, 0.25));
        assertEquals(name(steps[2]), h.get("AppState.instance.routeState.stepName"));
    }

    @Test
    public void sixFixesOffTheRouteAskForANewRouteFromThere() throws Exception {
        route(h);
        simulator(h);
        assertTrue("auto-reroute", ((Boolean) h.get("AppState.instance.autoReroute")).booleanValue());
        // the planner's figures and the guidance panel are drawn as the fixes come
        h.painted("the planner", () -> fix(h, along(h, 0, 0.25)));
        h.down().down().fire();
        h.waitScreen(21);
        h.painted("the panel", () -> fix(h, along(h, 0, 0.5)));
        // about 900 m north of the first street
        int[] off = along(h, 0, 0.5);
        off[0] += 100000;
        for (int i = 0; i < 5; i++) {
            fix(h, off);
        }
        assertEquals(Boolean.TRUE, h.get("AppState.instance.routeState.offRoute"));
        assertEquals(-1, state(h, "turnDistance"));
        assertEquals(1, RoutePlannerTest.routes(h).size());
        fix(h, off);
        MidletHarness.waitFor("the new route", () -> RoutePlannerTest.routes(h).size() == 2);
        int[] start = (int[]) MidletHarness.get(RoutePlannerTest.routes(h).get(1), "lat");
        assertEquals(off[0], start[0], 200);
    }

    @Test
    public void aRerouteWaitsForTheSearchAndLeavesTheFormItsWayBack() throws Exception {
        route(h);
        simulator(h);
        fix(h, along(h, 0, 0.5));
        h.key(MidletHarness.SOFT_RIGHT); // the planner's Cancel: the main menu
        h.menu(0, 8);
        h.edit("zzz");
        // the search's wait screen stays up while the fixes leave the route
        h.holdRequests();
        h.command(h.string(130));
        h.waitScreen(14);
        int[] off = along(h, 0, 0.5);
        off[0] += 100000;
        for (int i = 0; i < 6; i++) {
            fix(h, off);
        }
        h.releaseRequests();
        h.waitTitle(h.string(74));
        fix(h, off);
        assertEquals(1, RoutePlannerTest.routes(h).size());
        h.command(h.string(120));
        h.waitScreen(8);
        // the next fix off the route asks once, and the form's Back leaves it
        fix(h, off);
        MidletHarness.waitFor("the new route", () -> RoutePlannerTest.routes(h).size() == 2);
        h.waitScreen(8);
        h.command(h.string(120));
        h.waitScreen(0);
        assertEquals(2, RoutePlannerTest.routes(h).size());
    }

    @Test
    public void aRerouteBringsTheNearbySearchAndTheCityChoiceBackAsTheyWere() throws Exception {
        route(h);
        simulator(h);
        fix(h, along(h, 0, 0.5));
        h.key(MidletHarness.SOFT_RIGHT);
        // the nearby search's form, its results seen and left
        h.menu(3, 17);
        h.edit("muzeum");
        h.command(h.string(130));
        h.waitTitle(h.string(131));
        h.command(h.string(120));
        h.waitTitle(h.string(178));
        int[] off = along(h, 0, 0.5);
        off[0] += 100000;
        for (int i = 0; i < 10 && RoutePlannerTest.routes(h).size() < 2; i++) {
            fix(h, off);
        }
        h.waitScreen(17);
        h.waitTitle(h.string(178));
        h.command(h.string(120));
        h.waitScreen(0);
        // the city choice of a search: Back still leads to the form
        h.menu(0, 8);
        SearchFormTest.searchAmbiguousCity(h);
        fix(h, off);
        off[1] += 100000;
        for (int i = 0; i < 10 && RoutePlannerTest.routes(h).size() < 3; i++) {
            fix(h, off);
        }
        h.waitScreen(12);
        h.command(h.string(120));
        h.waitScreen(8);
    }
}
