package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The settings screen (4) saves the route options, which survive a restart and go with the
 * next route request, and sends a changed nickname to the server (ServerTask 5).
 */
public class SettingsTest {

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

    /** The last request of this run that holds this text. */
    private String lastRequest(String text) {
        List<String> requests = h.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains(text)) {
                return requests.get(i);
            }
        }
        return "";
    }

    /** The rows of the choice under the cursor: > marks the row the cursor is on, * the checked one. */
    private String choice() {
        Object page = MidletHarness.get(h.current(), "content");
        Object choice = MidletHarness.call(page, "get", MidletHarness.get(page, "selectedIndex"));
        Object mark = h.get("Constants.focusFillStyle");
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < (Integer) MidletHarness.call(choice, "size"); i++) {
            Object row = MidletHarness.call(choice, "get", i);
            rows.append(i == 0 ? "" : ",").append(MidletHarness.get(row, "style") == mark ? ">" : "")
                    .append(MidletHarness.get(row, "text")).append(Boolean.TRUE.equals(MidletHarness.get(row, "selected")) ? "*" : "");
        }
        return rows.toString();
    }

    @Test
    public void routeOptionsAreKeptAndSent() throws Exception {
        h.menu(5, 4);
        h.right();
        // the page shows with the first vehicle marked; Down marks the second and Fire checks it
        String car = h.string(102), pedestrian = h.string(103), taxi = h.string(104);
        assertEquals(">" + car + "*," + pedestrian + "," + taxi, choice());
        h.down();
        assertEquals(car + "*,>" + pedestrian + "," + taxi, choice());
        h.fire();
        assertEquals(car + ",>" + pedestrian + "*," + taxi, choice());
        // route type: quickest; toll roads: no
        h.down().down().down().fire();
        h.down().down().down().fire();
        h.command(h.string(130));
        h.waitScreen(0);

        h.startToMenu();
        h.search("muzeum");
        h.command(134);
        h.waitScreen(3);
        h.command(h.string(123));
        h.search("muzeum");
        h.down();
        h.command(133);
        MidletHarness.waitFor("the route request", () -> lastRequest("<route_request").length() > 0);
        String route = lastRequest("<route_request");
        assertTrue(route, route.contains("vehicle=\"pedestrian\" cost=\"route_costA\" toll_free=\"false\" fast=\"true\""));
    }

    /** Types a nickname in the account page and saves. */
    private void saveNickname(String name) {
        h.menu(5, 4);
        h.right().right().right().down();
        h.edit(name);
        h.command(h.string(130));
    }

    @Test
    public void nicknameGoesToTheServerAndWrongLengthIsRefused() throws Exception {
        saveNickname("Abcd");
        h.waitTitle(h.string(245));
        assertTrue(h.text().contains(h.string(246)));
        h.command(h.string(120));
        h.waitScreen(4);
        h.command(h.string(120));
        h.waitScreen(0);
        h.waitTasks();
        assertEquals("", lastRequest("nickname=\"Abcd\""));

        saveNickname("Karel Novak");
        h.waitScreen(0);
        h.waitTasks();
        assertTrue(lastRequest("<user_request").contains("nickname=\"Karel Novak\""));
        h.menu(5, 4);
        h.right().right().right();
        // the operator is the user id of the profile the server sent at start
        assertTrue(h.text(), h.text().endsWith("\n" + h.get("RmsStorage.instance.userName") + "\n" + h.string(244) + "\nKarel Novak"));
    }

    @Test
    public void changeGpsReceiverOpensThePicker() throws Exception {
        h.menu(5, 4);
        h.right().right().down().down().fire();
        h.waitTitle(h.string(114));
        h.command(h.string(120));
        h.waitScreen(20);
    }
}
