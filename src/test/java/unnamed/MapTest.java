package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sms.SmsCentre;

/**
 * The map screen (2) shows the stand-in server's tiles of its view, pans and zooms, sets the
 * planner's destination at the cursor, and its route overview (23) draws the route.
 */
public class MapTest {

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

    private Object view() {
        return h.get("MapView.display.mapView");
    }

    /**
     * Waits until every cell of the view has its picture and returns the cells as "zoom/column/row".
     */
    private Set<String> cells() {
        Vector<?> items = (Vector<?>) MidletHarness.get(view(), "items");
        MidletHarness.waitFor("the tiles", () -> {
            synchronized (items) {
                for (Object cell : items) {
                    if (MidletHarness.get(cell, "icon") == null) {
                        return false;
                    }
                }
                return !items.isEmpty();
            }
        });
        Set<String> cells = new HashSet<String>();
        synchronized (items) {
            for (Object cell : items) {
                Image tile = (Image) MidletHarness.get(cell, "icon");
                // each tile is the server's picture of the cell, as wide as the view's scale
                assertEquals(((Short) MidletHarness.get(view(), "tileWidth")).intValue(), tile.getWidth());
                assertEquals(300, tile.getHeight());
                cells.add(MidletHarness.get(cell, "kind") + "/" + MidletHarness.get(cell, "column") + "/"
                        + MidletHarness.get(cell, "row"));
            }
        }
        return cells;
    }

    @Test
    public void mapLoadsItsTilesPansZoomsAndSetsTheDestination() throws Exception {
        h.menu(2, 2);
        Set<String> start = cells();
        assertTrue(start.toString(), start.iterator().next().startsWith("3/"));
        h.hold(Canvas.KEY_NUM6, 1500); // east: the cells further east come in
        Set<String> east = cells();
        assertFalse(east.equals(start));
        int maxStart = 0, maxEast = 0;
        for (String c : start) {
            maxStart = Math.max(maxStart, Integer.parseInt(c.split("/")[2]));
        }
        for (String c : east) {
            maxEast = Math.max(maxEast, Integer.parseInt(c.split("/")[2]));
        }
        assertTrue(maxEast > maxStart);
        h.hold(Canvas.KEY_NUM5, 100); // zoom in
        assertTrue(cells().iterator().next().startsWith("2/"));

        Canvas map = (Canvas) h.current();
        Object cursor = MidletHarness.call(view(), "takeCursor", true);
        h.hold(map.getKeyCode(Canvas.FIRE), 100);
        h.hold(map.getKeyCode(Canvas.DOWN), 100); // the action menu: set start, set destination, ...
        h.hold(map.getKeyCode(Canvas.FIRE), 100);
        h.waitScreen(3);
        Object destination = h.get("AppState.instance.endPoint");
        assertEquals(MidletHarness.call(cursor, "getLatitude"), MidletHarness.call(destination, "getLatitude"));
        assertEquals(MidletHarness.call(cursor, "getLongitude"), MidletHarness.call(destination, "getLongitude"));
    }

    @Test
    public void aKeyPressedWhileAnotherIsHeldIsNotLost() throws Exception {
        h.menu(2, 2);
        cells();
        Canvas map = (Canvas) h.current();
        Thread worker = h.thread(MidletHarness.get(map, "keyHandler").getClass().getName() + ".run");
        MidletHarness.call(map, "keyPressed", map.getKeyCode(Canvas.RIGHT)); // held: pans on
        MidletHarness.waitFor("the pan's sleep", () -> worker.getState() == Thread.State.TIMED_WAITING);
        MidletHarness.call(map, "keyPressed", Canvas.KEY_NUM5); // zoom in, pressed meanwhile
        Thread.sleep(200);
        MidletHarness.call(map, "keyReleased", Canvas.KEY_NUM5);
        assertTrue(cells().iterator().next().startsWith("2/"));
    }

