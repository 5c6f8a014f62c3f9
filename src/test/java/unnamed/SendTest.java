package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServer;
import sms.SmsCentre;

/**
 * The send wizard (screen 26) sends a favourite, a search result or a route, by SMS in the
 * coded form (through the SMS stand-in) or by e-mail (through the stand-in server); a recipient
 * left empty is refused.
 */
public class SendTest {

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

    /** In the wizard: moves to the row with this text and goes on (Next); the next step is drawn at once. */
    private void next(String row) {
        h.choose(row);
        h.painted("the next step", () -> h.command(128));
    }

    /** In the wizard: moves to the row with this text and chooses it by Fire. */
    private void fire(String row) {
        h.choose(row);
        h.painted("the next step", () -> h.fire());
    }

    /** In the wizard: types the text into the field of the step and goes on. */
    private void type(String text) {
        for (int i = 0; i < 3 && h.focused() == null; i++) {
            h.down();
        }
        h.edit(text);
        h.waitScreen(26);
        h.command(128);
    }

    /** A binary angle (2^32 a full turn) as the coded SMS writes it: radians times 10^8. */
    private static int radians(int angle) {
        return (int) (angle * Math.PI / 2147483648.0 * 1e8);
    }

    /** The coded text with the numbers, their checksum and the fields. */
    private static String coded(String mode, int lat, int lon, String fields) {
        int a = radians(lat), b = radians(lon);
        return "//WAYF" + mode + a + " " + b + " " + ((a & 255) ^ (b & 255) ^ 87) + " " + fields;
    }

    /** Waits for the report of the request screen (14) and returns its text. */
    private String report() {
        h.waitTitle(h.string(77));
        return h.text();
    }

    @Test
    public void favouriteGoesBySmsToAPhoneBookContactAndByEmail() {
        // a search for a Bluetooth GPS that finds none leaves the scan flag set, which must not
        // turn the e-mail below into an SMS
        h.command(h.string(44));
        h.waitScreen(19);
        h.command(138);
        h.waitScreen(20);
        h.command(h.string(123));
        h.command(h.string(127));
        h.waitScreen(19);
        h.command(h.string(120));
        h.search("muzeum");
        h.command(119);
        h.waitScreen(6);
        h.command(h.string(130));
        h.waitScreen(13);
        h.command(h.string(120));
        h.waitScreen(8);
        h.command(h.string(120));
        h.menu(4, 1);
        h.command(132);
        h.waitScreen(26);
        next(h.string(405));
        next(h.string(203));
        // the phone book is read in the background; only contacts with a number are listed
        next("Anna Novakova");
        assertTrue(h.rows().toString(), !h.rows().contains("Tomas Cerny"));
        next(h.string(411));
        assertEquals("+420601111111 " + h.string(411), h.rows().get(0));
        h.command(128);
        assertTrue(report().contains(h.string(195)));

        Object favourite = h.get("AppState.instance.selectedFavorite");
        String name = (String) MidletHarness.get(favourite, "name");
        List<SmsCentre.Text> sent = SmsCentre.sent();
        assertEquals(1, sent.size());
        assertEquals("sms://+420601111111:16235", sent.get(0).getAddress());
        assertEquals(coded("F", (Integer) MidletHarness.get(favourite, "x"), (Integer) MidletHarness.get(favourite, "y"),
                name + "}" + name + "}" + MidletHarness.get(favourite, "details") + "}}}" + h.string(411)),
                sent.get(0).getPayloadText());

        h.command(h.string(120));
        h.waitScreen(1);
        h.command(132);
        h.waitScreen(26);
        next(h.string(398));
        next(h.string(408));
        type("friend@example.com");
        next(h.string(411));
        h.command(128);
        assertTrue(report().contains(h.string(78)));
        List<StandInServer.Mail> mail = StandInServer.sentMail();
        assertEquals("friend@example.com", mail.get(mail.size() - 1).to);
        assertEquals(name, mail.get(mail.size() - 1).subject);
        assertEquals(1, SmsCentre.sent().size());
    }

