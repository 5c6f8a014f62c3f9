package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * The background tasks queued at start (top regions, user profile, favourites sync) run
 * against the stand-in server and store what they get; the status toasts show over the screen
 * and expire.
 */
public class BackgroundTasksTest {

    private final MidletHarness h;

    public BackgroundTasksTest() throws Exception {
        h = new MidletHarness();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    private String lastRequest(String text) {
        List<String> requests = h.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).contains(text)) {
                return requests.get(i);
            }
        }
        return "";
    }

    private String overlay() {
        Object event = h.get("BaseScreen.router.overlay");
        return event == null ? null : (String) MidletHarness.get(event, "text");
    }

    @Test
    public void startTasksStoreRegionsAndProfileAndToastsExpire() throws Exception {
        h.startToMenu();
        Object user = h.get("RmsStorage.instance.userName");
        assertEquals(user, h.get("AppState.instance.userRights.userId"));
        Object stored = MidletHarness.call(h.get("RmsStorage.instance"), "loadUserRights");
        assertEquals(user, MidletHarness.get(stored, "userId"));
        Object[] regions = (Object[]) h.get("AppState.instance.regions");
        assertEquals(5, regions.length);
        assertEquals("75", h.get("AppState.instance.selectedRegion.id"));
        String crc = (String) h.get("AppState.instance.regionCrc");
        assertTrue(crc.length() > 0);
        MidletHarness.waitFor("the toast to expire", () -> overlay() == null);

        h.startToMenu();
        // the stored list goes with its crc, the server finds it current, and the list stays
        assertTrue(lastRequest("<top_region_request").contains("top_region_crc=\"" + crc + "\""));
        assertEquals(5, ((Object[]) h.get("AppState.instance.regions")).length);
    }
}
