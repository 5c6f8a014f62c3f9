package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * J6: the route planner (3) asks the stand-in server for the route between two favourites and
 * shows its totals; the itinerary (9) lists its steps; equal or too distant endpoints are refused.
 */
public class J6Test {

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
        MidletHarness.call(MidletHarness.call(h.cls("RecordStore2"), "takeInstance"), "addRecord", 0, name, "",
                (int) (lat * DEG), (int) (lon * DEG));
    }

    /** The routes the stand-in planned, oldest first. */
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

    /** The program's own text for a distance or a duration. */
    private String format(String method, int value) {
        StringBuffer b = new StringBuffer();
        MidletHarness.call(h.cls("UnitFormatter"), method, value, b);
        return b.toString();
    }

    @Test
    public void routeBetweenTwoFavouritesIsTheServersAndListedInTheItinerary() throws Exception {
        favourite(h, "Home", 50.0859, 14.4188);
        favourite(h, "Work", 50.0755, 14.4378);
        h.menu(1, 3);
        h.down();
        pickFavourite(h, true, 0);
        h.waitScreen(3);
        pickFavourite(h, false, 1);
        // both endpoints set: the planner asks the server at once and shows the guidance panel
        h.waitScreen(21);
        assertEquals(1, routes(h).size());
        Object planned = routes(h).get(0);
        Object[] steps = (Object[]) MidletHarness.call(h.get("AppState.instance.route"), "getLegs");
        assertEquals(((int[]) MidletHarness.get(planned, "lat")).length, steps.length);
        int sum = 0;
        for (int i = 0; i < steps.length; i++) {
            sum += ((Integer) MidletHarness.get(steps[i], "length")).intValue();
        }
        int distance = ((Integer) MidletHarness.get(planned, "distance")).intValue();
        assertEquals(distance, sum);

        h.command(h.string(120));
        h.waitScreen(3);
        Object planner = ((Object[]) h.get("BaseScreen.router.screens"))[3];
        MidletHarness.waitFor("the totals", () -> MidletHarness.get(planner, "sizeItem.text") != null
                && MidletHarness.get(planner, "countItem.text") != null);
        assertEquals(format("appendDistance", distance), MidletHarness.get(planner, "sizeItem.text"));
        assertEquals(format("appendDuration", ((Integer) MidletHarness.get(planned, "seconds")).intValue()),
                MidletHarness.get(planner, "countItem.text"));

        // the action buttons below the endpoint rows: the itinerary is the last
        h.down().down().down().down().fire();
        h.waitScreen(9);
        String[] rows = h.text().split("\n");
        assertEquals(steps.length + 1, rows.length);
        for (int i = 1; i < steps.length; i++) {
            // the last step on top
            String row = rows[steps.length - i];
            assertTrue(row, row.startsWith(format("appendDistance", ((Integer) MidletHarness.get(steps[i], "length")).intValue())));
            assertTrue(row, row.endsWith((String) MidletHarness.get(steps[i], "name")));
        }
    }

    @Test
    public void equalAndTooDistantEndpointsAreRefused() throws Exception {
        favourite(h, "Home", 50.0859, 14.4188);
        favourite(h, "Sydney", -33.86, 151.2);
        h.menu(1, 3);
        h.down();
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
        assertTrue(routes(h).isEmpty());
        assertNull(h.get("AppState.instance.route"));
    }
}
