package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

/**
 * The details of a search result (screen 15): a place of type 1 fetched from the stand-in
 * (request 9) with the fields it computed, and where each command leads with the place.
 */
public class PlaceDetailsTest {

    private static final String HOTEL = "Hotel Paříž";

    private MidletHarness h;

    @Before
    public void setUp() throws Exception {
        h = new MidletHarness();
        h.startToMenu();
        h.search("Paříž");
        assertEquals("Europcar Pařížská\n" + HOTEL, h.text().substring(h.text().indexOf('\n') + 1));
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /** From the results (13), the details of the hotel, the second row. */
    private void details() {
        h.waitScreen(13);
        h.down();
        h.command(131);
        h.waitScreen(15);
    }

    /** Back on the results, as after Back from the screen a command led to. */
    private void results() {
        h.call(h.get("BaseScreen.router"), "showScreen", 13, false);
    }

    private String name(String path) {
        Object point = h.get(path);
        return point == null ? null : (String) MidletHarness.call(point, "getName");
    }

    @Test
    public void detailsShowTheFieldsTheServerComputed() {
        int sent = StandInServer.requests().size();
        details();
        List<String> asked = StandInServer.requests().subList(sent, StandInServer.requests().size());
        assertEquals(1, asked.size());
        assertTrue(asked.get(0), asked.get(0).contains("<poi_info_request") && asked.get(0).contains("name=\"" + HOTEL + "\""));
        // the place's name under "Name", then the fields
        assertTrue(h.text(), h.text().contains(h.string(0) + "\n" + HOTEL + "\nAddress\nU Obecního domu 1, Praha\n"
                + "Phone\n+420 200 000 106\nPosition\n50.08780 N, 14.42790 E\nNearby\n"));
        h.command(h.string(120));
        h.waitScreen(13);
        // the fetched details are kept: no second request
        details();
        assertEquals(sent + 1, StandInServer.requests().size());
    }

    @Test
    public void commandsLeadWhereTheyShouldWithThePlace() {
        details();
        h.command(h.string(133));
        h.waitScreen(3);
        assertEquals(HOTEL, name("AppState.instance.endPoint"));
        results();
        details();
        h.command(h.string(134));
        h.waitScreen(3);
        assertEquals(HOTEL, name("AppState.instance.startPoint"));
        results();
        details();
        h.command(h.string(119));
        h.waitScreen(6);
        assertTrue(h.text(), h.text().contains(HOTEL + "\n") && h.text().contains("U Obecního domu 1, Praha"));
        results();
        details();
        h.command(h.string(135));
        h.waitScreen(2);
        Object cursor = h.call(h.get("AppState.instance.routeModel.mapView"), "takeCursor", true);
        assertEquals(50.0878, ((Integer) MidletHarness.call(cursor, "getLatitude")) * 360.0 / 4294967296.0, 0.0005);
        assertEquals(14.4279, ((Integer) MidletHarness.call(cursor, "getLongitude")) * 360.0 / 4294967296.0, 0.0005);
        results();
        details();
        h.command(h.string(132));
        h.waitScreen(26);
        assertEquals(HOTEL, name("AppState.instance.currentItem"));
        assertEquals(5, h.get("AppState.instance.requestCode"));
        assertEquals(15, h.get("AppState.instance.returnScreen"));
        results();
        details();
        h.command(h.string(377));
        MidletHarness.waitFor("the info page of the place", () -> HOTEL.equals(h.get("Browser.instance.mainCanvas.document.title")));
        results();
        details();
        // "call": the phone number the server sent goes to the phone as a tel: URL
        h.command(h.string(47));
        MidletHarness.waitFor("the tel: request", () -> h.platformRequests.contains("tel:+420200000106"));
    }
}
