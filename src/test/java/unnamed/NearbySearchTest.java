package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Search near a point (screen 17, request 10): the centre is the GPS position, a chosen
 * search result or the map cursor (FIRE in the map's pick mode); the stand-in answers the places
 * within 5 km that match the keyword, nearest first.
 */
public class NearbySearchTest {

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
        h.startToMenu();
        h.menu(3, 17);
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** Types the keyword, searches and returns the rows of the results. */
    private List<String> search(String keyword) {
        h.edit(keyword);
        h.command(h.string(130));
        h.waitTitle(h.string(131));
        List<String> rows = new ArrayList<String>(Arrays.asList(h.text().split("\n")));
        rows.remove(0);
        return rows;
    }

    private static double degrees(Object angle) {
        return ((Integer) angle).intValue() * 360.0 / 4294967296.0;
    }

    @Test
    public void keywordNearAChosenResult() {
        // the centre: a result of a search made from here
        h.command(h.string(32));
        h.waitScreen(8);
        h.edit("Hostinec");
        h.command(h.string(130));
        h.waitScreen(13);
        h.fire();
        h.waitScreen(17);
        assertTrue(h.text(), h.text().endsWith("\nHostinec Na Návsi"));
        // both places of that village have an "a"; the other Lhota and Praha are far away
        assertEquals(Arrays.asList("Hostinec Na Návsi", "Pošta Lhota"), search("a"));
        // a result's details lead back to the results
        h.down();
        h.fire();
        h.waitScreen(15);
        assertTrue(h.text(), h.text().contains("Pošta Lhota") || h.text().contains("Návesní 5"));
        h.command(h.string(120));
        h.waitTitle(h.string(131));
        // leaving the details elsewhere ends the pick mode
        h.fire();
        h.waitScreen(15);
        h.command(h.string(133));
        h.waitScreen(3);
        assertEquals(Boolean.FALSE, h.get("AppState.instance.pickingNearPoint"));
    }

    @Test
    public void keywordNearTheMapCursor() {
        h.command(h.string(135));
        h.waitScreen(2);
        h.hold(((Canvas) h.current()).getKeyCode(Canvas.FIRE), 100);
        h.waitScreen(17);
        Object centre = h.get("AppState.instance.nearPoint");
        List<String> rows = search("muzeum");
        assertEquals(5, rows.size());
        Object request = h.get("AppState.instance.currentRequest");
        Object[] items = (Object[]) h.call(request, "getRange", 0, rows.size() - 1);
        double last = 0;
        for (Object item : items) {
            double dy = degrees(MidletHarness.get(item, "lat")) - degrees(MidletHarness.call(centre, "getLatitude"));
            double dx = (degrees(MidletHarness.get(item, "lon")) - degrees(MidletHarness.call(centre, "getLongitude")))
                    * Math.cos(Math.toRadians(50));
            double distance = Math.sqrt(dx * dx + dy * dy) * 111195;
            assertTrue(MidletHarness.get(item, "text") + " at " + distance, distance >= last && distance <= 5000);
            last = distance;
        }
    }

    @Test
    public void keywordNearTheGpsPositionAsItMoves() throws Exception {
        h.command(h.string(120));
        GuidanceTest.route(h);
        GuidanceTest.simulator(h);
        GuidanceTest.fix(h, new int[] {(int) (50.0859 * RoutePlannerTest.DEG), (int) (14.4188 * RoutePlannerTest.DEG)});
        h.key(MidletHarness.SOFT_RIGHT);
        h.menu(3, 17);
        assertEquals("Židovské muzeum", search("muzeum").get(0));
        // on Wenceslas Square the same form searches from there
        h.command(h.string(120));
        h.waitTitle(h.string(178));
        GuidanceTest.fix(h, new int[] {(int) (50.0797 * RoutePlannerTest.DEG), (int) (14.4297 * RoutePlannerTest.DEG)});
        assertEquals("Národní muzeum", search("muzeum").get(0));
        // a centre picked on the map stays until the main menu opens the form again
        h.command(h.string(120));
        h.waitTitle(h.string(178));
        h.command(h.string(135));
        h.waitScreen(2);
        h.hold(((Canvas) h.current()).getKeyCode(Canvas.FIRE), 100);
        h.waitScreen(17);
        assertTrue(h.text(), h.text().endsWith("\n" + h.string(186)));
        h.command(h.string(120));
        h.menu(3, 17);
        assertTrue(h.text(), h.text().endsWith("\n" + h.string(147)));
    }
}
