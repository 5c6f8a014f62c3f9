package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import sms.SmsCentre;

/**
 * Places received by SMS on the program's port are checked, stored, announced and listed in
 * screen 27, where they are opened, used as destination and deleted; they are kept over a restart.
 */
public class ReceivedPlacesTest {

    private static final int PORT = 16235;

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

    /** A coded point as a phone sends it: radians times 10^8, checksum (XOR of low bytes ^ 87), fields. */
    private static String point(int lat, int lon, int checksum, String fields) {
        return "//WAYFDz" + lat + " " + lon + " " + checksum + " " + fields;
    }

    private static String point(int lat, int lon, String fields) {
        return point(lat, lon, (lat & 255) ^ (lon & 255) ^ 87, fields);
    }

    /** Radians times 10^8 as a binary angle (2^32 a full turn). */
    private static int angle(int radians) {
        return (int) (radians / 1e8 * 2147483648.0 / Math.PI);
    }

    /** Waits for the new-message prompt from this number and answers it (OK or Cancel). */
    private void prompt(String from, int answer) {
        try {
            // (an answered prompt stays shown until the display has taken what comes after it)
            h.waitFor("the prompt from " + from, () -> h.string(413).equals(h.title()) && h.text().contains(from));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", not " + h.text());
        }
        Displayable shown = h.current();
        h.command(answer);
        h.waitFor("the prompt answered", () -> h.current() != shown);
    }

    @Test
    public void receivedPlaceIsListedOpenedAndSetAsDestination() {
        // a point whose checksum does not match is dropped; the next one is stored and announced
        SmsCentre.inject("+420601111111", PORT, point(87404343, 25186322, 1, "Bad}"));
        SmsCentre.inject("+420602222222", PORT, point(87404343, 25186322, "Home}See you"));
        prompt("+420602222222", 138);
        h.waitScreen(27);
        assertEquals(Arrays.asList("+420602222222\nHome"), h.rows());

        h.command(392);
        assertEquals(Arrays.asList("Home\n " + h.string(1) + ": See you"), h.rows());
        h.command(261);
        h.choose(h.string(133));
        h.command(125);
        h.waitScreen(3);
        Object end = MidletHarness.call(h.get("AppState.instance"), "getEndPoint");
        assertEquals("Home", MidletHarness.call(end, "getName"));
        assertEquals(angle(87404343), MidletHarness.call(end, "getLatitude"));
        assertEquals(angle(25186322), MidletHarness.call(end, "getLongitude"));
    }

    @Test
    public void cancelOnThePromptOverTheSentReportKeepsTheProgramAndTheMessage() {
        // a search result goes by SMS; while the report (14) is shown, a place comes in
        h.search("muzeum");
        h.command(132);
        h.waitScreen(26);
        for (int step : new int[] {405, 408}) {
            h.choose(h.string(step));
            h.command(128);
        }
        h.down();
        h.edit("+420777123456");
        h.waitScreen(26);
        h.command(128);
        h.choose(h.string(427));
        h.command(128);
        h.command(128);
        h.waitTitle(h.string(77));
        SmsCentre.inject(SmsCentre.OWN_NUMBER, PORT, point(87404343, 25186322, "Home}"));
        // Cancel answers the prompt alone: the request screen does not take it as its Quit
        prompt(SmsCentre.OWN_NUMBER, 127);
        h.waitFor("the note", () -> h.text().contains(h.string(412)));
        assertTrue(h.running());
        assertEquals(14, h.screenId());

        h.command(h.string(120));
        h.waitScreen(13);
        h.command(h.string(120));
        h.waitScreen(8);
        h.command(h.string(120));
        h.waitScreen(0);
        h.command(391);
        h.waitScreen(27);
        assertEquals(Arrays.asList(SmsCentre.OWN_NUMBER + "\nHome"), h.rows());
    }

    @Test
    public void messagesWaitWhilePausedSurviveARestartAndAreDeleted() throws Exception {
        // paused, the program does not listen; on resume it takes what came meanwhile
        MIDletAccess access = MIDletBridge.getMIDletAccess(h.midlet);
        access.pauseApp();
        SmsCentre.inject("+420601111111", PORT, point(87000000, 25000000, "Office}"));
        assertTrue("listening while paused", (Boolean) MidletHarness.call(h.get("SmsSender.connection"), "isClosed"));
        h.idle();
        assertNotEquals(h.string(413), h.title());
        access.startApp();
        prompt("+420601111111", 127);
        SmsCentre.inject("+420603333333", PORT, point(87100000, 25100000, "Pub}Beer"));
        prompt("+420603333333", 127);
        SmsCentre.inject("+420604444444", PORT, point(87200000, 25200000, "Zoo}"));
        prompt("+420604444444", 127);

        // listed in the order they came (the store's enumeration order is undefined)
        h.startToMenu();
        h.command(391);
        h.waitScreen(27);
        assertEquals(Arrays.asList("+420601111111\nOffice", "+420603333333\nPub", "+420604444444\nZoo"), h.rows());
        h.command(124);
        h.waitScreen(27);
        assertEquals(Arrays.asList("+420603333333\nPub", "+420604444444\nZoo"), h.rows());
    }

    @Test
    public void fireOnTheEmptyMessageListLeavesIt() {
        h.command(391);
        h.waitScreen(27);
        h.fire();
        h.waitScreen(0);
    }

    @Test
    public void placeSentToThisPhonesContactArrives() {
        // a search result sent by SMS to the phone book's entry for this phone's own number
        h.search("muzeum");
        h.command(132);
        h.waitScreen(26);
        for (String row : new String[] {h.string(405), h.string(203), "This phone", h.string(427)}) {
            h.choose(row);
            h.command(128);
        }
        h.command(128);
        String name = (String) MidletHarness.call(h.get("AppState.instance.currentItem"), "getName");
        prompt(SmsCentre.OWN_NUMBER, 138);
        h.waitScreen(27);
        assertEquals(Arrays.asList(SmsCentre.OWN_NUMBER + "\n" + name), h.rows());
    }
}
