package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The route planner (3) asks the stand-in server for the route between two favourites and
 * shows its totals; the itinerary (9) lists its steps; equal or too distant endpoints are refused.
 */
public class RoutePlannerTest {

    static final double DEG = 11930464.7;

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

    /** Stores a favourite on the phone (as screen 6 saves one). */
    static void favourite(MidletHarness h, String name, double lat, double lon) {
        MidletHarness.call(MidletHarness.call(h.cls("FavoriteList"), "takeInstance"), "addRecord", 0, name, "",
                (int) (lat * DEG), (int) (lon * DEG));
    }

    /** The routes the stand-in planned, oldest first (GuidanceTest reads the start of a new route). */
    static List<?> routes(MidletHarness h) {
        return (List<?>) MidletHarness.call(MidletHarness.get(h.server, "service"), "routes");
    }

    /** In the planner: opens the page menu of the focused endpoint row and picks favourite n. */
    static void pickFavourite(MidletHarness h, boolean origin, int n) {
        h.fire();
        if (origin) {
            h.down(); // past "current position", which only the origin's menu has
        }
        h.fire();
        h.waitScreen(1);
        for (int i = 0; i < n; i++) {
            h.down();
        }
        h.fire();
    }

    @Test
    public void routeBetweenTwoFavouritesIsTheServersAndListedInTheItinerary() throws Exception {
        favourite(h, "Home", 50.0859, 14.4188);
        favourite(h, "Work", 50.0755, 14.4378);
        h.menu(1, 3);
        pickFavourite(h, true, 0);
        h.waitScreen(3);
        // Cancel in the destination's page menu brings the planner's New route back
        h.fire();
        h.command(123);
        assertTrue(h.commands().contains(h.string(214)));
        pickFavourite(h, false, 1);
        // both endpoints set: the planner asks the server at once and shows the guidance panel
        h.waitScreen(21);
        h.command(h.string(120));
        h.waitScreen(3);
        // the stand-in goes east to the middle, south, and east again: 678, 1156 and 678 m at
        // the stand-in's 50 km/h for a fast car route, 49, 83 and 49 s
        MidletHarness.waitFor("the totals", () -> h.rows().get(5) != null);
        assertEquals(Arrays.asList(" Home", " Work", null, null, "0:03:01", "2.5 km"), h.rows().subList(0, 6));

        // the action buttons below the endpoint rows: the itinerary is the last
        h.down().down().down().down().fire();
        h.waitScreen(9);
        // the last step on top
        assertEquals(Arrays.asList("680 m Arrive at 50.07550 N, 14.43780 E", "1.2 km Turn left onto Václavské náměstí",
                "680 m Turn right onto Václavské náměstí", "Start at U Zlatého tygra on Rytířská"), h.rows());
        // the rows the cursor leaves on its way down keep no cursor fill
        h.down().down().down();
        Object list = MidletHarness.get(h.current(), "content");
        for (int i = 0; i < 4; i++) {
            assertNotSame(h.get("Constants.focusFillStyle"), MidletHarness.get(MidletHarness.call(list, "get", i), "style"));
        }
    }

    @Test
    public void equalAndTooDistantEndpointsAreRefused() throws Exception {
        favourite(h, "Home", 50.0859, 14.4188);
        favourite(h, "Sydney", -33.86, 151.2);
        h.menu(1, 3);
        pickFavourite(h, true, 0);
        h.waitScreen(3);
        pickFavourite(h, false, 0);
        MidletHarness.waitFor("the refusal", () -> h.current() instanceof Alert);
        assertEquals(h.string(14), ((Alert) h.current()).getString());
        h.command("OK");
        MidletHarness.waitFor("the planner", () -> !(h.current() instanceof Alert));
        pickFavourite(h, false, 1);
        MidletHarness.waitFor("the refusal", () -> h.current() instanceof Alert
                && h.string(13).equals(((Alert) h.current()).getString()));
        assertFalse(h.requests().toString().contains("<route_request"));
    }

    /** A route step's landmark without at_turn, like one without the other flags, is read and kept. */
    @Test
    public void aLandmarkWithoutAtTurnIsKept() throws Exception {
        String step = "<STEP><description>Go</description><route_landmark_item is_detour=\"true\">"
                + "<landmark_type>120</landmark_type><distance>40</distance><name>Works</name></route_landmark_item></STEP>";
        Object parser = h.cls("ReplyParser").getConstructor(InputStream.class, String.class)
                .newInstance(new ByteArrayInputStream(step.getBytes("UTF-8")), "UTF-8");
        MidletHarness.call(MidletHarness.get(parser, "reader"), "advanceToElement");
        Object[] landmarks = (Object[]) MidletHarness.get(MidletHarness.call(parser, "parseRouteStep"), "landmarks");
        assertEquals(1, landmarks.length);
        assertEquals("Works", MidletHarness.get(landmarks[0], "label"));
        assertEquals(40, MidletHarness.get(landmarks[0], "distance"));
    }
}