    @Test
    public void poundCyclesTheRouteViews() throws Exception {
        GuidanceTest.route(h);
        h.waitScreen(21);
        // guidance, route overview, map and back, the map screens through their key thread
        for (int screen : new int[] {23, 2, 21}) {
            h.type("#");
            h.waitScreen(screen);
            if (screen == 2) {
                cells(); // the map's cells come at once, though 23 and 2 share the canvas
            }
        }
    }

    @Test
    public void routeOverviewDrawsTheRouteAheadOfTheOwnPosition() throws Exception {
        GuidanceTest.route(h);
        GuidanceTest.simulator(h);
        GuidanceTest.fix(h, GuidanceTest.along(h, 0, 0));
        h.down().down().down().fire(); // the planner's second button: the route overview
        h.waitScreen(23);
        // the route's points, turned heading up around the own position at the bottom centre, as
        // drawn once the map has the fix (its tracker reads the receiver once a second)
        Object map = h.get("MapView.display");
        Object gps = MidletHarness.call(h.cls("GpsReceiver"), "getInstance");
        MidletHarness.waitFor("the route drawn at the fix", () -> {
            Object view = MidletHarness.get(map, "mapView");
            int x = (Integer) MidletHarness.get(view, "posX"), y = (Integer) MidletHarness.get(view, "posY");
            // the fix's course is north
            return x == (Integer) MidletHarness.get(gps, "latitude") && y == (Integer) MidletHarness.get(gps, "longitude")
                    && (Integer) MidletHarness.get(map, "navInfo.heading") == 0
                    && (Integer) MidletHarness.get(map, "lastAngle") == 0
                    && (Integer) MidletHarness.get(map, "lastX") == y && (Integer) MidletHarness.get(map, "lastY") == x
                    && !(Boolean) MidletHarness.get(map, "rendering")
                    && MidletHarness.get(map, "routePath") != null
                    && (Integer) MidletHarness.get(map, "routePath.size") >= 3;
        });
        int[] xs = (int[]) h.get("MapView.display.routePath.xs");
        int[] ys = (int[]) h.get("MapView.display.routePath.ys");
        assertEquals(120, xs[0]);
        // the route runs east first (to the right), then south (down)
        assertTrue(xs[1] > xs[0] && ys[1] == ys[0]);
        assertTrue(ys[2] > ys[1] && xs[2] == xs[1]);
    }

