package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

/**
 * J1, start-up and exit, on the program itself: the first start activates with the stand-in
 * server (screen 14, request 7) and shows the main menu; exit saves the settings and the next
 * start goes straight to the main menu with them; a server that does not answer ends in the
 * start-up error message.
 */
public class StartupTest {

    private MidletHarness h;

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /**
     * Starts and waits for the activation screen (its title and waiting text; the request is held
     * meanwhile) and then screen 0.
     */
    private void startAndActivate() throws Exception {
        h.holdRequests();
        h.start();
        h.waitFor("the activation screen", () -> h.screenId() == 14 && h.string(72).equals(h.title()));
        assertEquals(7, h.get("AppState.instance.pageIndex"));
        assertTrue(h.text(), h.text().contains(h.string(200)));
        h.releaseRequests();
        h.waitScreen(0);
    }

    @Test
    public void firstStartActivatesWithTheServerThenShowsTheMainMenu() throws Exception {
        h = new MidletHarness();
        startAndActivate();
        // the stand-in's user id and token are the stored credentials now
        String user = (String) h.get("RmsStorage.instance.userName");
        assertTrue(user, user.startsWith("u"));
        assertNotEquals("", h.get("RmsStorage.instance.password"));
        assertFalse((Boolean) MidletHarness.call(h.get("RmsStorage.instance"), "isCredentialsEmpty"));
        // with no GPS device stored yet the main menu opens with its welcome question
        assertEquals(h.string(4), h.title());
        assertEquals("CS_eurotelpraha", h.get("AppState.instance.language.key"));
    }

    @Test
    public void exitSavesTheSettingsAndTheNextStartGoesStraightToTheMainMenu() throws Exception {
        h = new MidletHarness();
        startAndActivate();
        String user = (String) h.get("RmsStorage.instance.userName");
        // settings as the settings screen and the device picker leave them
        h.set("AppState.instance.vehicleIndex", 1);
        h.set("AppState.instance.costIndex", 2);
        h.set("AppState.instance.tollFreeMode", 1);
        h.set("AppState.instance.fastMode", 1);
        h.set("ScreenManager.defaultScreen", 9);
        h.set("AppState.instance.apiKey", "btspp://000000000001:1");
        h.set("AppState.instance.password", "Stand-in GPS");

        // the user answers the welcome question with Cancel, then quits from the menu and confirms
        h.command(127);
        h.waitFor("the main menu", () -> h.commands().contains(h.string(139)));
        h.command(139);
        h.waitTitle(h.string(139));
        h.command(138);
        h.waitExit();

        // a new start: no activation, the menu itself (a GPS device is known), the settings back
        h.start();
        boolean[] activation = {false};
        h.waitFor("the main menu", () -> {
            activation[0] |= h.screenId() == 14;
            return h.screenId() == 0 && h.commands().contains(h.string(139));
        });
        assertFalse("activated again", activation[0]);
        assertEquals(user, h.get("RmsStorage.instance.userName"));
        assertEquals(1, h.get("AppState.instance.vehicleIndex"));
        assertEquals(2, h.get("AppState.instance.costIndex"));
        assertEquals(1, h.get("AppState.instance.tollFreeMode"));
        assertEquals(1, h.get("AppState.instance.fastMode"));
        assertEquals(9, h.get("ScreenManager.defaultScreen"));
        assertEquals("btspp://000000000001:1", h.get("AppState.instance.apiKey"));
        assertEquals("Stand-in GPS", h.get("AppState.instance.password"));
    }

    @Test
    public void pauseClosesTheMessageConnectionAndResumeReopensItOnTheSameScreen() throws Exception {
        h = new MidletHarness();
        startAndActivate();
        Displayable shown = h.current();
        Object listening = h.get("SmsSender.connection");
        assertNotNull(listening);
        h.pause();
        h.resume();
        assertEquals(0, h.screenId());
        assertSame(shown, h.current());
        assertNotNull(h.get("SmsSender.connection"));
        assertNotSame(listening, h.get("SmsSender.connection"));
    }

    @Test
    public void aServerThatDoesNotAnswerEndsInTheErrorMessageAndConfirmQuits() throws Exception {
        // nothing listens on the proxy port
        h = new MidletHarness(false);
        h.start();
        h.waitFor("the activation screen", () -> h.screenId() == 14);
        h.waitTitle(h.string(91));
        // the connection fails with an IOException: "check your connection", Back only
        assertTrue(h.text(), h.text().contains(h.string(92)));
        assertEquals(Arrays.asList(h.string(120)), h.commands());
        assertEquals(14, h.screenId());
        assertTrue((Boolean) MidletHarness.call(h.get("RmsStorage.instance"), "isCredentialsEmpty"));
        // in the activation request, confirming the message leaves the program
        h.command(120);
        h.waitExit();
    }
}
