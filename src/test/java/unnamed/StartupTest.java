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
 * Start-up and exit, on the program itself: the first start activates with the stand-in
 * server (screen 14, request 7) and shows the main menu; quitting saves the settings and the next
 * start keeps them and the user without activating again; a server that does not answer ends in
 * the start-up error message.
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
        assertEquals(7, h.get("AppState.instance.requestCode"));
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
    public void theDescriptorsLanguageIsTheOneSelected() throws Exception {
        h = new MidletHarness().jad("WF-Language", "EN_eurotelpraha");
        startAndActivate();
        assertEquals("EN_eurotelpraha", h.get("AppState.instance.language.key"));
    }

    /** The choice of the screen a planned route opens on, on the settings' second page, opened from the main menu. */
    private Object screenChoice() {
        h.menu(5, 4);
        h.right();
        // the page opens on the first vehicle; down past the vehicle, route type, toll road and fast
        // road choices to its fourth row
        for (int i = 0; i < 13; i++) {
            h.down();
        }
        return h.focused();
    }

    @Test
    public void quitSavesTheSettingsAndTheNextStartKeepsTheUser() throws Exception {
        h = new MidletHarness();
        startAndActivate();
        String user = (String) h.get("RmsStorage.instance.userName");
        // the user answers the welcome question with Cancel, has a route open on its itinerary,
        // then quits from the menu and confirms
        h.command(127);
        screenChoice();
        h.fire();
        h.command(h.string(130));
        h.waitScreen(0);
        h.command(139);
        h.waitTitle(h.string(139));
        h.command(138);
        h.waitExit();

        // a new start: no activation, the same user, the setting kept
        h.start();
        boolean[] activation = {false};
        h.waitFor("the welcome", () -> {
            activation[0] |= h.screenId() == 14;
            return h.string(4).equals(h.title());
        });
        assertFalse("activated again", activation[0]);
        assertEquals(user, h.get("RmsStorage.instance.userName"));
        h.command(127);
        Object choice = screenChoice();
        assertEquals(h.string(220), MidletHarness.call(choice, "getItemText", MidletHarness.call(choice, "getSelectedIndex")));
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