    @Test
    public void aViewSeenOnceShowsFromTheMapStoreAfterAZoomChangeAndARestart() throws Exception {
        h.menu(2, 2);
        Set<String> start = cells();
        h.hold(Canvas.KEY_NUM5, 100); // zoom in
        cells();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(MidletHarness.freePort())); // no server from here on
        h.hold(Canvas.KEY_NUM0, 100); // zoom out: the first view again
        assertEquals(start, cells());
        System.setProperty("http.proxyPort", port);
        h.startToMenu();
        System.setProperty("http.proxyPort", String.valueOf(MidletHarness.freePort()));
        h.menu(2, 2);
        assertEquals(start, cells());
    }

    @Test
    public void routeOverviewNamesTheStreetsAndItsBubbleShowsTheNextTurnWhileFollowing() throws Exception {
        Object[] steps = GuidanceTest.route(h);
        GuidanceTest.simulator(h);
        GuidanceTest.fix(h, GuidanceTest.along(h, 0, 0.25));
        h.down().down().down().fire(); // the route overview
        h.waitScreen(23);
        Object tracker = h.get("MapView.display.navInfo");
        MidletHarness.waitFor("the bubble", () -> MidletHarness.get(tracker, "statusImage") != null);
        assertEquals(MidletHarness.get(steps[0], "name"), h.get("MapView.display.mapView.title"));
        assertEquals(MidletHarness.get(steps[1], "name"), h.get("MapView.display.mapView.subtitle"));
        // the distance to the turn: its number in the map font, its unit beside it
        StringBuffer distance = new StringBuffer();
        MidletHarness.call(h.cls("UnitFormatter"), "appendDistance", GuidanceTest.state(h, "turnDistance"), distance);
        String number = distance.substring(0, distance.indexOf(" "));
        Object font = MidletHarness.call(h.cls("BitmapFont"), "load", "/mapfont.bmf");
        assertEquals(MidletHarness.get(MidletHarness.call(font, "layout", number), "maxWidth"),
                MidletHarness.get(tracker, "layout.maxWidth"));
        assertEquals(distance.substring(number.length()), MidletHarness.get(tracker, "label"));
        assertEquals(Boolean.FALSE, MidletHarness.get(tracker, "offRoute"));

        int last = ((int[][]) h.get("AppState.instance.routeMap.routeLine"))[0].length - 1;
        GuidanceTest.fix(h, GuidanceTest.along(h, last, 0));
        GuidanceTest.fix(h, GuidanceTest.along(h, last, 0)); // arrived
        MidletHarness.waitFor("no bubble", () -> MidletHarness.get(tracker, "statusImage") == null);
    }

    /** Whether the route overview's picture holds the route's colour. */
    private static boolean routeDrawn(Object map) {
        Image picture = (Image) MidletHarness.get(map, "backBuffer");
        if (picture == null || (Boolean) MidletHarness.get(map, "rendering")) {
            return false;
        }
        int[] row = new int[picture.getWidth()];
        for (int y = 0; y < picture.getHeight(); y++) {
            picture.getRGB(row, 0, row.length, 0, y, row.length, 1);
            for (int p : row) {
                if ((p & 0xffffff) == 0xff0000) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void routeOverviewDrawsALongStretchThroughTheOwnPositionAlsoAfterAMessage() throws Exception {
        // a route straight east for 5.6 km, followed from 560 m along: its points lie far on both sides
        Object app = h.get("AppState.instance");
        MidletHarness.call(app, "setStartPoint", GuidanceTest.point(h, 50.0876, 14.3447));
        MidletHarness.call(app, "setEndPoint", GuidanceTest.point(h, 50.0876, 14.4239));
        h.menu(1, 21);
        MidletHarness.waitFor("the route map", () -> h.get("AppState.instance.routeMap") != null);
        GuidanceTest.simulator(h);
        GuidanceTest.fix(h, GuidanceTest.along(h, 0, 0.1));
        h.down().down().down().fire(); // the route overview
        Displayable overview = h.waitScreen(23);
        Object map = h.get("MapView.display");
        MidletHarness.waitFor("the route drawn", () -> routeDrawn(map));

        // a message's prompt and note cover the overview; back on it, standing still, the route shows again
        SmsCentre.inject("+420601111111", 16235, "//WAYFDz87404343 25186322 114 Home}");
        MidletHarness.waitFor("the prompt", () -> h.string(413).equals(h.title()));
        h.command(127);
        MidletHarness.waitFor("the note", () -> h.text().contains(h.string(412)));
        h.command(h.string(120));
        MidletHarness.waitFor("the overview again", () -> h.current() == overview);
        MidletHarness.waitFor("the route drawn again", () -> routeDrawn(map));
    }

    @Test
    public void worldViewAtThePoleDrawsEachQuadrantOnce() throws Exception {
        h.menu(2, 2);
        for (int i = 0; i < 3; i++) {
            h.hold(Canvas.KEY_NUM0, 100); // zoom out to the world view
        }
        assertEquals((byte) 6, MidletHarness.get(view(), "zoom"));
        // centred west of Greenwich near the pole, the view crosses the meridian but not the equator
        MidletHarness.call(view(), "centerOn", (int) (89.5 * RoutePlannerTest.DEG), (int) (-10 * RoutePlannerTest.DEG), true, false);
        Vector<?> items = (Vector<?>) MidletHarness.get(view(), "items");
        Set<Object> frames = new HashSet<Object>();
        synchronized (items) {
            for (Object cell : items) {
                frames.add(MidletHarness.get(cell, "frame"));
            }
            assertEquals(2, items.size());
        }
        assertEquals(2, frames.size());
    }
}