    /** The rows of the wizard's list that wear its focus style. */
    private List<String> marked() {
        Object focus = MidletHarness.call(h.get("Constants.listStyle"), "get", 1);
        Object list = MidletHarness.call(MidletHarness.get(h.current(), "content"), "get", 0);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < (Integer) MidletHarness.call(list, "size"); i++) {
            Object row = MidletHarness.call(list, "get", i);
            if (MidletHarness.get(row, "style") == focus) {
                rows.add((String) MidletHarness.get(row, "text"));
            }
        }
        return rows;
    }

    @Test
    public void aContactsSecondNumberIsChosenByDownAndFire() {
        h.command(132);
        h.waitScreen(26);
        // Fire on a row goes on with it as Next does
        fire(h.string(402));
        fire(h.string(405));
        fire(h.string(203));
        fire("Petr Svoboda");
        // the step shows with the first number marked; Down marks the second, and Fire takes it
        assertEquals(Arrays.asList("+420602222222"), marked());
        h.down();
        assertEquals(Arrays.asList("+420222333444"), marked());
        h.painted("the next step", () -> h.fire());
        next(h.string(409));
        assertEquals("+420222333444 " + h.string(409), h.rows().get(0));
    }

    @Test
    public void searchResultGoesBySmsAndAnEmptyNumberIsRefused() {
        h.search("muzeum");
        h.down();
        h.down();
        h.command(132);
        h.waitScreen(26);
        next(h.string(405));
        next(h.string(408));
        // no number typed: the summary's Next stays where it is and sends nothing
        h.command(128);
        next(h.string(427));
        h.command(128);
        h.waitScreen(26);
        assertEquals("null " + h.string(427), h.rows().get(0));
        assertEquals(0, SmsCentre.sent().size());

        // a number typed empty cannot be sent to
        h.command(h.string(120));
        h.waitScreen(13);
        h.command(132);
        h.waitScreen(26);
        next(h.string(405));
        next(h.string(408));
        type("");
        next(h.string(427));
        h.command(128);
        h.waitTitle(h.string(298));
        assertTrue(h.text().contains(h.string(299)));
        h.command(h.string(120));

        h.waitScreen(13);
        h.command(132);
        h.waitScreen(26);
        next(h.string(405));
        next(h.string(408));
        type("+420777123456");
        next(h.string(427));
        h.command(128);
        assertTrue(report().contains(h.string(195)));

        // the result itself is sent, not a point stored earlier
        Object result = h.get("AppState.instance.currentItem");
        List<SmsCentre.Text> sent = SmsCentre.sent();
        assertEquals(1, sent.size());
        assertEquals("sms://+420777123456:16235", sent.get(0).getAddress());
        assertEquals(coded("Dz", (Integer) MidletHarness.get(result, "lat"), (Integer) MidletHarness.get(result, "lon"),
                MidletHarness.call(result, "getName") + "}" + h.string(427)), sent.get(0).getPayloadText());
    }

    @Test
    public void routeGoesByEmail() {
        // a route from the first result to another one found from the planner
        h.search("muzeum");
        h.command(134);
        h.waitScreen(3);
        h.choose(h.string(61));
        h.fire();
        h.choose(h.string(49));
        h.fire();
        h.waitScreen(8);
        h.edit("muzeum");
        h.command(h.string(130));
        h.waitScreen(13);
        h.choose("Národní muzeum");
        h.fire();
        h.waitScreen(21);
        h.command(h.string(120));
        h.waitScreen(3);
        h.command(h.string(123));
        h.waitScreen(0);

        // from the main menu
        h.command(132);
        h.waitScreen(26);
        next(h.string(117));
        next(h.string(406));
        next(h.string(408));
        type("friend@example.com");
        next(h.string(426));
        h.command(128);
        assertTrue(report().contains(h.string(78)));

        List<StandInServer.Mail> mail = StandInServer.sentMail();
        StandInServer.Mail last = mail.get(mail.size() - 1);
        assertEquals("friend@example.com", last.to);
        // the stand-in finds the route by the id sent
        assertEquals("Route from Kafkovo muzeum to Národní muzeum", last.subject);
        assertTrue(last.body, last.body.startsWith(h.string(426)));
        assertEquals(0, SmsCentre.sent().size());
        h.command(h.string(120));
        h.waitScreen(0);
    }
}
